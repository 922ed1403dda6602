/*
 * Checks the older home screen MainActivity: its title bar, banner pager, LED line, badges, the
 * screens its section buttons open, badge clearing on return, the exit on a double back, and
 * stopping its LED timer. click performs a click and takes the next started intent. opens compares
 * that intent's target class, and shown reads a view's visibility. The test builds main itself,
 * and the helpers read that field.
 */
package com.prideza.doulaizu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.StubTestBase;
import com.prideza.doulaizu.hmd.AddrListActivity;
import com.prideza.doulaizu.hmd.MainActivity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.SplashActivity;
import com.prideza.doulaizu.hmd.UserCenterActivity;
import com.prideza.doulaizu.hmd.WebViewActivity;
import com.prideza.doulaizu.hmd.WeiZhangActivity;
import com.prideza.doulaizu.hmd.blacklist.BaoXianActivity;
import com.prideza.doulaizu.hmd.blacklist.DiucheActivity;
import com.prideza.doulaizu.hmd.blacklist.HmdActivity;
import com.prideza.doulaizu.hmd.blacklist.MingluListActivity;
import com.prideza.doulaizu.hmd.chat.LoginActivity;
import com.prideza.libs.ui.img.AutoScrollViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class LegacyHomeTest extends StubTestBase {

	private MainActivity main;

	private Intent click(int id) {
		main.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each check sees only the intent
		// its own click started, or null.
		return shadowOf(main).getNextStartedActivity();
	}

	private void opens(int id, Class<?> screen) {
		assertEquals(screen.getName(), click(id).getComponent().getClassName());
	}

	private boolean shown(int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Started by its manifest entry: title bar, banner, LED, badges, the seven sections, badge clearing, double back. */
	@SuppressWarnings("removal")
	@Test
	public void legacyHomeScreen() throws Exception {
		Const.Setting = new JSONObject(server.withHost(server.setting.toString()));
		loginAs(1);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity sa = shadowOf(main);
		assertEquals("首页", ((TextView) main.findViewById(R.id.titlebar_center$tv)).getText().toString());
		AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.rent_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertEquals(server.host() + "/interface/news/news-detail.aspx?src=banner-1", sa.getNextStartedActivity().getStringExtra("url_page"));
		TextView led = (TextView) main.findViewById(R.id.led_roll_title);
		// The LED text and the two badges come from separate replies, so the wait covers all
		// three.
		waitFor("LED and badges", () -> led.getText().length() > 0 && shown(R.id.imageview_b_hmd) && shown(R.id.imageview_b_zixun));
		assertEquals(server.leds.getJSONObject(0).getString("led_title"), led.getText().toString());
		assertTrue(shown(R.id.container_led));
		assertEquals(server.host() + "/interface/news/news-detail.aspx?src=led-1", click(R.id.container_led_roll).getStringExtra("url_page"));

		assertEquals("tel:555-0100", click(R.id.titlebar_left$btn).getData().toString());
		opens(R.id.titlebar_right$btn, UserCenterActivity.class);
		opens(R.id.button_diuche, DiucheActivity.class);
		opens(R.id.button_weizhang, WeiZhangActivity.class);
		opens(R.id.button_baoxian, BaoXianActivity.class);
		opens(R.id.button_demandmarket, AddrListActivity.class);
		opens(R.id.button_yellowpage, MingluListActivity.class);

		Intent hmd = click(R.id.button_heimingdan);
		assertEquals(HmdActivity.class.getName(), hmd.getComponent().getClassName());
		// A cancelled result is enough to clear the hmd badge both on screen and on the server.
		// The news badge stays until its own screen returns.
		sa.receiveResult(hmd, Activity.RESULT_CANCELED, null);
		waitFor("hmd badge cleared", () -> !shown(R.id.imageview_b_hmd));
		assertEquals(0, server.user(1).getInt("b_hmd"));
		assertTrue(shown(R.id.imageview_b_zixun));

		Intent news = click(R.id.button_news);
		assertEquals(WebViewActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(server.host() + "/zixun/list.aspx", news.getStringExtra("url_page"));
		sa.receiveResult(news, Activity.RESULT_CANCELED, null);
		waitFor("news badge cleared", () -> !shown(R.id.imageview_b_zixun));
		assertEquals(0, server.user(1).getInt("b_zixun"));

		// Once LoginUser is cleared, the user center, the violation screen and the demand market
		// all open the login screen instead.
		Const.LoginUser = null;
		opens(R.id.titlebar_right$btn, LoginActivity.class);
		opens(R.id.button_weizhang, LoginActivity.class);
		opens(R.id.button_demandmarket, LoginActivity.class);

		// The first back only shows the press-again toast and does not exit.
		main.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		SecurityManager old = System.getSecurityManager();
		// While it is installed, this security manager turns System.exit into a SecurityException,
		// so the JVM keeps running. Other permission checks are allowed by the empty
		// checkPermission. The API is marked for removal, which is why the method suppresses
		// "removal".
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {}
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onBackPressed();
		} catch (SecurityException quit) {
			assertEquals("exit 0", quit.getMessage());
		} finally {
			// The earlier manager is restored in finally, so later tests run with normal exit
			// behaviour.
			System.setSecurityManager(old);
		}
		assertTrue(main.isFinishing());
	}

	/** Without settings (a restored process) it hands over to the splash; closed, it stops its LED rotation. */
	@Test
	public void legacyHomeWithoutSettingsAndClosed() throws Exception {
		// With no Const.Setting, only create runs, and the activity starts the splash.
		main = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// mCalled is the Activity field set by super.onCreate. Without it the framework throws
		// SuperNotCalledException.
		assertTrue("super.onCreate ran", ReflectionHelpers.getField(main, "mCalled")); // what the framework checks

		Const.Setting = new JSONObject(server.withHost(server.setting.toString()));
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		TextView led = (TextView) c.get().findViewById(R.id.led_roll_title);
		waitFor("LED", () -> led.getText().length() > 0);
		c.pause().stop().destroy();
		Field f = MainActivity.class.getDeclaredField("timer1");
		f.setAccessible(true);
		try {
			((Timer) f.get(c.get())).schedule(new TimerTask() {
				public void run() {}
			}, 60000);
			fail("the LED timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}
}
