/*
 * Lists directory entries for one province, page by page, in an XListView. A shared Page object
 * holds the province, the current page number and a loading flag. request reads it to build the
 * URL, while load-more, the idle-scroll check and the province result each change it before
 * calling request. Tapping the area opens ProvinceListActivity for a result, and the chosen
 * province restarts paging at page 1. The right action-bar text offers a dial prompt for joining.
 */
package com.prideza.doulaizu.hmd.blacklist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.AppDialog;
import com.prideza.doulaizu.adapter.MingluListAdatper;
import com.prideza.doulaizu.hmd.ActionBarController;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.Minglu;
import com.prideza.doulaizu.utils.ConfirmDialog;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.prideza.libs.ui.xlist.XListView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 企业名录
 */
public class MingluListActivity extends Activity implements View.OnClickListener {
	private ViewReader reader;
	private ActionBarController.BaseActionBar actionBarController;
	private XListView listview_minglu_list;// mingluList
	private TextView text_area;// 地区
	private View text_area_container;
	private MingluListAdatper mingluListAdatper;
	/**
	 * Starts at page 1 of the default province, which the first request in onCreate loads.
	 */
	private Page page = new Page();// 初始化分页 地区和页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minglulist);
		reader = new ViewReader(this);
		getView();
		setEvent();
		// 设置actionbar
		actionBarController = new ActionBarController.ActionBarThree(this);
		actionBarController.showBarType(
				ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV | ActionBarController.ActionBarThree.RIGHT$TV);
		actionBarController.setTextSource(ActionBarController.ActionBarThree.RIGHT$TV, "加入");
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "企业名录");
		actionBarController.setOnclickListener(ActionBarController.ActionBarThree.RIGHT$TV, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the OK action acts: ACTION_DIAL opens the dialer with the number filled in
				// but does not place the call.
				AppDialog.showConfirmDialog(MingluListActivity.this, "请拔打客服电话 400-0000-000 申请加入", new ConfirmDialog.ActionListener() {

					@Override
					public void onAction(int action, ConfirmDialog dialog, Object extra) {
						if (action == ConfirmDialog.ACTION_OK) {
							Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-0000-000"));
							in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(in);
						}
					}
				});
			}
		});
		mingluListAdatper = new MingluListAdatper(this);
		listview_minglu_list.setAdapter(mingluListAdatper);
		listview_minglu_list.setXListViewListener(listViewListener);
		// Both onLoadMore and the idle-scroll check below raise page_index and send a request, so
		// either trigger asks for the next page, unless a request is still out.
		listview_minglu_list.setPullLoadEnable(true);
		listview_minglu_list.setPullRefreshEnable(false);//不支持下拉刷新
		listview_minglu_list.setOnScrollListener(listenerOnScrollListener);
		// 点击事件
		listview_minglu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// 加载数据
		request();

	}

	/**
	 * 获得控件
	 */
	private void getView() {
		listview_minglu_list = (XListView) reader.getListView(R.id.listview_minglu);
		text_area = reader.getTextView(R.id.text_area);
		text_area_container = reader.getView(R.id.text_area_container);
	}

	/**
	 * 设置事件监听器
	 */
	private void setEvent() {
		text_area_container.setOnClickListener(this);
	}

	/**
	 * xlistview的监听器
	 */
	private final XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			// Skipping while a request is out keeps page_index from being raised twice for one
			// page.
			if (page.loading) return;
			page.page_index++;
			request();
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
				// Fires only when scrolling stops with the final row showing. For example, with 20
				// rows the last visible position must be 19.
				if (!page.loading && view.getLastVisiblePosition() == (view.getCount() - 1)) {
					page.page_index++;
					request();// request
				}
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * 发送request 加载更多
	 */
	private void request() {
		String api = Api.mingluList(page.page_index, page.province);
		// The flag is raised before sending and cleared in both callbacks; the two load-more
		// triggers check it.
		page.loading = true;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, api, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showShortToast(MingluListActivity.this, "请求失败！");
				page.loading = false;
				// Undoing the trigger's increment keeps page_index at the last page that loaded,
				// so the next attempt asks for the same page again.
				page.page_index--;
				listview_minglu_list.stopLoadMore();
				listview_minglu_list.stopRefresh();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				listview_minglu_list.stopLoadMore();
				listview_minglu_list.stopRefresh();
				page.loading = false;
				try {
					List<Minglu> list = Minglu.parse(response);
					// An empty page marks the end and page_index goes back by one. For example,
					// after page 3 loads, a request for page 4 that returns nothing leaves it at
					// 3, and the next trigger asks for 4 again.
					if (list.size() == 0) {
						page.page_index--;
						Utils.showShortToast(MingluListActivity.this, "没有更多了");
						return;
					} else {
						// Page 1 replaces the rows instead of appending to them.
						if (page.page_index == 1) {
							mingluListAdatper.getList().clear();
						}
						mingluListAdatper.getList().addAll(list);
						mingluListAdatper.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed body also rolls the page back, but shows no message.
					page.page_index--;
				}
			}
		});
	}

	/**
	 * 处理按钮事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_area_container:// 点击地址选择
			Intent intent = new Intent();
			intent.setClass(MingluListActivity.this, ProvinceListActivity.class);// 地区选择
			// onActivityResult checks only the result code, not this request code.
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * 省份选择返回的操作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Leaving the province list without choosing yields RESULT_CANCELED, so province and rows
		// stay as they were.
		if (resultCode == RESULT_OK) {
			// 获得地址
			String province = data.getStringExtra("province");
			text_area.setText(province);
			page.province = province;
			// Back to page 1 of the new province. The previous province's rows go now, so a first
			// page that comes back empty leaves none on screen.
			page.page_index = 1;// 重置为1
			mingluListAdatper.getList().clear();
			mingluListAdatper.notifyDataSetChanged();
			request();
		}
	}

	class Page {
		/**
		 * Used as the province parameter until the user picks another.
		 */
		String province = "北京";// 默认北京
		int page_index = 1;
		/** True while a request is out; no load-more is sent until it returns. */
		boolean loading;
	}
}
