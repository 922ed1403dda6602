/*
 * Tests of the demand list, create and detail screens against the stub server. list opens
 * DemandListActivity, optionally with a "model" extra. count and item read the rows behind the
 * XListView's header adapter, pull fakes a pull-to-refresh gesture, and footer returns the
 * load-more view. Paging goes through the demand-list query with page_index and page_size, so the
 * tests check counts such as 20 and then 22, and the exact queries in server.calls. The need and
 * provide tabs each keep their own XListView, and their replies must land in the list that asked.
 */
package com.prideza.doulaizu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.BusinessCardActivity;
import com.prideza.doulaizu.hmd.CreateDemandActivity;
import com.prideza.doulaizu.hmd.DemandDetailActivity;
import com.prideza.doulaizu.hmd.DemandListActivity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.WebViewActivity;
import com.prideza.doulaizu.model.Demand;
import com.prideza.libs.ui.xlist.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DemandTest extends MeTestBase {

	/**
	 * With a null model, no extra is put at all, which differs from passing model 0.
	 */
	private static DemandListActivity list(Integer model) {
		Intent i = new Intent();
		if (model != null)
			i.putExtra("model", model);
		return Robolectric.buildActivity(DemandListActivity.class, i).setup().get();
	}

	/**
	 * The XListView wraps its adapter in a HeaderViewListAdapter. The wrapped adapter's count is
	 * the number of demand rows, while the outer adapter also counts the header and footer views.
	 */
	private static int count(XListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The demand with this id in the list, or null. */
	private static Demand item(XListView lv, long id) {
		// Outer position i + 1 skips the header at position 0, so i runs over the demand rows
		// only.
		for (int i = 0; i < count(lv); i++)
			if (((Demand) lv.getAdapter().getItem(i + 1)).getId() == id)
				return (Demand) lv.getAdapter().getItem(i + 1);
		return null;
	}

	/** Pulls the list down far enough to refresh. */
	private static void pull(XListView lv) {
		// All three events share one timestamp at x 10. The move from y 0 to y 400 makes the drag
		// long enough for the list to start a refresh when the finger lifts.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
			lv.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
	}

	/** Job 6: my need list is paged (load more) and refreshed, the provide tab has its own list,
	 *  a row shows the poster's card, which dials; a user without demands sees 列表为空. */
	@Test
	public void myDemandsArePagedRefreshedAndShowTheCard() throws Exception {
		loginAs(1);
		DemandListActivity a = list(0);
		XListView need = (XListView) a.findViewById(R.id.listview_demandlist_need);
		// The first page holds 20 rows, matching page_size=20 in the query.
		waitFor("page 1", () -> count(need) == 20);
		View row = need.getAdapter().getView(1, null, need);
		assertEquals("张伟\n总经理\n急需起亚K5一辆，租期4天，广州市内提车，要求车况良好，手续齐全，价格面议。\n06-23\n浏览3次",
				texts(row));
		// The footer loads page 2. The stub has 2 more needs there, so the count grows from 20 to
		// 22.
		footer(need).performClick();
		waitFor("page 2", () -> count(need) == 22);
		assertTrue(called("/interface/demand-list.aspx?flag=0&user_id=1&type=1&page_index=2&page_size=20"));
		pull(need);
		// A refresh loads page 1 again and replaces the rows, so the count drops back to 20
		// instead of growing.
		waitFor("refreshed page 1", () -> count(need) == 20);

		a.findViewById(R.id.button_tab_p).performClick();
		XListView provide = (XListView) a.findViewById(R.id.listview_demandlist_provide);
		waitFor("provide tab", () -> count(provide) == 2);
		// Picking the provide tab shows its list, hides the need list and marks the tab button
		// selected.
		assertTrue(provide.isShown() && !need.isShown() && a.findViewById(R.id.button_tab_p).isSelected());
		// Position 1 is the first row after the header; clicking it opens a dialog with the
		// poster's card.
		provide.performItemClick(provide.getAdapter().getView(1, null, provide), 1, 0);
		TextView name = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_companyname);
		waitFor("card", () -> "张伟".contentEquals(name.getText()));
		((View) name.getParent()).performClick();
		confirm("是否拨打  13800000001  ？");
		assertEquals("tel:13800000001", shadowOf(a).getNextStartedActivity().getData().toString());

		loginAs(3);
		// User 3 has no demands, so the list shows the empty tip instead of rows.
		DemandListActivity empty = list(0);
		TextView tip = (TextView) empty.findViewById(R.id.text_empty);
		waitFor("empty list", () -> tip.isShown() && "列表为空".contentEquals(tip.getText()));
	}

	/** The non-empty visible texts of a row, one a line. */
	private static String texts(View v) {
		// A visible TextView adds its text, and each child of a ViewGroup is walked in turn. Runs
		// of newlines are then merged, so hidden or empty views leave no blank lines. For example,
		// a name, a hidden view and a job give the name and the job on two lines.
		String s = v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i)) + "\n";
		return s.replaceAll("\n+", "\n").trim();
	}

	/** Job 7 with the check on short text: without a card the prompt opens the card; with one the
	 *  demand is published with a picture and the list shows it. */
	@Test
	public void demandIsPublishedWithPictureAndListed() throws Exception {
		loginAs(3);
		DemandListActivity noCard = list(0);
		// The card check is a request, and waiting for it means the card flag is up to date for
		// user 3 before the publish button is clicked.
		waitFor("card check", () -> called("/interface/card-have.aspx?user_id=3"));
		noCard.findViewById(R.id.titlebar_right$tv).performClick();
		confirm("操作之前需要创建用户名片，是否创建？");
		assertEquals(BusinessCardActivity.class.getName(), shadowOf(noCard).getNextStartedActivity().getComponent().getClassName());

		loginAs(1);
		DemandListActivity a = list(0);
		XListView need = (XListView) a.findViewById(R.id.listview_demandlist_need);
		// haveCard is awaited as well, so the publish button now starts CreateDemandActivity
		// instead of asking to create a card.
		waitFor("card check", () -> Const.haveCard && count(need) == 20);
		a.findViewById(R.id.titlebar_right$tv).performClick();
		Intent start = shadowOf(a).getNextStartedActivity();
		assertEquals(CreateDemandActivity.class.getName(), start.getComponent().getClassName());
		CreateDemandActivity c = Robolectric.buildActivity(CreateDemandActivity.class, start).setup().get();
		// A screen started from the need tab has the need type selected.
		assertTrue(c.findViewById(R.id.img_need).isSelected());
		assertEquals(null, c.getCurrentFocus()); // a touch on the background while nothing has focus
		long t = SystemClock.uptimeMillis();
		View bg = c.findViewById(R.id.container);
		// The touch lands near the bottom edge of the background. No assert follows, so the step
		// only needs the background touch handling to run without a focused view and without
		// throwing.
		bg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bg.getHeight() - 1, 0));
		TextView text = (TextView) c.findViewById(R.id.text_demand);
		// This text is 13 characters, below the 15-character minimum, so the submit is refused
		// with a toast.
		text.setText("周末急需七座商务车两台深圳");
		c.findViewById(R.id.button_submit).performClick();
		assertEquals("发布信息不少于15字", toast());
		((ViewGroup) c.findViewById(R.id.imageContainer)).getChildAt(0).performClick();
		String picture = pick(c, "demand", PNG);
		// The 8 added characters bring the text to 21, which is enough to publish.
		text.append("提车，价格面议。");
		c.findViewById(R.id.button_submit).performClick();
		waitFor("published", c::isFinishing);
		// The create screen's result is handed back to the list, here RESULT_CANCELED with no
		// data. The wait below then requires the new demand 28 to show up in the list.
		shadowOf(a).receiveResult(start, Activity.RESULT_CANCELED, null);
		waitFor("listed", () -> item(need, 28) != null);
		Demand d = item(need, 28);
		// The fields are joined for one assert. The images field is the picture path followed by a
		// trailing |, which gives the double bar before type 1.
		assertEquals("周末急需七座商务车两台深圳提车，价格面议。|" + picture + "||1", d.getDemandinfo() + "|" + d.getImages() + "|" + d.getType());
		// The new demand is the first row after the header.
		assertEquals(d, need.getAdapter().getItem(1));
	}

	/** Tabs: going back to a paged tab reloads it from page 1, and a tab's reply fills that tab's
	 *  list even when the other tab was picked before it came. */
	@Test
	public void tabsReloadFromPageOneIntoTheirOwnLists() throws Exception {
		loginAs(1);
		DemandListActivity a = list(0);
		XListView need = (XListView) a.findViewById(R.id.listview_demandlist_need);
		XListView provide = (XListView) a.findViewById(R.id.listview_demandlist_provide);
		waitFor("page 1", () -> count(need) == 20);
		// The need tab is moved to page 2 first, so that going back to it must reload from page 1.
		footer(need).performClick();
		waitFor("page 2", () -> count(need) == 22);
		a.findViewById(R.id.button_tab_p).performClick();
		a.findViewById(R.id.button_tab_n).performClick(); // before the provide tab's reply
		// Once both replies are in, the provide list has its 2 rows and the need list is back to
		// 20 from page 1, not 22.
		waitFor("both tabs", () -> count(provide) == 2 && count(need) == 20);
		// Every need row has type 1, so no provide row ended up in the need list.
		for (int i = 0; i < 20; i++)
			assertEquals(1, ((Demand) need.getAdapter().getItem(i + 1)).getType());
	}

	/** A load-more that fails, gets a reply without its list or is made offline asks for the same
	 *  page again next time. */
	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
		loginAs(1);
		DemandListActivity a = list(0);
		XListView need = (XListView) a.findViewById(R.id.listview_demandlist_need);
		waitFor("page 1", () -> count(need) == 20);
		// A handler that returns null makes the request fail. The next one returns an object
		// without the list, which must also count as a failure.
		server.on("/interface/demand-list.aspx", r -> null);
		footer(need).performClick();
		waitFor("failure", () -> "请求失败！".equals(toast()));
		ShadowToast.reset();
		server.on("/interface/demand-list.aspx", r -> new JSONObject());
		footer(need).performClick();
		waitFor("reply without its list", () -> "请求失败！".equals(toast()));
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// With no active network, the offline toast comes without a request, so it is checked at
		// once instead of awaited.
		shadowOf(cm).setActiveNetworkInfo(null);
		footer(need).performClick();
		assertEquals("网络连接失败！", toast());
		shadowOf(cm).setActiveNetworkInfo(on);
		footer(need).performClick();
		// Page 2 is asked for three times: after the failure, after the reply without a list, and
		// once online again. The offline attempt sends nothing, so the count stays at 3.
		waitFor("page 2 asked for three times", () -> server.calls.stream().filter(c -> c.contains("type=1&page_index=2&")).count() == 3);
		// The stub still answers with an object that has no list, so the rows stay at the first
		// page's 20.
		assertEquals(20, count(need));
	}

	private static View footer(XListView lv) {
		// The outer adapter's last position is the load-more footer.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** Job 8 with deleting: another's demand shows the poster, date, pictures and the counted views;
	 *  my own can be deleted after the confirm. */
	@Test
	public void detailShowsPosterAndViewsAndDeletesMine() throws Exception {
		loginAs(1);
		// With no model extra, the need list still fills with 20 rows.
		DemandListActivity a = list(null);
		XListView need = (XListView) a.findViewById(R.id.listview_demandlist_need);
		waitFor("all needs", () -> count(need) == 20);
		DemandDetailActivity other = Robolectric.buildActivity(DemandDetailActivity.class,
				new Intent().putExtra("demand", item(need, 25))).setup().get();
		TextView views = (TextView) other.findViewById(R.id.info2);
		// onCreate and onResume each count a view; their replies may arrive in either order.
		waitFor("view count", () -> views.getText().toString().matches("查看[89]次"));
		assertEquals("13800000002|06月10日 09:55", ((TextView) other.findViewById(R.id.info0)).getText() + "|"
				+ ((TextView) other.findViewById(R.id.info1)).getText());
		// The delete button is hidden on another user's demand.
		assertFalse(other.findViewById(R.id.button_delete).isShown());
		ViewGroup pictures = (ViewGroup) other.findViewById(R.id.imageContainer);
		// This demand has two pictures. Clicking the second one opens WebViewActivity with
		// Api.picSmallHeadFile of that picture's path.
		assertEquals(2, pictures.getChildCount());
		pictures.getChildAt(1).performClick();
		Intent web = shadowOf(other).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(Api.picSmallHeadFile("upload/demand/me_d2.png"), web.getStringExtra("url_page"));

		DemandDetailActivity mine = Robolectric.buildActivity(DemandDetailActivity.class,
				new Intent().putExtra("demand", item(need, 22))).setup().get();
		assertEquals("13800000001|查看3次", ((TextView) mine.findViewById(R.id.info0)).getText() + "|"
				+ ((TextView) mine.findViewById(R.id.info2)).getText());
		// One's own demand shows the delete button, and confirming sends demand-delete for id 22.
		mine.findViewById(R.id.button_delete).performClick();
		confirm("是否删除此条信息？");
		waitFor("deleted", () -> called("/interface/demand-delete.aspx?demand_id=22"));
		// No view was counted for one's own demand.
		assertFalse(called("/interface/demand-viewcount.aspx?demand_id=22"));
		pull(need);
		// After a refresh, the list is full again at 20 rows but no longer holds demand 22.
		waitFor("list without it", () -> count(need) == 20 && item(need, 22) == null);
	}
}
