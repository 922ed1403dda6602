/*
 * Robolectric tests of the 违章 screens, run against the shared stub server. Each test builds
 * activities, clicks views, then uses waitFor until list counts, texts or toasts match the stub
 * data. Navigation is checked by taking a started Intent with next and replaying it into its
 * target with start, so extras such as dept_id and car_no pass from screen to screen. server.calls
 * shows which requests were sent.
 */
package com.prideza.doulaizu.weizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.StubTestBase;
import com.prideza.doulaizu.hmd.chat.LoginActivity;
import com.prideza.doulaizu.hmd.Main2Activity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.WeiZhangActivity;
import com.prideza.doulaizu.hmd.WeiZhangRelationActivity;
import com.prideza.doulaizu.hmd.weizhang.WeiZhangCarDListActivity;
import com.prideza.doulaizu.hmd.weizhang.WeiZhangCarsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class WeiZhangTest extends StubTestBase {

	/** Job 1: the home tab's 违章 button (login first), then today's report per department. */
	@Test
	public void reportFromHomeTab() throws Exception {
		Const.Setting = server.setting;
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		main.findViewById(R.id.button_weizhang).performClick();
		// Without a login the 违章 button must open LoginActivity; after loginAs(1) the same click
		// opens the report.
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		loginAs(1);
		main.findViewById(R.id.button_weizhang).performClick();
		WeiZhangActivity a = start(WeiZhangActivity.class, next(main));
		// container_1 holds the report and container_2 the apply panel; a user with linked stores
		// gets only the report, plus the title's right button.
		waitFor("report", () -> a.findViewById(R.id.container_1).isShown());
		assertFalse(a.findViewById(R.id.container_2).isShown());
		assertTrue(a.findViewById(R.id.titlebar_right$btn).isShown());
		// Only the month and day come from the clock (MM.dd, two digits each); the 09:10 part is
		// expected to be the same whatever hour the test runs.
		String today = new SimpleDateFormat("MM.dd").format(new Date());
		assertEquals("更新时间 " + today + " 09:10", text(a, R.id.text_lastupdate));
		// 城东: 5 recorded today, 9 not yet sent, 24 in all, 1 car with a wrong engine number; 城西: none
		assertTrue(texts(a), texts(a).contains("今日违章报表\n更新时间 " + today + " 09:10\n城东汽车租赁店\n今日违章：\n5条\n未处理：\n9条\n累计违章：\n24条\n发动机号错误：\n1辆\n城西汽车租赁店\n今日违章：\n0条"));
	}

	/** Job 1 without linked stores (the apply/link panel: dial, link), with replies lacking their lists, and with a
	 *  failed request. */
	@Test
	public void reportEmptyAndFailing() throws Exception {
		loginAs(2);
		WeiZhangActivity a = Robolectric.setupActivity(WeiZhangActivity.class);
		waitFor("apply panel", () -> a.findViewById(R.id.container_2).isShown());
		assertFalse(a.findViewById(R.id.container_1).isShown());
		assertFalse(a.findViewById(R.id.titlebar_right$btn).isShown());
		a.findViewById(R.id.button_apply).performClick();
		Intent dial = next(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
		a.findViewById(R.id.button_relation).performClick();
		Intent link = next(a);
		assertEquals(WeiZhangRelationActivity.class.getName(), link.getComponent().getClassName());

		// Both endpoints now reply with an object that lacks its list. The report must still fall
		// back to the apply panel, and the binding history must stay hidden.
		server.on("/interface/car-peccancy-stat.aspx", r -> new JSONObject());
		server.on("/interface/car-peccancy-binding-list.aspx", r -> new JSONObject());
		WeiZhangRelationActivity noBindings = start(WeiZhangRelationActivity.class, link);
		WeiZhangActivity noList = Robolectric.setupActivity(WeiZhangActivity.class);
		waitFor("apply panel", () -> noList.findViewById(R.id.container_2).isShown());
		// A hidden history is also the state before any reply arrives, so the test waits 300 ms of
		// wall time; otherwise the check below could pass before the reply came.
		long replied = System.currentTimeMillis() + 300;
		waitFor("bindings reply", () -> System.currentTimeMillis() > replied);
		assertFalse(noBindings.findViewById(R.id.container_history).isShown());

		// With the server stopped the request must fail, giving a 请求出错！ toast and showing neither
		// the report nor the apply panel.
		server.stop();
		WeiZhangActivity b = Robolectric.setupActivity(WeiZhangActivity.class);
		waitFor("error toast", () -> "请求出错！".equals(toast()));
		assertFalse(b.findViewById(R.id.container_1).isShown() || b.findViewById(R.id.container_2).isShown());
	}

	/** Job 2: the title's + opens 门店关联; a short name is refused before sending, a new one is
	 *  stored pending and listed, asking for it again is refused. */
	@Test
	public void linkStore() throws Exception {
		loginAs(1);
		WeiZhangActivity report = Robolectric.setupActivity(WeiZhangActivity.class);
		waitFor("report", () -> report.findViewById(R.id.titlebar_right$btn).isShown());
		report.findViewById(R.id.titlebar_right$btn).performClick();
		WeiZhangRelationActivity a = start(WeiZhangRelationActivity.class, next(report));
		ListView list = (ListView) a.findViewById(R.id.listview_bindinglist);
		waitFor("bindings", () -> list.getCount() == 3 && a.findViewById(R.id.container_history).isShown());
		assertTrue(texts(a), texts(a).contains("城西汽车租赁店\n2015年06月03日\n已关联\n城东汽车租赁店\n2015年06月01日\n已关联\n南站汽车租赁店\n2015年05月20日\n不可用"));

		TextView name = (TextView) a.findViewById(R.id.text_deptname);
		// The padded name has 5 characters but only 3 once trimmed, so the refusal shows that the
		// length check counts the trimmed name and that no request goes out.
		name.setText(" 高新区 ");
		a.findViewById(R.id.button_ok).performClick();
		assertEquals("输入名称长度不少于4", toast());
		assertFalse(server.calls.stream().anyMatch(c -> c.contains("car-peccancy-binding.aspx")));

		name.setText("高新区 A&B 门店");
		a.findViewById(R.id.button_ok).performClick();
		// The new binding must appear as a fourth row, listed first with today's date and 待审核, and
		// the name field must be emptied.
		waitFor("new binding listed", () -> list.getCount() == 4);
		assertEquals("申请提交成功", toast());
		assertEquals("", name.getText().toString());
		String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
		assertTrue(texts(a), texts(a).contains("高新区 A&B 门店\n" + today + "\n待审核\n城西汽车租赁店"));

		name.setText("高新区 A&B 门店");
		// The same name again must be refused with 申请提交失败, leaving four rows.
		a.findViewById(R.id.button_ok).performClick();
		waitFor("refusal", () -> "申请提交失败".equals(toast()));
		assertEquals(4, list.getCount());
	}

	/** Job 3: a department's cars, page by page (every page asked once), 没有更多了 past the end,
	 *  then sorted by fine from the 排序 popup (a load-more waits for its first page); a department without
	 *  violations shows the empty view. */
	@Test
	public void departmentCarsPagedAndSorted() throws Exception {
		loginAs(1);
		WeiZhangActivity report = Robolectric.setupActivity(WeiZhangActivity.class);
		ListView depts = (ListView) report.findViewById(R.id.list_weizhang);
		waitFor("report", () -> depts.getCount() == 2);
		depts.performItemClick(null, 0, 0);
		Intent in = next(report);
		assertEquals(101, in.getIntExtra("dept_id", 0));
		WeiZhangCarsActivity a = start(WeiZhangCarsActivity.class, in);
		ListView list = (ListView) a.findViewById(R.id.listview);
		waitFor("page 1", () -> rows(list) == 10);
		assertTrue(texts(a), texts(a).contains("城东汽车租赁店\n排序\n京A10001\n1次\n6分\n￥200\n未通知\n1条"));

		// The clickable footer is the parent of the library's xlistview_footer_content; each click
		// asks for the next page.
		View footer = (View) list.findViewById(com.prideza.libs.ui.R.id.xlistview_footer_content).getParent();
		footer.performClick();
		waitFor("page 2", () -> rows(list) == 12);
		// Page 2 added 2 rows (12 in all). Page 3 is empty, so 没有更多了 is toasted, and pagesAsked
		// [1, 2, 3] shows that no page was fetched twice.
		footer.performClick();
		waitFor("no more", () -> "没有更多了".equals(toast()));
		assertEquals(12, rows(list));
		assertEquals("[1, 2, 3]", pagesAsked().toString());

		a.findViewById(R.id.titlebar_right$tv).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.button_sort_fine).performClick();
		// Picking the fine order restarts at page 1 with order=F. The footer click right after
		// must not fetch a page 2, so 10 rows and a final page-1 call prove that it waited.
		footer.performClick();
		waitFor("sorted by fine", () -> rows(list) == 10);
		assertFalse(pop.isShowing());
		assertTrue(server.calls.get(server.calls.size() - 1).endsWith("page_index=1&order=F"));
		assertEquals("[京A10003, 京A10009, 京A10005]", "[" + car(list, 0) + ", " + car(list, 1) + ", " + car(list, 2) + "]");
		a.findViewById(R.id.titlebar_right$tv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_sort_all).performClick();
		waitFor("default order", () -> "京A10001".equals(car(list, 0)));
		assertTrue(server.calls.get(server.calls.size() - 1).endsWith("page_index=1&order="));

		// The report screen is still alive, so its second department, 城西 with no violations, is
		// opened next and must show the empty view.
		depts.performItemClick(null, 1, 1);
		WeiZhangCarsActivity empty = start(WeiZhangCarsActivity.class, next(report));
		waitFor("empty view", () -> empty.findViewById(R.id.empty).isShown());
		assertFalse(empty.findViewById(R.id.listview).isShown());
	}

	/** Job 4: a car row opens its violations (latest first); a violation row opens its details. */
	@Test
	public void carViolationsAndDetail() throws Exception {
		Intent in = new Intent().putExtra("dept_id", 101).putExtra("dept_name", "城东汽车租赁店");
		WeiZhangCarsActivity cars = start(WeiZhangCarsActivity.class, in);
		ListView carList = (ListView) cars.findViewById(R.id.listview);
		waitFor("cars", () -> rows(carList) == 10);
		// Position 3 counts the list header, so it is the third car, 京A10003, whose dept_id and
		// car_no must be passed on.
		carList.performItemClick(null, 3, 3);
		Intent toCar = next(cars);
		assertEquals(101, toCar.getIntExtra("dept_id", 0));
		assertEquals("京A10003", toCar.getStringExtra("car_no"));

		WeiZhangCarDListActivity a = start(WeiZhangCarDListActivity.class, toCar);
		ListView list = (ListView) a.findViewById(R.id.listview);
		waitFor("violations", () -> list.getCount() == 3);
		// Rows are latest first, with date and time split by \r\n within a row; the third row
		// shows 尚未录入 where the others show a sender.
		assertTrue(texts(a), texts(a).startsWith("京A10003\n2015-08-17\r\n10:26:00\n6分\n￥200\n赵刚\n详情\n2015-07-12\r\n10:26:00\n2分\n￥100\n周杰\n详情\n2015-06-07\r\n10:26:00\n3分\n￥100\n尚未录入"));

		// This list has no header (3 rows for 3 violations), so position 1 opens the details
		// dialog of the second violation.
		list.performItemClick(null, 1, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("违章时间\n2015-07-12 10:26:00\n违章行为\n不按导向车道行驶\n违章地点\n朝阳北路\n发送人\n周杰\n发送人电话\n13900000014\n备注\n已电话通知",
				textsOf(d.getWindow().getDecorView()).trim());
	}

	/**
	 * setClass aims the Intent at c in the test application, so both a captured Intent and a
	 * hand-made one without a component can be launched; setup brings the activity up to resumed.
	 */
	private <T extends Activity> T start(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Adapter rows of an XListView (header and footer not counted). */
	private static int rows(ListView l) {
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static String car(ListView l, int i) {
		return ((com.prideza.doulaizu.model.PeccancyDeptCar) l.getItemAtPosition(i + 1)).car_no;
	}

	/**
	 * Keeps the car-list URLs and cuts each one down to the digits after page_index=, so
	 * '...page_index=2&order=' gives '2'; a URL without page_index stays whole.
	 */
	private List<String> pagesAsked() {
		return server.calls.stream().filter(c -> c.contains("deptcar-list.aspx"))
				.map(c -> c.replaceAll(".*page_index=(\\d+).*", "$1")).collect(Collectors.toList());
	}

	private static String textsOf(View v) {
		// Pre-order walk: a TextView, buttons included, adds its text and a newline, and a
		// ViewGroup adds its children's texts in child order.
		String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			s += textsOf(((android.view.ViewGroup) v).getChildAt(i));
		return s;
	}
}
