/*
 * Shows a paged list of public address entries for a province chosen in ProvinceListActivity, and
 * opens PersonActivity for a tapped row. The single Page instance holds the province filter, the
 * current page index and the loading flag, and every request path shares it. Page 1 is requested
 * on creation, on resume and after a province change. Later pages come from the list's load-more
 * callback or from scrolling to rest on the last row. requestAddr marks loading; a reply clears
 * the flag. Success shows data a second later, while failure rolls the index back.
 */
package com.prideza.doulaizu.hmd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.adapter.AddrListAdapter;
import com.prideza.doulaizu.hmd.PersonActivity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.blacklist.ProvinceListActivity;
import com.prideza.doulaizu.model.PublicAddr;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.prideza.libs.ui.xlist.XListView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class ContactsFragment extends $BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ViewReader reader;
	private TextView text_tips;
	private TextView text_area;
	private XListView listview_addrlist;
	private AddrListAdapter addrListAdapter;

	private Page page = new Page();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);

		reader = new ViewReader(rootView);
		text_tips = reader.getTextView(R.id.text_tips);
		text_area = reader.getTextView(R.id.text_area);
		reader.setOnclick(this, R.id.text_area_container);

		// Stays blank until a request's outcome selects the failed, empty or list state.
		text_tips.setText("");

		listview_addrlist = (XListView) rootView.findViewById(R.id.listview_addrlist);
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		// The adapter receives the display width in pixels.
		addrListAdapter = new AddrListAdapter(getActivity(), display.getWidth());
		listview_addrlist.setAdapter(addrListAdapter);
		listview_addrlist.setOnItemClickListener(this);

		listview_addrlist.setXListViewListener(listViewListener);
		// Only pull-up loading is enabled, which is why onRefresh is empty.
		listview_addrlist.setPullLoadEnable(true);
		listview_addrlist.setPullRefreshEnable(false);
		listview_addrlist.setOnScrollListener(listenerOnScrollListener);

		requestAddr();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to the screen reloads from the top, because page 1's reply clears the adapter
		// before adding rows.
		page.page_index = 1;
		requestAddr();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_area_container:
			Intent intent = new Intent();
			intent.putExtra("nav-type", "addr");
			intent.setClass(getActivity(), ProvinceListActivity.class);
			// onActivityResult checks only the result code, not this request code.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String province = data.getStringExtra("province");
			text_area.setText(province);
			page.province = province;
			page.page_index = 1;

			// Old rows are removed at once, so the previous province's entries don't show while
			// the new request runs.
			addrListAdapter.getList().clear();
			addrListAdapter.notifyDataSetChanged();

			requestAddr();
		}
	}

	private final XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {

			// Ignores pull-ups while a request is out, so the index is not raised twice.
			if (page.loading)
				return;
			page.page_index++;
			requestAddr();

		}

		@Override
		public void onListEnd() {

		}
	};
	private final AbsListView.OnScrollListener listenerOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// 滚动到底部时加载下一页
				// (not while the page asked for by onLoadMore or an earlier stop has yet to come)
				if (!page.loading && view.getLastVisiblePosition() == view.getCount() - 1) {
					page.page_index++;
					requestAddr();
				}
				break;
			}
		}

	};

	private void requestAddr() {
		// The overlay shows only for the first page; later pages rely on the list footer.
		if (page.page_index == 1) {
			showLoading();
		}
		page.loading = true;

		String api = page.getUrl();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(getActivity(), api, new TextHttpResponseHandler(
				"utf-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				listview_addrlist.stopLoadMore();
				listview_addrlist.stopRefresh();
				page.loading = false;

				// Rows appear one second after the reply, but the footer and the loading flag are
				// cleared immediately.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						showData(json);
					}
				}, 1000);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showShortToast(getActivity(), "请求失败！");
				page.loading = false;
				// Undoes the increment that asked for this page, so the next load-more asks for
				// the same page again. Page 1 stays 1.
				pageDown();
				listview_addrlist.stopLoadMore();
				listview_addrlist.stopRefresh();

				// Rows already shown stay; the tip replaces only an empty list.
				if (addrListAdapter.getList().size() == 0)
					setFailedStatus();
				// The overlay is closed after 1000 ms through the host activity.
				closeLoading(1000);
			}

		});
	}

	private void showData(String json){
		try {
			List<PublicAddr> list = PublicAddr.parse(json);
			// Page 1 replaces the list, even when it is empty. Later pages append to it.
			if (page.page_index == 1) {
				addrListAdapter.getList().clear();
			}
			// An empty page marks the end. If pages 1 to 3 are shown and page 4 comes back empty,
			// the index returns to 3 and the next load-more asks for 4 again.
			if (list.size() == 0) {
				pageDown();
				Utils.showShortToast(getActivity(), "没有更多了");
			} else {
				addrListAdapter.getList().addAll(list);
			}
			addrListAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable replies roll the index back the same way an empty page does.
			pageDown();
		}
		// The state depends on the total row count, so rows from earlier pages keep the list
		// visible.
		if (addrListAdapter.getList().size() > 0) {
			setListStatus();
		} else {
			setEmptyStatus();
		}
		closeLoading();
	}
	private void pageDown() {
		// Keeps the index from going below 1.
		if (page.page_index > 1) {
			page.page_index--;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// List positions are one ahead of adapter indexes here, so position 1 maps to item 0.
		PublicAddr addr = addrListAdapter.getItem(position - 1);

		Intent intent = new Intent(getActivity(), PersonActivity.class);
		// putExtra takes the object only as a Serializable or a Parcelable.
		intent.putExtra("publicaddr", addr);
		startActivity(intent);
	}

	/**
	 * Holds the request parameters; getUrl builds a URL from the current values each time it is
	 * called.
	 */
	class Page {
		String province = "";
		int page_index = 1;
		// True while a page request is out. Both load-more paths wait for its reply, so one pull-up
		// that ends in an idle scroll raises page_index once.
		boolean loading;

		public String getUrl() {
			return Api.publicAddrList(
					page.province.equals("全国")?"":page.province
					, Const.LoginUser.UserId
					, page_index);
		}
	}

	/**
	 * Each status method shows exactly one of the tip and the list.
	 */
	private void setFailedStatus() {
		text_tips.setText("请求失败");
		text_tips.setVisibility(View.VISIBLE);
		listview_addrlist.setVisibility(View.GONE);
	}

	private void setEmptyStatus() {
		text_tips.setText("您还没有收藏任何人");
		text_tips.setVisibility(View.VISIBLE);
		listview_addrlist.setVisibility(View.GONE);
	}

	private void setListStatus() {
		text_tips.setText("列表为空");
		text_tips.setVisibility(View.GONE);
		listview_addrlist.setVisibility(View.VISIBLE);
	}

}
