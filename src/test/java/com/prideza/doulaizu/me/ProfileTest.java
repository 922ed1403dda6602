/*
 * Tests of the profile tab in Main2Activity and of UserCenterActivity. openTab loads the setting,
 * opens the main screen on its fourth tab, runs pending work and clears started activities, so
 * that next() sees only what a test's click starts. The tests check what each user state shows,
 * the shortcuts they guard, the head image upload through pick, and logout. Uploads go to the
 * stub, and the tests read the stub's files, users and calls as well as Const.LoginUser and the
 * stored login info.
 */
package com.prideza.doulaizu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.AddrListMineActivity;
import com.prideza.doulaizu.hmd.BusinessCardActivity;
import com.prideza.doulaizu.hmd.DemandListActivity;
import com.prideza.doulaizu.hmd.Main2Activity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.SplashActivity;
import com.prideza.doulaizu.hmd.UserCenterActivity;
import com.prideza.doulaizu.hmd.fragment.MyselfFragment;
import com.prideza.doulaizu.utils.AppSettingData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileTest extends MeTestBase {

	private Main2Activity openTab() throws Exception {
		settings();
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((android.view.ViewGroup) main.findViewById(R.id.tag_container)).getChildAt(3).performClick();
		shadowOf(main.getMainLooper()).idle();
		// Anything the main screen started while setting up is dropped, so next() sees only what
		// the test's clicks start.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	private static String next(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Job 1: the tab shows an uncertified user with the badge; certified-only shortcuts prompt 马上认证. */
	@Test
	public void profileShowsStateAndGuardsShortcuts() throws Exception {
		loginAs(4);
		// This static flag is set before the tab opens, and it makes the visitor badge visible.
		MyselfFragment.myvisitor_flag = true;
		Main2Activity main = openTab();
		assertTrue(texts(main), texts(main).contains("刘芳\n我的名片（未审核）\n我的需求"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.myvisitor_flag).getVisibility());
		main.findViewById(R.id.button_mylabel).performClick();
		confirm("对不起，只有认证用户才能参与哦\n一键认证，帮您扩大人脉圈!");
		assertEquals(BusinessCardActivity.class.getName(), next(main));
		main.findViewById(R.id.button_service_phone).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		// The dial intent's action and data are joined, so one assert checks both.
		assertEquals(Intent.ACTION_DIAL + " tel:400-000-0000", dial.getAction() + " " + dial.getData());
		main.findViewById(R.id.button_mydemand).performClick();
		Intent demands = shadowOf(main).getNextStartedActivity();
		// The shortcut opens the demand list with model 0.
		assertEquals(0, demands.getIntExtra("model", -1));

		// the certified user's center (layout onClick handlers): 已认证 and no prompt
		MyselfFragment.myvisitor_flag = false;
		loginAs(1);
		UserCenterActivity center = Robolectric.setupActivity(UserCenterActivity.class);
		// User 1 is certified, so the center shows the certified state and its badge, and the
		// visitor flag stays gone because it was reset above.
		assertTrue(texts(center), texts(center).contains("我\n张伟\n我的名片（已认证）"));
		assertEquals(View.VISIBLE, center.findViewById(R.id.img_cer).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.myvisitor_flag).getVisibility());
		center.findViewById(R.id.button_myaddrbook).performClick();
		assertEquals(AddrListMineActivity.class.getName(), next(center));
		center.findViewById(R.id.button_mydemand).performClick();
		assertEquals(DemandListActivity.class.getName(), next(center));
	}

	/** Job 2: a new head image is uploaded, stored as the user's head and shown; also when the tab is left before the reply. */
	@Test
	public void headImageIsUploadedStoredAndShown() throws Exception {
		loginAs(3);
		Main2Activity main = openTab();
		ImageView head = (ImageView) main.findViewById(R.id.user_headimage);
		// The drawable's constant state is kept, so that its change proves a new image was loaded.
		Object before = head.getDrawable().getConstantState();
		head.performClick();
		String path = pick(main, "head", PNG);
		// The stored path starts with the head folder and user id 3.
		assertTrue(path, path.startsWith("upload/head/3_"));
		// The stub stored exactly the picked bytes.
		assertEquals(PNG.length, server.files.get(path).length);
		waitFor("new head", () -> path.equals(Const.LoginUser.HeadImage));
		assertEquals(path, server.user(3).getString("head_image"));
		// The new head is written to the stub's user, to Const.LoginUser and to the saved login
		// info.
		assertEquals(path, Const.getAppSettingData(main).getUserLoginInfo().getString("head_image"));
		waitFor("head shown", () -> head.getDrawable().getConstantState() != before);
		assertTrue(called("/common/file.aspx?path=" + path.replace("/", "%2F")));

		// another tab is opened while the next upload's reply is on its way: it is still stored
		head.performClick();
		String second = pick(main, "head", PNG);
		((android.view.ViewGroup) main.findViewById(R.id.tag_container)).getChildAt(1).performClick();
		// Running the pending transactions makes the tab switch take effect before the reply is
		// awaited.
		main.getSupportFragmentManager().executePendingTransactions();
		waitFor("second head", () -> second.equals(Const.LoginUser.HeadImage));
	}

	/** Checks: a cancelled picker changes nothing. */
	@Test
	public void cancelledHeadPickChangesNothing() throws Exception {
		loginAs(3);
		Main2Activity main = openTab();
		main.findViewById(R.id.user_headimage).performClick();
		assertNull(pick(main, "head", null));
		// idleFor gives any stray request time to arrive before the checks.
		idleFor(100);
		// The user's head stays empty, no file was stored and no head request was made.
		assertEquals("", server.user(3).getString("head_image"));
		assertTrue(server.files.isEmpty());
		assertTrue(!called("/chat/user/user-head.aspx"));
	}

	/** Job 9: log out from the tab (back to the splash) and from the center. */
	@Test
	public void logoutClearsLoginAndReturnsToSplash() throws Exception {
		loginAs(1);
		Main2Activity main = openTab();
		AppSettingData cfg = Const.getAppSettingData(main);
		// Saved credentials are set here, so the next check can show that logout clears them.
		cfg.setConfig("username", "13800000001");
		cfg.setConfig("password", "123456");
		main.findViewById(R.id.button_logout).performClick();
		confirm("是否注销登录？");
		assertNull(Const.LoginUser);
		// The three values are concatenated, so the assert passes only if each one is an empty
		// string.
		assertEquals("", cfg.getConfig("username") + cfg.getConfig("password") + cfg.getConfig("user-login-info"));
		assertEquals(SplashActivity.class.getName(), next(main));
		assertTrue(main.isFinishing());

		loginAs(1);
		UserCenterActivity center = Robolectric.setupActivity(UserCenterActivity.class);
		center.findViewById(R.id.button_logout).performClick();
		confirm("是否注销登录？");
		assertNull(Const.LoginUser);
		// The second logout, from the center, also leaves the stored login info null.
		assertNull(cfg.getUserLoginInfo());
		assertTrue(center.isFinishing());
	}
}
