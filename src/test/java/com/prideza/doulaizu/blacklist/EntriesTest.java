/*
 * Robolectric tests for the blacklist area's entry points, run against the stub server from
 * StubTestBase. The home tab's four buttons must start their screens, and the insurance screen
 * must hand its page to the in-app browser. The web blacklist screen must load a page built from
 * the setting, pass its upload field to a chooser, and handle back in two steps. Tests that build
 * screens reading Const.Setting assign it first. The text and clickText helpers come from HmdTest.
 */
package com.prideza.doulaizu.blacklist;

import static com.prideza.doulaizu.blacklist.HmdTest.clickText;
import static com.prideza.doulaizu.blacklist.HmdTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.StubTestBase;
import com.prideza.doulaizu.hmd.Main2Activity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.SplashActivity;
import com.prideza.doulaizu.hmd.WebViewActivity;
import com.prideza.doulaizu.hmd.blacklist.BaoXianActivity;
import com.prideza.doulaizu.hmd.blacklist.DiucheActivity;
import com.prideza.doulaizu.hmd.blacklist.HmdActivity;
import com.prideza.doulaizu.hmd.blacklist.MingluListActivity;
import com.prideza.doulaizu.hmd.blacklist.RentblackActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class EntriesTest extends StubTestBase {

	/** The home tab's buttons open this area's screens. */
	@Test
	public void homeButtonsOpenTheScreens() {
		// Assigned before the activity is built, so the tab's setup already sees the stub's
		// setting.
		Const.Setting = server.setting;
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		// buttons and screens are parallel arrays: clicking buttons[i] must start screens[i], for
		// example button_chexian starts BaoXianActivity.
		int[] buttons = {R.id.button_black, R.id.button_chexian, R.id.button_minglu, R.id.button_baobei};
		Class<?>[] screens = {HmdActivity.class, BaoXianActivity.class, MingluListActivity.class, DiucheActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			// getNextStartedActivity takes the intent off the queue, so each pass checks only the
			// screen started by its own click.
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Job 5: the insurance page opens in the in-app browser. */
	@Test
	public void insuranceOpensItsPage() {
		BaoXianActivity b = Robolectric.setupActivity(BaoXianActivity.class);
		assertEquals("D+车险", text(b, R.id.titlebar_center$tv));
		clickText(b, "进入车险");
		Intent web = shadowOf(b).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The page is a fixed value that must reach WebViewActivity unchanged under the url_page
		// extra.
		assertEquals("http://bx.service.example/", web.getStringExtra("url_page"));
	}

	/** Job 6: the web blacklist loads the setting's page; its upload field opens a chooser and gets the file picked;
	 *  back walks the history, then leaves to the splash. */
	@Test
	public void webBlacklistLoadsSettingPage() throws Exception {
		// The setting is re-parsed from server.withHost's text, so the page it names sits under
		// server.host(), as the loaded URL check below expects.
		Const.Setting = new JSONObject(server.withHost(server.setting.toString()));
		RentblackActivity r = Robolectric.setupActivity(RentblackActivity.class);
		assertEquals("黑名单查询", text(r, R.id.titlebar_center$tv));
		// The shadow records loaded URLs and goBack calls, so back handling is checked without a
		// real browser.
		ShadowWebView web = shadowOf((WebView) r.findViewById(R.id.web_view));
		assertEquals(server.host() + "/blacklist/phoneApp?device=android", web.getLastLoadedUrl());
		uploadPicksFile(r, (WebView) r.findViewById(R.id.web_view));
		// While the view reports history, back must go back in it once and not leave the screen.
		web.setCanGoBack(true);
		r.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		// With no history left, back must start SplashActivity and finish this screen.
		web.setCanGoBack(false);
		r.onBackPressed();
		assertEquals(SplashActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertTrue(r.isFinishing());
	}
}
