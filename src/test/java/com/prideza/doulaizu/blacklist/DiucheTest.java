/*
 * Tests the lost-car screens against the stub: DiucheActivity rolls the latest reports and
 * searches by plate into a dialog, and DiucheCreateAcivity sends a new report. Static helpers from
 * HmdTest fill fields, click by text, fetch dialogs and run the looper.
 */
package com.prideza.doulaizu.blacklist;

import static com.prideza.doulaizu.blacklist.HmdTest.clickText;
import static com.prideza.doulaizu.blacklist.HmdTest.runFor;
import static com.prideza.doulaizu.blacklist.HmdTest.setText;
import static com.prideza.doulaizu.blacklist.HmdTest.text;
import static com.prideza.doulaizu.blacklist.HmdTest.textsOf;
import static com.prideza.doulaizu.blacklist.HmdTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prideza.doulaizu.StubTestBase;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.WebViewActivity;
import com.prideza.doulaizu.hmd.blacklist.DiucheActivity;
import com.prideza.doulaizu.hmd.blacklist.DiucheCreateAcivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;

public class DiucheTest extends StubTestBase {

	/** Job 3: the newest report rolls, a plate search lists the matches, the report button opens the web form;
	 *  once the screen is gone its roll stops. */
	@Test
	public void lostCarsRollAndSearchByPlate() throws Exception {
		// Built through a controller rather than setupActivity, so the test can drive pause, stop
		// and destroy itself.
		ActivityController<DiucheActivity> screen = Robolectric.buildActivity(DiucheActivity.class).setup();
		DiucheActivity a = screen.get();
		TextView carno = a.findViewById(R.id.text_carno);
		// The roll fills in only after the list reply, so the test waits for a plate before
		// checking the newest report.
		waitFor("roll", () -> carno.getText().length() > 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.container_roll).getVisibility());
		assertEquals("车牌号：京N88888", carno.getText().toString());
		assertEquals("公司：北京畅行汽车服务有限公司", text(a, R.id.text_company));
		assertEquals("录入时间：2025年06月02日", text(a, R.id.text_createtime));

		setText(a, R.id.text_search, "京");
		a.findViewById(R.id.button_search).performClick();
		ListView list = waitForDialog().findViewById(R.id.listview_diuche);
		assertEquals(2, list.getCount());
		// getView(0, null, list) builds the first row straight from the adapter, without a layout
		// pass of the dialog.
		assertEquals("车牌号：京A12345\n类型：大众帕萨特\n颜色：黑色\n录入时间：2025年03月02日\n公司：北京顺达汽车租赁有限公司\n",
				textsOf(list.getAdapter().getView(0, null, list)));

		clickText(a, "我要报备");
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url_page").endsWith("formid=7"));
		// The plate shown when the screen is destroyed must still be shown 7.5 s of looper time
		// later, so the roll must stop with the screen.
		String shown = carno.getText().toString();
		screen.pause().stop().destroy();
		runFor(7500);
		assertEquals(shown, carno.getText().toString());
	}

	/** Empty plate, no match (also a reply without its list). */
	@Test
	public void plateSearchChecks() throws Exception {
		DiucheActivity a = Robolectric.setupActivity(DiucheActivity.class);
		// Blank input counts as empty: the refusal is a toast on the device and no dialog opens.
		setText(a, R.id.text_search, "  ");
		a.findViewById(R.id.button_search).performClick();
		assertEquals("请输入车牌号码", toast());
		assertNull(ShadowDialog.getLatestDialog());
		setText(a, R.id.text_search, "粤Z0000");
		a.findViewById(R.id.button_search).performClick();
		Dialog none = waitForDialog();
		assertNull(none.findViewById(R.id.listview_diuche));
		assertTrue(textsOf(none.getWindow().getDecorView()).contains("未查询到"));
		none.dismiss();
		// Makes the search reply an empty JSON object, so the screen must treat a missing list
		// like no match.
		server.on("/interface/diuche/list-search.aspx", r -> new JSONObject());
		a.findViewById(R.id.button_search).performClick();
		assertTrue(textsOf(waitForDialog().getWindow().getDecorView()).contains("未查询到"));
	}

	/** Job 4: the nine values are sent and stored; the report then rolls first and is found by its plate. */
	@Test
	public void lostCarReportIsSentAndThenFound() throws Exception {
		DiucheCreateAcivity c = Robolectric.setupActivity(DiucheCreateAcivity.class);
		int[] ids = {R.id.text_car_no, R.id.text_car_type, R.id.text_car_color, R.id.text_car_comp, R.id.text_companytel1,
				R.id.text_lose_time, R.id.text_car_thief, R.id.text_car_idcard, R.id.text_desc};
		String[] values = {"苏E12345", "本田雅阁", "灰色", "苏州捷运租车有限公司", "13800000077", "2026-12-01 21:00", "周某",
				"320505199001011234", "车内有行车记录仪"};
		for (int i = 0; i < ids.length; i++)
			setText(c, ids[i], values[i]);
		c.findViewById(R.id.button_submit).performClick();
		waitFor("sent", c::isFinishing);
		assertEquals("提交成功！", toast());
		// The create call must be the first request the stub saw in this test; it is decoded so
		// the typed values can be compared as plain text.
		String sent = URLDecoder.decode(server.calls.get(0), "UTF-8");
		assertTrue(sent.startsWith("/interface/diuche/create.aspx?"));
		// Each value must follow an '=', i.e. arrive as some parameter's value.
		for (String v : values)
			assertTrue(v, sent.contains("=" + v));

		DiucheActivity a = Robolectric.setupActivity(DiucheActivity.class);
		TextView carno = a.findViewById(R.id.text_carno);
		waitFor("roll", () -> "车牌号：苏E12345".equals(carno.getText().toString()));
		assertEquals("公司：苏州捷运租车有限公司", text(a, R.id.text_company));
		// Lowercase "e123" must still find the plate with "E".
		setText(a, R.id.text_search, "e123");
		a.findViewById(R.id.button_search).performClick();
		ListView list = waitForDialog().findViewById(R.id.listview_diuche);
		assertEquals(1, list.getCount());
		assertTrue(textsOf(list.getAdapter().getView(0, null, list)).startsWith("车牌号：苏E12345\n类型：本田雅阁\n颜色：灰色"));
	}
}
