/*
 * Robolectric tests for the blacklist search screen and the report form, plus static helpers that
 * the other blacklist tests import. Screens fetch from the stub server off the main thread, so
 * results are awaited with waitFor, waitForDialog or runFor and never asserted straight after
 * setup. Searching goes through type, which opens the custom keypad and clicks keys by tag; text
 * keeps building up across calls until D deletes. Search results come in a dialog found through
 * ShadowDialog. Stopping the server forces the failure toast. A sent report must be kept by the
 * stub so that a later HmdActivity rolls it first.
 */
package com.prideza.doulaizu.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prideza.doulaizu.StubTestBase;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.SplashActivity;
import com.prideza.doulaizu.hmd.WebViewActivity;
import com.prideza.doulaizu.hmd.blacklist.HmdActivity;
import com.prideza.doulaizu.hmd.blacklist.HmdCreateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

public class HmdTest extends StubTestBase {

	/** Job 1: counters, the rolling newest entry, an ID typed on the keypad finds its entry; report form; back;
	 *  once the screen is gone its roll stops. */
	@Test
	public void blacklistCountsRollsAndSearchesByKeypad() throws Exception {
		// The controller is kept so the screen can be paused, stopped and destroyed at the end to
		// check the roll stops.
		ActivityController<HmdActivity> screen = Robolectric.buildActivity(HmdActivity.class).setup();
		HmdActivity a = screen.get();
		TextView total = a.findViewById(R.id.text_stat_total), person = a.findViewById(R.id.text_person);
		// Counters arrive asynchronously; once total reads 5 the other counters are checked as
		// already loaded.
		waitFor("counters", () -> "5".equals(total.getText().toString()));
		assertEquals("2", text(a, R.id.text_stat_shixin_total));
		assertEquals("0", text(a, R.id.text_stat_today));
		waitFor("roll", () -> person.getText().length() > 0);
		assertEquals("姓名：孙浩", person.getText().toString());
		assertEquals("举报时间：2025年07月09日", text(a, R.id.text_time));

		View keys = a.findViewById(R.id.container_keybord);
		assertEquals(View.GONE, keys.getVisibility());
		// Nineteen keys are pressed but the field keeps the first 18 characters, so the trailing 7
		// is dropped and the keypad opens.
		type(a, "44030519880610331X7");
		assertEquals(View.VISIBLE, keys.getVisibility());
		assertEquals("44030519880610331X", text(a, R.id.text_search));
		// D is the delete key: it removes the trailing X, leaving 17 characters.
		type(a, "D");
		assertEquals("44030519880610331", text(a, R.id.text_search));
		// Retypes X so the search below uses the full 18-character ID.
		type(a, "X");
		// Tapping the blank area hides the keypad without clearing the typed ID.
		a.findViewById(R.id.blankview).performClick();
		assertEquals(View.GONE, keys.getVisibility());
		a.findViewById(R.id.button_search).performClick();
		ListView list = waitForDialog().findViewById(R.id.listview_hmd);
		assertEquals(1, list.getCount());
		// A result row shows name, ID, then the reason indented with four spaces.
		assertTrue(textsOf(list.getAdapter().getView(0, null, list)).startsWith("姓名：陈磊\n身份证：44030519880610331X\n    拖欠租金"));

		a.findViewById(R.id.button_createhmd).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The report button opens the in-app browser on a form page whose URL ends in formid=5.
		assertTrue(web.getStringExtra("url_page").endsWith("formid=5"));
		a.onBackPressed();
		assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The name shown now is kept; after the screen is destroyed and the looper runs for 7.5
		// real seconds it must be unchanged, so no roll reaches the dead screen.
		String shown = person.getText().toString();
		screen.pause().stop().destroy();
		runFor(7500);
		assertEquals(shown, person.getText().toString());
	}

	/** Bad ID length, no match (also a reply without its list), and a failed request. */
	@Test
	public void searchChecks() throws Exception {
		HmdActivity a = Robolectric.setupActivity(HmdActivity.class);
		// Ten digits fail the 15-or-18 length check: a toast, and no request dialog.
		type(a, "1101051985");
		a.findViewById(R.id.button_search).performClick();
		assertEquals("请输入15或18位的身份证号码", toast());
		assertNull(ShadowDialog.getLatestDialog());

		// type appends to the field, so the search now uses the 18 characters 110105198503124518,
		// which pass the length check but match nothing.
		type(a, "03124518");
		a.findViewById(R.id.button_search).performClick();
		Dialog none = waitForDialog();
		// A no-match reply shows a dialog without the result list, only the 未查询到 text.
		assertNull(none.findViewById(R.id.listview_hmd));
		assertTrue(textsOf(none.getWindow().getDecorView()).contains("未查询到"));
		none.dismiss();
		// The stub now answers with an empty JSON object, a reply without its list, which must
		// also count as no match.
		server.on("/interface/hmd/list-search-2.aspx", r -> new JSONObject());
		a.findViewById(R.id.button_search).performClick();
		assertTrue(textsOf(waitForDialog().getWindow().getDecorView()).contains("未查询到"));

		// With the server stopped, the same search fails and shows the failure toast.
		server.stop();
		a.findViewById(R.id.button_search).performClick();
		waitFor("failure toast", () -> "请求失败！".equals(toast()));
	}

	/** Job 2: the report form's checks in order; a failed send is told. */
	@Test
	public void reportFormChecks() throws Exception {
		HmdCreateActivity c = Robolectric.setupActivity(HmdCreateActivity.class);
		// Each step presses submit, expects the toast for the first failing check, then fills that
		// field. Traced: empty form gives 被举报人不能为空; a 17-digit ID, then an 18-digit one ending in
		// 9, are both rejected; the next submit passes the ID and asks for the reporter. A 7-digit
		// phone is rejected, and the 11-digit one set last leaves the form valid.
		String[][] steps = {{"被举报人不能为空", "text_companyname", "张三"}, {"身份证填写不正确", "text_cardno", "11010519850312451"},
				{"身份证填写不正确", "text_cardno", "110105198503124519"}, {"举报人不能为空", "text_do_persoon", "李四"},
				{"手机号码填写错误", "text_do_persoon_tel", "1380000"}, {"手机号码填写错误", "text_do_persoon_tel", "13800000099"}};
		for (String[] s : steps) {
			c.findViewById(R.id.button_submit).performClick();
			assertEquals(s[0], toast());
			((TextView) c.findViewById(c.getResources().getIdentifier(s[1], "id", c.getPackageName()))).setText(s[2]);
		}
		// While any check fails, no request reaches the server.
		assertTrue(server.calls.isEmpty());
		// The form is now valid, so with the server down the send fails with the failure toast.
		server.stop();
		c.findViewById(R.id.button_submit).performClick();
		waitFor("failure toast", () -> "请求失败！".equals(toast()));
	}

	/** Job 2: a sent report is stored with every value, then rolls first and is found by its ID. */
	@Test
	public void reportIsSentAndThenFound() throws Exception {
		HmdCreateActivity c = Robolectric.setupActivity(HmdCreateActivity.class);
		setText(c, R.id.text_companyname, "张三");
		// The ID ends in a lowercase x, while the keypad types X; the later search still finds it,
		// and the row shows the x as stored.
		setText(c, R.id.text_cardno, "11010519850312451x");
		setText(c, R.id.text_do_persoon, "李四");
		setText(c, R.id.text_do_persoon_tel, "13800000099");
		setText(c, R.id.text_desc, "押金纠纷 & 逾期");
		c.findViewById(R.id.button_submit).performClick();
		// A successful send finishes the form screen.
		waitFor("sent", c::isFinishing);
		assertEquals("提交成功！", toast());

		HmdActivity a = Robolectric.setupActivity(HmdActivity.class);
		TextView person = a.findViewById(R.id.text_person);
		// The newest report rolls first, so the name 张三 appears once the list is loaded.
		waitFor("roll", () -> "姓名：张三".equals(person.getText().toString()));
		assertEquals("    押金纠纷 & 逾期", text(a, R.id.text_reason));
		assertEquals("举报人：李四", text(a, R.id.text_do_person));
		assertEquals("举报人电话：13800000099", text(a, R.id.text_do_person_phone));
		// Today's counter now counts the one report just sent.
		assertEquals("1", text(a, R.id.text_stat_today));
		type(a, "11010519850312451X");
		a.findViewById(R.id.button_search).performClick();
		ListView list = waitForDialog().findViewById(R.id.listview_hmd);
		assertEquals(1, list.getCount());
		assertTrue(textsOf(list.getAdapter().getView(0, null, list)).startsWith("姓名：张三\n身份证：11010519850312451x"));
	}

	/** Opens the keypad and presses its keys: digits, X, and D for delete. */
	static void type(Activity a, String s) {
		a.findViewById(R.id.text_search).performClick();
		// Keys are found by tag: X is "10", D (delete) is "-1", a digit is its own character.
		View keys = a.findViewById(R.id.container_keybord);
		for (char ch : s.toCharArray())
			keys.findViewWithTag(ch == 'X' ? "10" : ch == 'D' ? "-1" : String.valueOf(ch)).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void setText(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Runs the main looper for ms of real time (the rolls' timers run on their own threads). */
	static void runFor(long ms) throws InterruptedException {
		// Idles the main looper every 20 ms until the wall-clock deadline, so work posted from the
		// rolls' timer threads gets run.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
			ShadowLooper.idleMainLooper();
	}

	static Dialog waitForDialog() throws InterruptedException {
		// Waits until a dialog exists and is showing, then returns that latest dialog.
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the shown view whose text is label. */
	static void clickText(Activity a, String label) {
		ArrayList<View> found = new ArrayList<>();
		// Collects every view in the window whose text matches label; get(0) fails the test with
		// an index error when none matches.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** The texts of a view tree, one a line. */
	static String textsOf(View v) {
		StringBuilder sb = new StringBuilder();
		// Empty TextViews add nothing, so the result holds only visible words.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		// Children are visited depth first in order, so texts come out in layout order.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(textsOf(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
