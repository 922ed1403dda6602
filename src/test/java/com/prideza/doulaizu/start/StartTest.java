/*
 * Covers start-up and the tab host Main2Activity. The splash loads settings into Const.Setting and
 * starts the tab host. The home tab shows banners and LED text, and the tests check how late or
 * empty LED replies are handled, recreation, login-guarded tabs, a failed settings load, a restore
 * without settings, the visitor check's throttle and the upgrade offer. Most tests set
 * Const.Setting directly and skip the splash.
 */
package com.prideza.doulaizu.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.StubTestBase;
import com.prideza.doulaizu.hmd.Main2Activity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.SplashActivity;
import com.prideza.doulaizu.hmd.chat.LoginActivity;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.libs.ui.img.AutoScrollViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public class StartTest extends StubTestBase {

	/** The start job: splash loads the settings, opens the tab host, whose home tab shows the stub's banners and LED text. */
	@Test
	public void splashOpensHomeTabWithBannerAndLed() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		waitFor("settings", () -> Const.Setting != null);
		// Once the settings are in, the splash waits before it starts the tab host, so the clock
		// is moved on by 2000 ms.
		idleFor(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Main2Activity main = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
		AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.rent_viewpager);
		assertEquals(server.setting.getJSONArray("banner").length(), pager.getAdapter().getCount());
		TextView led = (TextView) main.findViewById(R.id.led_roll_title);
		waitFor("LED text", () -> led.getText().length() > 0);
		assertEquals(server.leds.getJSONObject(0).getString("led_title"), led.getText().toString());
		// Opening the home tab reports a user action to the server.
		assertTrue(server.calls.stream().anyMatch(c -> c.startsWith("/interface/user-action.aspx")));
		// a banner picture shown from the cache leaves no cache file open
		waitFor("banner picture", () -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		// On Linux, /proc/self/fd lists the JVM's open file descriptors as links to their targets.
		// A target ending in ".data" is a cache file that is still open.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			assertEquals(0, fds.filter(fd -> link(fd).endsWith(".data")).count());
		}
	}

	private static String link(Path fd) {
		try {
			return Files.readSymbolicLink(fd).toString();
		} catch (Exception gone) {
			// A descriptor can close between the listing and the read, and an empty target never
			// matches ".data".
			return "";
		}
	}

	/** LED replies: an empty list shows no entry; one that comes after the home tab paused starts no rotation. */
	@Test
	public void ledRepliesThatStartNoRotation() throws Exception {
		Const.Setting = server.setting;
		// An empty list still makes the LED container visible, but it gives nothing to rotate.
		server.on("/interface/led-list.aspx", r -> "{\"list\":[]}");
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		waitFor("empty LED list", () -> main.findViewById(R.id.container_led).getVisibility() == View.VISIBLE);
		// The wait is real time followed by a looper run, so any rotation tick would have run and
		// shown up.
		Thread.sleep(300); // the rotation's first tick
		idleFor(100);

		CountDownLatch reply = new CountDownLatch(1);
		// The handler holds the reply until the latch opens, so it only arrives after the activity
		// has paused. A 5 s timeout returns null instead.
		server.on("/interface/led-list.aspx", r -> reply.await(5, TimeUnit.SECONDS) ? new JSONObject().put("list", server.leds) : null);
		Main2Activity paused = Robolectric.buildActivity(Main2Activity.class).setup().pause().get();
		reply.countDown();
		waitFor("late LED reply", () -> paused.findViewById(R.id.container_led).getVisibility() == View.VISIBLE);
		Thread.sleep(300);
		idleFor(100);
		// The title stays empty, which means a reply that came after the pause started no
		// rotation.
		assertEquals("", ((TextView) paused.findViewById(R.id.led_roll_title)).getText().toString());
	}

	/** Recreated (e.g. on rotation), the tab host replaces the restored fragment on a tab tap instead of stacking on it. */
	@Test
	public void recreatedTabHostReplacesRestoredFragment() {
		Const.Setting = server.setting;
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().recreate().get();
		((ViewGroup) main.findViewById(R.id.tag_container)).getChildAt(1).performClick();
		idleFor(300);
		// One child shows that the restored fragment was replaced rather than kept under the new
		// one.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.container)).getChildCount());
	}

	/** The hotline button dials; the contacts and profile tabs ask a logged-out user to log in first. */
	@Test
	public void hotlineAndLoginGuardedTabs() {
		Const.Setting = server.setting;
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		main.findViewById(R.id.titlebar_right$btn).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-0000-000", dial.getDataString());
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tag_container);
		tabs.getChildAt(3).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The tab selection stays on the home tab while the login screen opens.
		assertTrue(tabs.getChildAt(0).isSelected());
	}

	@Test
	public void splashShowsToastWhenSettingsFail() throws Exception {
		server.stop();
		Robolectric.setupActivity(SplashActivity.class);
		waitFor("failure toast", () -> "获取设置失败！".equals(toast()));
		// A failed load leaves Const.Setting unset.
		assertEquals(null, Const.Setting);
	}

	/** Without settings (a restored process) the tab host hands over to the splash instead of crashing. */
	@Test
	public void tabHostWithoutSettingsReopensSplash() {
		Const.Setting = server.setting;
		Bundle saved = new Bundle();
		// The state is saved from an activity that was fully set up, the way a killed process
		// would have left it.
		Robolectric.buildActivity(Main2Activity.class).setup().saveInstanceState(saved);
		Const.Setting = null;
		ActivityController<Main2Activity> restored = Robolectric.buildActivity(Main2Activity.class).create(saved);
		Main2Activity main = restored.get();
		assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue("super.onCreate ran", ReflectionHelpers.getField(main, "mCalled")); // what the framework checks
		restored.destroy(); // finished in onCreate, it is destroyed without being started
	}

	/** The visitor check runs when logged in, and not again on a resume within 120 s. */
	@Test
	public void visitorCheckIsThrottled() throws Exception {
		loginAs(1);
		Const.Setting = server.setting;
		ActivityController<Main2Activity> main = Robolectric.buildActivity(Main2Activity.class).setup();
		waitFor("visitor check", () -> count("user-act-notif.aspx") == 1);
		// A pause and resume fetches user-info again. The visitor check is not repeated, because
		// less than 120 s have passed.
		main.pause().resume();
		waitFor("second user-info", () -> count("user-info.aspx") == 2);
		assertEquals(1, count("user-act-notif.aspx"));
	}

	/** A newer version from upgrade.aspx is offered in a confirm dialog; OK opens its download. */
	@Test
	public void newerVersionIsOffered() throws Exception {
		// upgrade is changed before the activity starts, so its upgrade request gets version 2 and
		// the apk URL.
		server.upgrade.put("version_code", 2).put("version_name", "2.0").put("url", server.host() + "/app.apk");
		Const.Setting = server.setting;
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本2.0，是否更新？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.dialog_ok).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.host() + "/app.apk", view.getDataString());
	}

	@Test
	public void encodeKeepsSizeSignAndChinese() {
		// The multiplication sign becomes its UTF-8 bytes C3 97, and each Chinese character
		// becomes three percent-encoded UTF-8 bytes.
		assertEquals("100%C3%97100", Utils.encode("100×100"));
		assertEquals("%E5%8C%97%E4%BA%AC", Utils.encode("北京"));
	}

	private long count(String path) {
		// A substring match counts every recorded call whose path or query contains the given
		// text.
		return server.calls.stream().filter(c -> c.contains(path)).count();
	}
}
