/*
 * Robolectric tests for the company directory list, the province picker and one company's detail
 * screen. The list wraps its rows in a HeaderViewListAdapter. Tests count and render rows through
 * the wrapped adapter, and trigger load-more by clicking the outer adapter's last view.
 * server.calls records request paths in order, so paging is checked by which page numbers were
 * asked for. A picked province is returned to the list with receiveResult, as the framework would
 * after the picker finishes.
 */
package com.prideza.doulaizu.blacklist;

import static com.prideza.doulaizu.blacklist.HmdTest.text;
import static com.prideza.doulaizu.blacklist.HmdTest.textsOf;
import static com.prideza.doulaizu.blacklist.HmdTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prideza.doulaizu.StubTestBase;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.blacklist.MingluDetailActivity;
import com.prideza.doulaizu.hmd.blacklist.MingluListActivity;
import com.prideza.doulaizu.hmd.blacklist.ProvinceListActivity;
import com.prideza.doulaizu.model.Minglu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashSet;
import java.util.Set;

public class MingluTest extends StubTestBase {

	/** Job 7: 北京 paged by load-more until 没有更多了; a row's phone and 加入 dial after their confirms. */
	@Test
	public void directoryPagesAndDials() throws Exception {
		MingluListActivity a = Robolectric.setupActivity(MingluListActivity.class);
		ListView lv = a.findViewById(R.id.listview_minglu);
		// The wrapped adapter counts only company rows, so the counts 10 and 12 below exclude
		// header and footer views.
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		waitFor("page 1", () -> rows.getCount() == 10);
		assertEquals("公司：北京顺达汽车租赁有限公司\n地址：朝阳区建国路88号\n电话：010-65000001\n", textsOf(rows.getView(0, null, lv)));
		// A company without an address shows 暂无 in place of it.
		assertTrue(textsOf(rows.getView(6, null, lv)).contains("地址：暂无"));
		loadMore(lv);
		// The second page holds 2 rows, fewer than a full page of 10, bringing the total to 12.
		waitFor("page 2", () -> rows.getCount() == 12);
		loadMore(lv);
		// A third load-more still asks for page 3; its empty reply gives the 没有更多了 toast and adds
		// nothing.
		waitFor("end", () -> "没有更多了".equals(toast()));
		assertEquals(12, rows.getCount());
		assertTrue(server.calls.get(2).endsWith("page=3"));

		// Row 8's item click opens no confirm dialog, while row 1's opens one and then dials its
		// number.
		rows.getView(8, null, lv).findViewById(R.id.minglu_item).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		rows.getView(1, null, lv).findViewById(R.id.minglu_item).performClick();
		assertDials(a, "tel:010-62000002");
		// The title bar's right button confirms, then dials a fixed number.
		a.findViewById(R.id.titlebar_right$tv).performClick();
		assertDials(a, "tel:400-0000-000");
	}

	/** Jobs 7 and 8: the area picker lists the directory's provinces; the one tapped reloads the list (a load-more
	 *  waits for that first page); a province without companies empties it. */
	@Test
	public void pickedProvinceReloadsDirectory() throws Exception {
		MingluListActivity a = Robolectric.setupActivity(MingluListActivity.class);
		ListView lv = a.findViewById(R.id.listview_minglu);
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		waitFor("page 1", () -> rows.getCount() == 10);
		a.findViewById(R.id.text_area_container).performClick();
		// The area picker is started for a result with request code 1.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);

		// Built from the picker's own intent, so it sees the same extras the list sent.
		ProvinceListActivity p = Robolectric.buildActivity(ProvinceListActivity.class, pick.intent).setup().get();
		ListView provinces = p.findViewById(R.id.listview_province);
		waitFor("provinces", () -> provinces.getCount() == 3);
		// The three provinces appear in the order 北京, 上海, 广东.
		assertEquals("北京上海广东", "" + provinces.getItemAtPosition(0) + provinces.getItemAtPosition(1) + provinces.getItemAtPosition(2));
		// Position 1 is 上海, which must finish the picker with RESULT_OK.
		provinces.performItemClick(null, 1, 1);
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		// This load-more comes right after the pick, before 上海's first page arrives; no page=2
		// request may follow.
		loadMore(lv);
		assertEquals("上海", text(a, R.id.text_area));
		waitFor("上海 rows", () -> rows.getCount() == 2);
		assertTrue(textsOf(rows.getView(0, null, lv)).startsWith("公司：上海安行租车有限公司"));
		assertTrue(server.calls.stream().noneMatch(c -> c.endsWith("page=2")));

		// 西藏 has no companies: the list empties and the end toast is shown.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("province", "西藏"));
		waitFor("no rows", () -> "没有更多了".equals(toast()));
		assertEquals(0, rows.getCount());
	}

	/** Job 8 with nav-type addr: 全国 first, then the provinces of the cards. */
	@Test
	public void addressPickerPutsWholeCountryFirst() throws Exception {
		// With nav-type addr the picker lists 全国 first, then the provinces found in the directory
		// cards.
		Intent in = new Intent().putExtra("nav-type", "addr");
		ProvinceListActivity p = Robolectric.buildActivity(ProvinceListActivity.class, in).setup().get();
		// LinkedHashSet keeps 全国 first and drops repeated provinces, so the expected count is the
		// distinct card provinces plus one.
		Set<String> expected = new LinkedHashSet<>();
		expected.add("全国");
		for (int i = 0; i < server.cards.length(); i++)
			expected.add(server.cards.getJSONObject(i).getString("province"));
		ListView provinces = p.findViewById(R.id.listview_province);
		waitFor("provinces", () -> provinces.getCount() == expected.size());
		provinces.performItemClick(null, 0, 0);
		assertEquals("全国", shadowOf(p).getResultIntent().getStringExtra("province"));
		// This mode's province list must come from the addr-nav endpoint.
		assertTrue(server.calls.get(0).startsWith("/interface/addrbook/addr-nav.aspx"));
	}

	/** Job 9: one company's details. */
	@Test
	public void companyDetails() throws Exception {
		Minglu m = new Minglu();
		// Only CID is set; the screen fetches every shown field from the server by that ID.
		m.CID = 15;
		MingluDetailActivity d = Robolectric.buildActivity(MingluDetailActivity.class, new Intent().putExtra("m", m)).setup().get();
		// Waits until the title is longer than its three-character 名称： prefix, meaning the details
		// have loaded.
		waitFor("details", () -> text(d, R.id.text_title).length() > 3);
		assertEquals("名称：深圳顺达汽车租赁有限公司", text(d, R.id.text_title));
		assertEquals("深圳顺达汽车租赁有限公司", text(d, R.id.titlebar_center$tv));
		assertEquals("地址：南山区科技园路1号", text(d, R.id.text_address));
		assertEquals("省份：广东", text(d, R.id.text_province));
		assertEquals("城市：深圳", text(d, R.id.text_city));
		assertEquals("电话：0755-26000015", text(d, R.id.text_contact));
		assertEquals("简介：提供商务租车、自驾租车服务。", text(d, R.id.text_intro));
	}

	private static void loadMore(ListView lv) {
		// The outer adapter's last position is the load-more footer, not a company row.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	/** The confirm dialog's OK opens the dialer with tel. */
	private static void assertDials(Activity a, String tel) throws InterruptedException {
		// Each dial waits for the confirm dialog; only its OK starts the ACTION_DIAL intent with
		// the tel: URI.
		Dialog confirm = waitForDialog();
		confirm.findViewById(R.id.dialog_ok).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(tel, dial.getDataString());
	}
}
