/*
 * Sums byte sizes over a file tree recursively.
 */
package com.prideza.libs.file;

import java.io.File;

public class FileSizeUtil {

	/**
	 * Size in bytes of a file, or of all files under a directory; 0 when it does not exist.
	 */
	public static long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null on an I/O error or an unreadable directory, which then adds
			// nothing.
			if (children != null) {
				for (File child : children) {
					size += getFileSize(child);
				}
			}
		} else if (file.exists()) {
			size = file.length();
		}
		return size;
	}
}
