/*
 * Runs callers' Runnables on one static pool of five daemon threads; execute returns at once with
 * no handle, so a task must report its own result or failure.
 */
package com.prideza.libs.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台线程池
 */
public class ThreadPoolUtils {
	// Daemon threads, so a waiting pool never keeps the process alive.
	private static final ExecutorService pool = Executors.newFixedThreadPool(5, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ThreadPoolUtils");
			t.setDaemon(true);
			return t;
		}
	});

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
