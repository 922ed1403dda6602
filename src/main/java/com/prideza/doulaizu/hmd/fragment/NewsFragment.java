/*
 * Shows five news categories as pages of a ViewPager, with a row of NewsTitleTextView tabs above
 * them and one XListView per page fed by its own NewsListAdapter. Selecting a page, by swiping or
 * by tapping its tab, goes through onPageSelected to setCurrentTab, which restyles the tabs and
 * calls reqNews. Reaching the end of a list goes through onLoadMore, which bumps the page number
 * and also calls reqNews. One shared Page object holds the current tab and page number and builds
 * the request URL. showData fills the list a second after each response, replacing it for page 1
 * and appending for later pages; pageDown undoes a page bump when a load fails or returns nothing.
 */
package com.prideza.doulaizu.hmd.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.adapter.NewsListAdapter;
import com.prideza.doulaizu.adapter.NewsViewPagerAdapter;
import com.prideza.doulaizu.hmd.NewsDetailActivity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.News;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.widget.NewsTitleTextView;
import com.prideza.libs.ui.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends $BaseFragment implements
		ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private ViewGroup tabgroup;
	private NewsViewPagerAdapter mAdapter;
	/**
	 * Single paging state shared by all tabs: only the selected tab's page number is tracked, and
	 * it restarts at 1 when the tab changes.
	 */
	private Page page = new Page();

	/**
	 * Indexed by tab position; addViewPagerView fills these three arrays together, one entry per
	 * tab.
	 */
	private NewsListAdapter[] newsAdapterList = new NewsListAdapter[5];
	private XListView[] newsList = new XListView[5];
	public NewsTitleTextView[] newsTitleList = new NewsTitleTextView[5];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, container,
				false);

		mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		tabgroup = (ViewGroup) rootView.findViewById(R.id.viewgroup);
		// Pages and listeners must exist before setCurrentTab, which reads the newsTitleList and
		// newsAdapterList entries.
		addViewPagerView();
		// Selects the first tab and sends the first request; page.tab_index already equals 0, so
		// page_index stays at its initial 1.
		setCurrentTab(0);
		return rootView;
	}

	// 添加pageView
	private void addViewPagerView() {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		ArrayList<View> arrayList = new ArrayList<View>();
		// 每个导航标签对应一页新闻列表
		for (int i = 0; i < tabgroup.getChildCount(); i++) {
			// Final copy of i, so each listener below keeps the tab it was made for.
			final int index = i;
			final View pageView = inflater
					.inflate(R.layout.page_news, null);
			arrayList.add(pageView);

			newsList[index] = (XListView) pageView.findViewById(R.id.news_list);
			newsAdapterList[index] = new NewsListAdapter(getActivity());
			newsList[index].setAdapter(newsAdapterList[index]);
			newsList[index].setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Subtracts one because the list's positions run one ahead of the adapter's
					// entries.
					News news = newsAdapterList[index].getList().get(
							position - 1);
					// The tab's label text is passed on as the news group name.
					String group = ((TextView) tabgroup.getChildAt(index)).getText().toString();
					Intent intent = new Intent();
					intent.putExtra("news", news);
					intent.putExtra("group", group);
					intent.setClass(NewsFragment.this.getActivity(),
							NewsDetailActivity.class);
					NewsFragment.this.getActivity().startActivity(intent);

				}
			});
			// 设置xlist
			newsList[index].setXListViewListener(listViewListener);
			newsList[index].setPullLoadEnable(true);
			// Only load-more is on; pull-to-refresh is off, matching the empty onRefresh below.
			newsList[index].setPullRefreshEnable(false);
			newsList[index].setOnScrollListener(listenerOnScrollListener);
			newsTitleList[index] = (NewsTitleTextView) tabgroup.getChildAt(index);
			newsTitleList[index].setColor(Color.parseColor("#999999"),
					Color.parseColor("#444444"));
			newsTitleList[index].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a tab only moves the pager; the request follows from onPageSelected,
					// so tapping the tab already shown sends nothing.
					mViewPager.setCurrentItem(index, true);
				}
			});
		}

		// View集合初始化好后 调用PagerAdapter 显示
		mAdapter = new NewsViewPagerAdapter(getActivity(), arrayList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	// 导航切换
	private void setCurrentTab(int current) {
		for (int index = 0; index < newsTitleList.length; index++) {
			if (current == index) {
				newsTitleList[index].setSelect();
			} else {
				newsTitleList[index].setNormal();
			}
		}
		// Selecting the same tab again keeps page_index and reloads that page; switching tabs
		// resets it, e.g. going from tab 0 on page 3 to tab 2 requests page 1.
		if (page.tab_index != current) {
			page.tab_index = current;
			page.page_index = 1;
		}
		reqNews();
	}

	private void reqNews() {
		// Copied now so the callbacks act on the tab and page that made the request, even if the
		// user switches tabs before it returns.
		final int tab_index = page.tab_index;
		final int page_index = page.page_index;
		// The loading view appears only for a first load into an empty list; later pages show none
		// here.
		if (page_index==1&& newsAdapterList[tab_index].getList().size() == 0) {
			showLoading();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = page.api();
		client.get(getActivity(), url, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The views' context still holds the activity if the user has left this tab.
				Utils.showShortToast(tabgroup.getContext(), "请求失败！");
				newsList[tab_index].stopLoadMore();
				newsList[tab_index].stopRefresh();
				// Undoes the page bump from onLoadMore, so the next attempt asks for the same page
				// again.
				pageDown();
				closeLoading(1000);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String json) {
				
				newsList[tab_index].stopLoadMore();
				newsList[tab_index].stopRefresh();
				// The list's load state is stopped at once, but the data is shown one second
				// later.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showData(json, tab_index, page_index);
					}
				}, 1000);
			}

		});
	}

	private void showData(String json, int tab_index, int page_index) {
		NewsListAdapter adapter = newsAdapterList[tab_index];
		List<News> newsList = adapter.getList();

		// Page 1 replaces the tab's list; later pages append to it.
		if (page_index == 1) {
			newsList.clear();
		}
		try {
			// optJSONArray returns null for a missing "list" key, so the length call below throws
			// and the catch handles it.
			JSONArray array = new JSONObject(json).optJSONArray("list");
			// An empty page marks the end: the page number steps back, so the next load-more asks
			// for the same page.
			if (array.length() == 0) {
				pageDown();
				Utils.showShortToast(tabgroup.getContext(), "没有更多了");
			}
			for (int i = 0; i < array.length(); i++) {
				newsList.add(News.parse(array.getJSONObject(i)));
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			pageDown();
			// Page 1 has already cleared the list.
			adapter.notifyDataSetChanged();
		}
		closeLoading();
	}

	private void pageDown() {
		// Never goes below 1: a failure on page 3 leaves page 2, while page 1 stays 1.
		if (page.page_index > 1) {
			page.page_index--;
		}
	}

	private final XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			// Advances before the request; a failure or an empty response rolls it back through
			// pageDown.
			page.page_index++;
			reqNews();
		}

		@Override
		public void onListEnd() {

		}
	};

	private final AbsListView.OnScrollListener listenerOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Stopping the scroll on the last row also loads the next page. It goes through
				// the list's load-more, which runs onLoadMore only while no load is under way.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					((XListView) view).startLoadMore();
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentTab(position);
	}

	class Page {
		public int tab_index = 0;
		public int page_index = 1;
		public int page_size = 20;

		/**
		 * Maps the tab position to a group number and sends it as a one-bit mask: tab 1 gives
		 * group 4, so 1<<4 = 16, while tab 0 sends 1. An index outside 0 to 4 falls back to group
		 * 0.
		 */
		public String api() {
			int group = 0;
			switch (tab_index) {
			case 0:
				group = 0;
				break;
			case 1:
				group = 4;
				break;
			case 2:
				group = 2;
				break;
			case 3:
				group = 3;
				break;
			case 4:
				group = 1;
				break;
			}

			return Api.newsList((1<<group), page_index, page_size);
		}
	}
}
