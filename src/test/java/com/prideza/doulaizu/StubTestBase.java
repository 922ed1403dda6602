/*
 * Gives every Robolectric test the same start: a new StubServer, api.host pointed at it, and the
 * login, settings and running flags held in statics cleared, so nothing carries over between
 * tests. The helpers run the main looper until a condition holds, read toasts and on-screen texts,
 * store a logged-in user and drive a WebView file chooser.
 */
package com.prideza.doulaizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.prideza.doulaizu.hmd.Main2Activity;
import com.prideza.doulaizu.hmd.MainActivity;
import com.prideza.doulaizu.hmd.SplashActivity;
import com.prideza.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Base of the Robolectric tests: a fresh stub server per test, Api pointed at it, app statics reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {
	protected StubServer server;

	@Before
	public void startStub() throws Exception {
		server = new StubServer();
		server.start();
		System.setProperty("api.host", server.host());
		// Statics outlive a single test in the same JVM, so each test must start logged out with
		// settings unloaded.
		Const.Setting = null;
		Const.LoginUser = null;
		Const.haveCard = false;
		Main2Activity.IsRunning = false;
		MainActivity.IsRunning = false;
		// A device with its storage mounted: ImageTask caches pictures there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// appSettingData is private, so it is cleared through reflection like the public statics
		// above.
		Field f = Const.class.getDeclaredField("appSettingData");
		f.setAccessible(true);
		f.set(null, null);
	}

	@After
	public void stopStub() {
		server.stop();
	}

	/** Runs the main looper (loopj callbacks arrive only then) until cond holds, at most ~10 s. */
	protected static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Each round idles first and then checks, so a condition met by a callback just posted
			// is seen in the same round; the 20 ms sleep lets real time pass for replies.
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean())
				return;
		}
		fail("timed out waiting for " + what);
	}

	/** Advances the main looper's clock (delayed posts). */
	protected static void idleFor(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** The page's upload field opens a chooser and is handed the file picked. */
	protected static void uploadPicksFile(Activity a, WebView web) {
		// A one-slot array lets the lambda store the chosen Uris, since a lambda can capture only
		// effectively final locals.
		Uri[][] got = new Uri[1][];
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> got[0] = v, null));
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri file = Uri.parse("content://media/external/images/media/7");
		// Sending RESULT_OK with the file as data must reach the callback given to
		// onShowFileChooser.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, got[0][0]);
	}

	protected static String toast() {
		// Any exception from reading the latest toast becomes null, so callers can compare without
		// guarding.
		try {
			return ShadowToast.getTextOfLatestToast();
		} catch (Exception e) {
			return null;
		}
	}

	/** Stores the user as the app's saved login (as LoginActivity does) and restores it. */
	protected void loginAs(int userId) {
		// Built but never created; it only serves as the Context for the settings store.
		Activity a = Robolectric.buildActivity(SplashActivity.class).get();
		Const.getAppSettingData(a).setUserLoginInfo(server.userReply(server.user(userId)).toString());
		Const.InitLogin(a);
	}

	/** The visible TextView/Button texts of the activity's window, one a line. */
	public static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		// isShown is false when the view or any ancestor is not visible, so hidden subtrees are
		// skipped whole.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
