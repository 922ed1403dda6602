/*
 * Robolectric tests for the BOSS directory, shown both in the main screen's third tab and in
 * AddrListActivity, and for the saved-contacts screen. These lists page by pull-up: loadMore
 * clicks the footer, and stopAtEnd lays the list out and reports a scroll stop at its last row.
 * Each test first logs in as a stub user, whose ID the page requests carry as user_id. Paging is
 * checked through calls(), and rows are identified by the names of their PublicAddr items.
 */
package com.prideza.doulaizu.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.AddrListActivity;
import com.prideza.doulaizu.hmd.AddrListMineActivity;
import com.prideza.doulaizu.hmd.Main2Activity;
import com.prideza.doulaizu.hmd.PersonActivity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.blacklist.ProvinceListActivity;
import com.prideza.doulaizu.model.PublicAddr;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 and 2: the BOSS directory (tab 2 and AddrListActivity) and my saved contacts. */
public class DirectoryTest extends ContactsTestBase {

	/**
	 * The footer's content view sits inside the clickable footer, so its parent gets the click.
	 */
	static void loadMore(ListView list) {
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
	}

	static String openRow(Activity a, ListView list, int position) {
		// Positions count the list's non-row items too; the click must start PersonActivity with
		// the row's PublicAddr.
		list.performItemClick(null, position, 0);
		Intent i = started(a);
		assertEquals(PersonActivity.class.getName(), i.getComponent().getClassName());
		return ((PublicAddr) i.getSerializableExtra("publicaddr")).card.getName();
	}

	static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof PublicAddr)
				sb.append(((PublicAddr) list.getItemAtPosition(i)).card.getName()).append('\n');
		return sb.toString();
	}

	@Test
	public void tabPagesFiltersByProvinceAndOpensPerson() throws Exception {
		loginAs(1);
		Const.Setting = server.setting;
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		// Child 2 of the tab container is the directory tab.
		main.tabClick(((ViewGroup) main.findViewById(R.id.tag_container)).getChildAt(2));
		idleFor(10);
		ListView list = (ListView) main.findViewById(R.id.listview_addrlist);
		// Each poll idles for a second first so async replies are delivered to the list.
		waitFor("page 1", () -> { idleFor(1000); return texts(main).contains("张伟"); });
		String t = texts(main);
		// Page 1 holds 张伟 with title, company and labels, and 李娜, but not 刘芳, who is on page 2.
		assertTrue(t, t.contains("张伟\n总经理\n深圳顺达汽车租赁有限公司\n守信\n靠谱") && t.contains("李娜") && !t.contains("刘芳"));
		loadMore(list);
		stopAtEnd(list);
		// The tab's second page-1 reply may land after this click and add its rows again, pushing page 2 below the screen.
		waitFor("page 2", () -> { idleFor(1000); return names(list).contains("刘芳"); });
		// One pull-up plus one stop at the end must request only one further page, never page 3.
		assertEquals(0, calls("page_index=3"));
		loadMore(list);
		waitFor("end", () -> { idleFor(1000); return "没有更多了".equals(toast()); });

		main.findViewById(R.id.text_area_container).performClick();
		Intent pick = started(main);
		assertEquals(ProvinceListActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("addr", pick.getStringExtra("nav-type"));
		// The picker is asked in addr mode; its result 北京 reloads the list for that province.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("province", "北京"));
		waitFor("province", () -> { idleFor(1000); return list.getAdapter().getCount() == 3; });
		assertTrue(texts(main).contains("北京\n") && texts(main).contains("刘芳"));
		// After the reload, position 1 is 刘芳's row.
		assertEquals("刘芳", openRow(main, list, 1));
	}

	@Test
	public void addrListScreenSendsAllProvincesAsEmpty() throws Exception {
		loginAs(1);
		AddrListActivity a = Robolectric.setupActivity(AddrListActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listview_addrlist);
		a.findViewById(R.id.text_area_container).performClick();
		// 全国 is sent as an empty province; with create, resume and the pick each requesting page
		// 1, three identical requests are expected.
		shadowOf(a).receiveResult(started(a), Activity.RESULT_OK, new Intent().putExtra("province", "全国"));
		waitFor("three page-1 requests", () -> calls("public-addr-list.aspx?province=&user_id=1&page_index=1") == 3);
		waitFor("rows", () -> texts(a).contains("李娜"));
		assertEquals("李娜", openRow(a, list, 2));
	}

	/** The screen (without onResume's second request): one page per pull-up that ends in a stop;
	 *  a province without entries empties the list. */
	@Test
	public void addrListScreenPagesOnceAndEmptiesForAnEmptyProvince() throws Exception {
		loginAs(1);
		// create().visible() skips resume, so only create's page-1 request is made.
		AddrListActivity a = Robolectric.buildActivity(AddrListActivity.class).create().visible().get();
		ListView list = (ListView) a.findViewById(R.id.listview_addrlist);
		waitFor("page 1", () -> names(list).contains("李娜"));
		loadMore(list);
		stopAtEnd(list);
		waitFor("page 2", () -> names(list).contains("刘芳"));
		assertEquals(0, calls("page_index=3"));
		a.findViewById(R.id.text_area_container).performClick();
		shadowOf(a).receiveResult(started(a), Activity.RESULT_OK, new Intent().putExtra("province", "西藏"));
		waitFor("no rows", () -> names(list).isEmpty() && texts(a).contains("西藏") && texts(a).contains("您还没有收藏任何人"));
	}

	/** The scroll stops with the list's last row on screen. */
	static void stopAtEnd(ListView list) {
		// A fixed 480 by 800 layout gives the list real children, so the last visible position can
		// be checked.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The idle scroll event only counts as reaching the end when the last row is on screen.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void myContactsListAndEmpty() throws Exception {
		loginAs(1);
		AddrListMineActivity a = Robolectric.setupActivity(AddrListMineActivity.class);
		waitFor("rows", () -> texts(a).contains("刘芳"));
		assertTrue(texts(a).contains("我的通讯录"));
		assertEquals("刘芳", openRow(a, (ListView) a.findViewById(R.id.listview_addrlist), 0));

		// User 2 has no saved contacts, so the empty text shows and the list is hidden.
		loginAs(2);
		AddrListMineActivity none = Robolectric.setupActivity(AddrListMineActivity.class);
		waitFor("empty", () -> texts(none).contains("您还没有收藏任何人"));
		assertFalse(none.findViewById(R.id.listview_addrlist).isShown());
	}
}
