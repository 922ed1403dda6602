/*
 * Drives the news tab, the news detail screen and the in-app web page under Robolectric against
 * the test server, checking the requests recorded in server.calls and the resulting views, toasts
 * and started intents. newsTab sets Const.Setting from the server's settings before it builds
 * Main2Activity. list reads the per-tab XListView out of NewsFragment by reflection. Replies come
 * in on other threads and are shown later, so settle and waitFor poll a condition while the main
 * looper runs. lay forces a fixed 480x800 layout so that list children exist before rows or the
 * footer are read.
 */
package com.prideza.doulaizu.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.StubTestBase;
import com.prideza.doulaizu.hmd.Main2Activity;
import com.prideza.doulaizu.hmd.NewsDetailActivity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.SplashActivity;
import com.prideza.doulaizu.hmd.WebViewActivity;
import com.prideza.doulaizu.hmd.fragment.NewsFragment;
import com.prideza.doulaizu.model.News;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.libs.ui.xlist.XListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

public class NewsTest extends StubTestBase {

	/** Tab 1: group tabs, rows, paging by load-more and by scrolling to the end, the end, a failure. */
	@Test
	public void browseNewsByGroupWithPaging() throws Exception {
		Main2Activity main = newsTab();
		assertEquals("资讯头条", ((TextView) main.findViewById(R.id.titlebar_center$tv)).getText().toString());
		XListView list = list(main, 0);
		// Besides waiting for the rows, settle moves the looper clock on far enough for the list's
		// 1000 ms display delay to pass.
		settle("page 1", () -> list.getCount() == 22); // header + 20 + footer
		assertTrue(server.calls.contains("/interface/news/news-list.aspx?group=1&page=1&size=20"));
		TextView title = row(list, 1, R.id.text_title);
		assertEquals("汽车租赁行业迎来新一轮增长", title.getText().toString());
		assertEquals("06-30", row(list, 1, R.id.text_date).getText().toString());
		assertEquals("137阅", row(list, 1, R.id.text_display).getText().toString());
		// The icon request carries its path percent-encoded and the size with the multiplication
		// sign as its UTF-8 bytes C3 97, the same encoding encodeKeepsSizeSignAndChinese checks
		// for Utils.encode.
		waitFor("icon", () -> server.calls.contains("/common/file.aspx?path=upload%2Fnews%2F1.png&size=200%C3%97160"));

		// setSelection only places rows once the list has been laid out, so the list is laid out
		// both before and after it. That attaches the footer, so it can be clicked.
		lay(list);
		list.setSelection(list.getCount() - 2); // at the last row
		lay(list);
		footer(list).performClick();
		// A footer click and an idle scroll at the end both ask for more rows, so the check below
		// proves that the two together asked only for page 2 and not for page 3.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the scroll stops there too
		// 29 is the 22 from page 1 plus 7 rows from page 2. After that, scrolling to the end again
		// only shows the end toast and the count stays at 29.
		settle("page 2", () -> list.getCount() == 29);
		assertTrue(server.calls.stream().noneMatch(c -> c.contains("group=1&page=3")));
		lay(list); // takes in the new rows first
		list.setSelection(list.getCount() - 2); // scrolled to the last row
		lay(list);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle("end", () -> "没有更多了".equals(toast()));
		assertEquals(29, list.getCount());

		// the second tab sends its group bit 16 and shows only that group
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.viewgroup);
		tabs.getChildAt(1).performClick();
		XListView list1 = list(main, 1);
		// 8 is the header, 6 rows and the footer.
		settle("tab 2", () -> list1.getCount() == 8);
		assertTrue(server.calls.contains("/interface/news/news-list.aspx?group=16&page=1&size=20"));
		assertEquals(0xff444444, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
		assertEquals(0xff999999, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

		// From here this path's handler returns null, and the request fails, as the toast checked
		// next shows.
		server.on("/interface/news/news-list.aspx", r -> null);
		footer(list1).performClick();
		settle("failure", () -> "请求失败！".equals(toast()));
		footer(list1).performClick(); // the footer is usable again and asks for the same page
		// Two requests for page 2 of group 16 show that the failed page was not counted as loaded,
		// so the retry asks for it again.
		settle("retry", () -> server.calls.stream().filter(c -> c.contains("group=16&page=2")).count() == 2);
		assertEquals(8, list1.getCount());

		// back on the first tab its page 1 comes back unreadable: the cleared list shows no stale rows
		server.on("/interface/news/news-list.aspx", r -> "not json");
		tabs.getChildAt(0).performClick();
		// 2 means only the header and footer are left, so no rows from the earlier page 1 survive
		// the unreadable reply.
		settle("unreadable page 1", () -> list.getCount() == 2);
		lay(list);

		// a load that fails after the user went to the home tab still tells him so
		server.on("/interface/news/news-list.aspx", r -> null);
		// The text will match a toast that was already shown, so the wait compares against the
		// count taken here to see a new one.
		int shown = ShadowToast.shownToastCount();
		footer(list).performClick();
		((ViewGroup) main.findViewById(R.id.tag_container)).getChildAt(0).performClick();
		settle("failure after leaving", () -> ShadowToast.shownToastCount() > shown);
		assertEquals("请求失败！", toast());
	}

	/** Row tap opens the detail: group in the title bar, count label, the article page; praise counts up. */
	@Test
	public void openNewsItemAndPraiseIt() throws Exception {
		Main2Activity main = newsTab();
		XListView list = list(main, 0);
		settle("page 1", () -> list.getCount() == 22);
		// Position 1 is the first news row, because position 0 is the list header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("头条", open.getStringExtra("group"));
		News news = (News) open.getSerializableExtra("news");
		assertEquals(1, news.news_id);

		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		assertEquals("头条", ((TextView) detail.findViewById(R.id.titlebar_left$tv)).getText().toString());
		TextView praised = (TextView) detail.findViewById(R.id.text_praise_times);
		assertEquals("1人点赞", praised.getText().toString());
		String page = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The article loads through news-detail.aspx, with out_link encoded by Utils.encode. get
		// then fetches that same URL to check that the served page carries the item's title.
		assertEquals(server.host() + "/interface/news/news-detail.aspx?src=" + Utils.encode(news.out_link), page);
		assertTrue(get(page).contains("<title>" + news.title + "</title>"));
		waitFor("news.aspx", () -> server.calls.contains("/interface/news/news.aspx?news_id=1"));

		detail.findViewById(R.id.btn_praise).performClick();
		waitFor("praise", () -> "操作成功！".equals(toast()));
		assertEquals("2人点赞", praised.getText().toString());
		// Praising reloads the item from news.aspx a second time. The direct fetch below confirms
		// that the server's count went from 1 to 2.
		waitFor("reload", () -> server.calls.stream().filter(c -> c.contains("news.aspx?news_id=1")).count() == 2);
		assertEquals(2, new JSONObject(get(server.host() + "/interface/news/news.aspx?news_id=1")).getInt("praise_times"));
	}

	/** Share: the WeChat stand-in receives a Moments request with the item's link and text and a thumbnail. */
	@Test
	public void shareNewsToWeChatMoments() throws Exception {
		// lastReq is static, so it is cleared to keep the wait from passing on a request left by
		// an earlier test.
		IWXAPI.lastReq = null;
		// The detail is built from the JSON that the server itself returns for item 3.
		NewsDetailActivity detail = detail(get(server.host() + "/interface/news/news.aspx?news_id=3"));
		detail.findViewById(R.id.btn_share).performClick();
		waitFor("share", () -> IWXAPI.lastReq != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) IWXAPI.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(req.transaction.startsWith("webpage"));
		assertEquals(server.host() + "/news/3.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("摘要：新能源汽车租赁需求上升，详情请点击查看。", req.message.description);
		assertTrue(req.message.thumbData.length > 0);
	}

	/** Links in the article: tel goes to the dialer, others load here as written; praise failures. */
	@Test
	public void detailLinksAndPraiseFailures() throws Exception {
		NewsDetailActivity detail = detail("{\"news_id\":999}"); // an item the server no longer has
		waitFor("reload failure", () -> "请求失败！".equals(toast()));
		WebView web = (WebView) detail.findViewById(R.id.web_view);
		// Even an upper-case TEL scheme goes to the dialer, and the dial intent carries the
		// lower-case "tel:" form.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "TEL://400-0000-000");
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-0000-000", dial.getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.host() + "/News/Page.html?Id=A");
		assertEquals(server.host() + "/News/Page.html?Id=A", shadowOf(web).getLastLoadedUrl());
		uploadPicksFile(detail, web);

		detail.findViewById(R.id.btn_praise).performClick();
		waitFor("no such item", () -> "操作失败！".equals(toast()));
		// After the server stops, the failure toast has the same text as the one before, so the
		// new toast is told apart by the count.
		int shown = ShadowToast.shownToastCount();
		server.stop();
		detail.findViewById(R.id.btn_praise).performClick();
		waitFor("network failure", () -> ShadowToast.shownToastCount() > shown && "操作失败！".equals(toast()));
		// Neither failed praise changed the count, which stays at 0.
		assertEquals("0人点赞", ((TextView) detail.findViewById(R.id.text_praise_times)).getText().toString());
	}

	/** The in-app page from a home banner: loads it, takes the page title, dials tel links, walks back. */
	@Test
	public void webPageFromBannerAndBack() throws Exception {
		Const.Setting = new JSONObject(server.withHost(server.setting.toString()));
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.rent_viewpager)).getChildAt(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		String link = server.withHost(server.setting.getJSONArray("banner").getJSONObject(0).getString("link_url"));
		assertEquals(link, open.getStringExtra("url_page"));

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		WebView web = (WebView) page.findViewById(R.id.web_view);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// The title has 17 characters. The title bar shows the first 15 followed by an ellipsis.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "一二三四五六七八九十甲乙丙丁戊己庚");
		assertEquals("一二三四五六七八九十甲乙丙丁戊…", ((TextView) page.findViewById(R.id.titlebar_center$tv)).getText().toString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:400-0000-000");
		assertEquals("tel:400-0000-000", shadowOf(page).getNextStartedActivity().getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.host() + "/News/B.html");
		assertEquals(server.host() + "/News/B.html", shadowOf(web).getLastLoadedUrl());
		uploadPicksFile(page, web);
		// The shadow WebView only has a back stack if one is pushed by hand. With two entries, the
		// first back goes to the banner page and the second finishes the activity.
		shadowOf(web).pushEntryToHistory(link); // the history the WebView keeps of the two pages
		shadowOf(web).pushEntryToHistory(server.host() + "/News/B.html");
		page.onBackPressed();
		assertEquals(link, web.getOriginalUrl()); // back on the banner page
		assertTrue(!page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
		// Finishing here starts nothing, because the running tab host is left to show.
		assertEquals(null, shadowOf(page).getNextStartedActivity()); // the tab host is still there

		// opened from a notification with no tab host: leaving goes to the splash; no page: it closes
		Main2Activity.IsRunning = false;
		WebViewActivity pushed = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url_page", link)).setup().get();
		pushed.findViewById(R.id.titlebar_left$btn).performClick();
		assertEquals(SplashActivity.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pushed.isFinishing());
		// With no url_page extra, the activity finishes as soon as it is set up.
		assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());
	}

	// ---- helpers ----

	private Main2Activity newsTab() throws Exception {
		Const.Setting = new JSONObject(server.withHost(server.setting.toString()));
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tag_container)).getChildAt(1).performClick();
		// The tab tap goes through a fragment transaction, which needs the looper to run before
		// the list exists.
		idleFor(300);
		return main;
	}

	private NewsDetailActivity detail(String json) throws Exception {
		// The group extra is fixed, and it is what the detail shows in its title bar.
		Intent i = new Intent().putExtra("news", News.parse(new JSONObject(json))).putExtra("group", "头条");
		i.setClassName("com.prideza.doulaizu.hmd", NewsDetailActivity.class.getName());
		return Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
	}

	private static XListView list(Main2Activity main, int tab) throws Exception {
		// newsList is a private array in NewsFragment holding one XListView per group tab, and tab
		// is used as its index.
		java.lang.reflect.Field f = NewsFragment.class.getDeclaredField("newsList");
		f.setAccessible(true);
		NewsFragment news = (NewsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		return ((XListView[]) f.get(news))[tab];
	}

	private static void lay(View v) {
		// forceLayout keeps measure from skipping work when the spec is unchanged, so rows that
		// were just added get views.
		v.forceLayout();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	private static TextView row(XListView list, int position, int id) {
		lay(list);
		// getChildAt counts from the first visible row, so the adapter position is turned into a
		// child index.
		return (TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	private static View footer(XListView list) {
		// The footer id finds the inner content view. Its parent is the footer view that takes
		// clicks.
		return (View) list.findViewById(com.prideza.libs.ui.R.id.xlistview_footer_content).getParent();
	}

	/** Runs the main looper with its clock moving on (the list shows a reply 1000 ms after it came). */
	private static void settle(String what, BooleanSupplier cond) throws InterruptedException {
		// Polls for up to 10 s of real time, sleeping 20 ms between rounds. Each round moves the
		// looper clock on by 100 ms, so delayed posts such as the 1000 ms display delay run within
		// about ten rounds.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idleFor(100);
			if (cond.getAsBoolean())
				return;
		}
		fail("timed out waiting for " + what);
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter makes the whole body a single token. An empty body makes next
			// throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}
}
