/*
 * Drives the app from SplashActivity through at most six screens. After each screen it runs the
 * main looper until that activity starts another, then builds the started activity from its Intent
 * and shows it. show prints the screen's class name, its texts and the latest toast, then draws
 * the decor view into a bitmap and writes a PNG named after the class.
 */
package com.prideza.doulaizu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.prideza.doulaizu.hmd.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app from its launcher, SplashActivity, under Robolectric
 * against the stub backend, follows the activities it opens, prints each screen's name and visible
 * texts and saves a PNG of it under target/screens/. Not a test: surefire runs it only by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends StubTestBase {

	@Test
	public void start() throws Exception {
		Activity a = Robolectric.setupActivity(SplashActivity.class);
		show(a);
		for (int screens = 0; screens < 5; screens++) {
			Intent next = null;
			// Polls for at most 15 s of real time, advancing the looper 100 ms per round, so both
			// delayed posts and replies that arrive in real time can start the next screen; if
			// none does, the run ends.
			for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
				idleFor(100);
				next = shadowOf(a).getNextStartedActivity();
			}
			if (next == null || next.getComponent() == null)
				break;
			a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// Lets the new screen run for twenty rounds (2 s of looper time) before it is
			// captured.
			for (int i = 0; i < 20; i++, Thread.sleep(50))
				idleFor(100);
			show(a);
		}
	}

	/** Ends finished view animations, whose last frame a direct draw would not reach. */
	private static void settle(View v) {
		v.clearAnimation();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				settle(((ViewGroup) v).getChildAt(i));
	}

	private static void show(Activity a) throws Exception {
		String name = a.getClass().getSimpleName();
		System.out.println("=== " + name + "\n" + texts(a) + (toast() == null ? "" : "\n[toast] " + toast()));
		View root = a.getWindow().getDecorView();
		settle(root);
		// Uses the decor view's laid-out size; Bitmap.createBitmap throws if the width or height
		// is 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
