/*
 * Shows two paged lists of demands, one per tab (need and provide), loaded from the server 20 at a
 * time with pull-to-refresh and load-more. The "model" extra chooses between all users' demands
 * and only the logged-in user's, and only the all-users mode shows the publish text. Each tab's
 * page counter lives in PageNeed or PageProvide: onLoadMore raises it before request(), onRefresh
 * resets it to 1, and pageDown takes the raise back when a page fails or comes back empty.
 * request() reads currentTab, while the response handler works on the tab and page captured when
 * the request was sent. Tapping an item opens a CardDialog for its author.
 */
package com.prideza.doulaizu.hmd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.AppDialog;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.adapter.DemandListAdapter;
import com.prideza.doulaizu.model.BusinessCard;
import com.prideza.doulaizu.model.Demand;
import com.prideza.doulaizu.model.UserInfo;
import com.prideza.doulaizu.utils.ConfirmDialog;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.prideza.doulaizu.widget.CardDialog;
import com.prideza.libs.network.Network;
import com.prideza.libs.ui.xlist.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求助列表
 */
public class DemandListActivity extends $BaseActivity{
	private ActionBarController.BaseActionBar actionBarController;
	
	/**
	 * One 1-based page counter per tab, so each tab keeps its own paging position.
	 */
	private PageProvide pageProvide= new PageProvide();
	private PageNeed pageNeed = new PageNeed();
	
	// 模式：用户所有信息/用户自身的信息
	private int model = ALL;
	public static final int USER = 0;// 自己
	public static final int ALL = 1;
	
	/**
	 * onLoadMore, onRefresh, request() and item clicks all act on the tab named here, not on the
	 * list that raised the event.
	 */
	private int currentTab = Tab.Tab_NEED;
	
	/** 提请服务 */
	private XListView listview_demandlist_need;
	/** 可以提供服务 */
	private XListView listview_demandlist_provide;
	
	private DemandListAdapter demandListAdapter_need;
	private DemandListAdapter demandListAdapter_provide;
	private Tab tab;
	private TextView text_empty;
	
	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demandlist);
		Const.requestHaveCard(this);

		// 头顶bar
		actionBarController = new ActionBarController.ActionBarThree(this);
		actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV | ActionBarController.ActionBarThree.RIGHT$TV);
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "");
		actionBarController.setOnclickListener(ActionBarController.ActionBarThree.RIGHT$TV, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishing needs a business card. Request code 1 makes onActivityResult reload
				// the tab when CreateDemandActivity returns, and "index" tells it which tab is
				// open. Without a card, OK in the dialog opens BusinessCardActivity instead.
				if(Const.haveCard){
					Intent intent = new Intent(DemandListActivity.this, CreateDemandActivity.class);
					intent.putExtra("index", currentTab);
					startActivityForResult(intent, 1);
				}else{
					AppDialog.showConfirmDialog(DemandListActivity.this, "操作之前需要创建用户名片，是否创建？", new ConfirmDialog.ActionListener(){
						@Override
						public void onAction(int position,
								ConfirmDialog dialog, Object obj) {
							if(position==ConfirmDialog.ACTION_OK){
								Intent intent = new Intent(DemandListActivity.this, BusinessCardActivity.class);
								startActivity(intent);	
							}
						}});
				}
			}
		});
		
		// In USER mode the right text is set blank, so the publish text is not shown.
		model = getIntent().getIntExtra("model", ALL);
		if (model == ALL) {
			actionBarController.setTextSource(ActionBarController.ActionBarThree.RIGHT$TV, "发布");
		}else{
			actionBarController.setTextSource(ActionBarController.ActionBarThree.RIGHT$TV, "");
		}
		
		ViewReader reader = new ViewReader(this);
		text_empty = reader.getTextView(R.id.text_empty);
		// The empty/error text doubles as a retry button, which reloads the tab from page 1.
		text_empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listViewListener.onRefresh();
			}
		});
		
		tab = new Tab(reader.getViewGroup(R.id.tab));
		tab.setCallBack(new Tab.TabCallback() {
			@Override
			public void onclick(int index) {
				currentTab = index;
				// The tab is reloaded from page 1, so pages it loaded before are not appended twice.
				listViewListener.onRefresh();
				if(index == Tab.Tab_PROVIDE){
					listview_demandlist_provide.setVisibility(View.VISIBLE);
					listview_demandlist_need.setVisibility(View.GONE);
				}else if(index == Tab.Tab_NEED){
					listview_demandlist_provide.setVisibility(View.GONE);
					listview_demandlist_need.setVisibility(View.VISIBLE);
				}
			}
		});
		// Starts on the need tab, matching the default of currentTab.
		tab.setSelected(Tab.Tab_NEED);
		
		listview_demandlist_need = (XListView) reader.getView(R.id.listview_demandlist_need);
		listview_demandlist_provide = (XListView) reader.getView(R.id.listview_demandlist_provide);
		demandListAdapter_need = new DemandListAdapter(this);
		demandListAdapter_provide = new DemandListAdapter(this);
		
		listview_demandlist_need.setAdapter(demandListAdapter_need);
		listview_demandlist_provide.setAdapter(demandListAdapter_provide);
		
		// Both lists share one listener, and it acts on currentTab; only the visible list can be
		// pulled, so the two agree.
		listview_demandlist_need.setPullLoadEnable(true);
		listview_demandlist_provide.setPullLoadEnable(true);
		listview_demandlist_need.setPullRefreshEnable(true);
		listview_demandlist_provide.setPullRefreshEnable(true);
		
		listview_demandlist_need.setOnItemClickListener(onItemClickListener);
		listview_demandlist_provide.setOnItemClickListener(onItemClickListener);
		listview_demandlist_need.setXListViewListener(listViewListener);
		listview_demandlist_provide.setXListViewListener(listViewListener);
		listview_demandlist_need.setBorderBackgroundColor(R.color.app_listsplite);
		listview_demandlist_provide.setBorderBackgroundColor(R.color.app_listsplite);
		
		// First load: need tab, page 1, which also shows the loading dialog.
		request();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reload from page 1 happens for any result code, including a cancel.
		if (requestCode == 1) {
			listViewListener.onRefresh();
		}
	}
	private void showError(String content) {
		text_empty.setText(content);
		text_empty.setVisibility(View.VISIBLE);
	}
	private void hideError() {
		text_empty.setVisibility(View.GONE);
	}
	private void request() {
		// With no connection, every indicator is stopped and pageDown undoes a load-more raise,
		// e.g. need page 3 goes back to 2, so the next try asks for the same page.
		if (!Network.isConnected(this)) {
			showError("网络已经断开");
			Utils.showShortToast(this, "网络连接失败！");
			listview_demandlist_need.stopRefresh();
			listview_demandlist_provide.stopRefresh();
			listview_demandlist_need.stopLoadMore();
			listview_demandlist_provide.stopLoadMore();
			pageDown(currentTab);
		} else {
			if (currentTab == Tab.Tab_NEED) {
				requst(Tab.Tab_NEED, model, pageNeed.page, pageNeed.size);
			} else {
				requst(Tab.Tab_PROVIDE, model, pageProvide.page, pageProvide.size);
			}
		}
	}
	/**
	 * 请求服务列表
	 * @param: @param type 类型：0提供服务，1请求服务
	 * @param: @param model 模式：用户所有信息/用户自身的信息
	 * @param: @param page 页码
	 * @param: @param size 每页容量
	 * @return: void
	 */
	private void requst(int type,int model,int page,int size){
		// Only a first-page load shows the loading dialog; later pages rely on the list's own
		// load-more indicator.
		if(page==1){
			super.showDialogLoading();
		}
		String api;
		// The mode picks the endpoint; in USER mode the logged-in user's id is passed along with
		// type, page and size.
		if(model == ALL){
			api = Api.getDemandList(type, page, size);
		}else{
			api = Api.getUserDemandList(Const.LoginUser.UserId, type, page, size);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, api,
				new TextHttpResponseHandler("utf-8") {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Both lists have their refresh and load-more indicators stopped.
						listview_demandlist_need.stopRefresh();
						listview_demandlist_provide.stopRefresh();
						listview_demandlist_need.stopLoadMore();
						listview_demandlist_provide.stopLoadMore();
						
						Utils.showShortToast(DemandListActivity.this, "请求失败！");
						// pageDown uses the request's own type, so a failed load-more on one tab
						// does not move the other tab's counter.
						pageDown(type);
						
						DemandListActivity.super.closeDialogLoading();
					}

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Indicators and dialog are stopped before parsing, so the JSON error path
						// below does not need to stop them again.
						DemandListActivity.super.closeDialogLoading();
						listview_demandlist_need.stopRefresh();
						listview_demandlist_provide.stopRefresh();
						listview_demandlist_need.stopLoadMore();
						listview_demandlist_provide.stopLoadMore();
						
						try {
							JSONObject json = new JSONObject(
									responseString);
							JSONArray jlist = json.getJSONArray("list");
							
							DemandListAdapter adapter;
							// The target list and page are those the request was sent for, even if
							// the user switched tabs since.
							if (type == Tab.Tab_NEED) {
								adapter = demandListAdapter_need;
								// Page 1 clears the list first, so a refresh replaces the earlier
								// items while later pages append.
								if(page == 1){
									adapter.getList().clear();
								}
								
								// Sets the refresh time as e.g. "14:07", overwriting the "14点07分"
								// form that onRefresh set when the pull began.
								SimpleDateFormat f = new SimpleDateFormat("HH:mm");
								listview_demandlist_need.setRefreshTime(f.format(new Date()));
							}else{
								adapter = demandListAdapter_provide;
								if(page == 1){
									adapter.getList().clear();
								}
								SimpleDateFormat f = new SimpleDateFormat("HH:mm");
								listview_demandlist_provide.setRefreshTime(f.format(new Date()));
							}
							
							for (int i = 0; i < jlist.length(); i++) {
								JSONObject obj = jlist.getJSONObject(i);
								// Entries that Demand.parse returns as null are skipped; user and
								// card come from the entry's "user" and "card" objects, and
								// optJSONObject gives null where either is missing.
								Demand item = Demand.parse(obj);
								if (item != null) {
									item.UserInfo = UserInfo.parse(obj.optJSONObject("user"));
									item.BusinessCard = BusinessCard.parse(obj.optJSONObject("card"));
									adapter.getList().add(item);
								}
							}
							
							// An empty later page ends the list: its raise is taken back.
							if (jlist.length() == 0) {
								pageDown(type);
							}
							// Emptiness is checked on the shown tab's merged list. An empty later
							// page still shows the error only if nothing was loaded before.
							if ((currentTab == Tab.Tab_NEED ? demandListAdapter_need : demandListAdapter_provide).getList().size() == 0) {
								showError("列表为空");
							}else{
								hideError();
							}
							// Called after the list is changed, so the view redraws with the
							// cleared or appended items.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showShortToast(DemandListActivity.this, "请求失败！");
							pageDown(type);
						}
					}
				});
	}
	/**
	 * Takes back the raise of a load-more whose page did not come. The page never drops below 1.
	 */
	private void pageDown(int type) {
		// The page is never lowered below 1, so a failed first page stays on page 1.
		if (type == Tab.Tab_NEED && pageNeed.page > 1) {
			pageNeed.page--;
		} else if (type == Tab.Tab_PROVIDE && pageProvide.page > 1) {
			pageProvide.page--;
		}
	}
	private final XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
		@Override
		public void onLoadMore() {
			if(currentTab == Tab.Tab_NEED){
				pageNeed.page++;
			}else{
				pageProvide.page ++;
			}
			request();
		}
		@Override
		@SuppressLint("SimpleDateFormat")
		public void onRefresh() {
			// The refresh label uses the form "14点07分"; a successful reply later replaces it with
			// the "HH:mm" form.
			SimpleDateFormat f = new SimpleDateFormat("HH点mm分");
			if(currentTab == Tab.Tab_NEED){
				listview_demandlist_need.setRefreshTime(f.format(new Date()));
				pageNeed.page = 1;
			}else{
				pageProvide.page = 1;
				listview_demandlist_provide.setRefreshTime(f.format(new Date()));
			}
			request();
		}

		@Override
		public void onListEnd() {
		}
	};
	/**
	 * 求助-提供
	 * 
	 */
	public class PageProvide {
		/**
		 * size is the number of items asked for per page; page starts at 1.
		 */
		public int page = 1, size = 20;
	}

	/**
	 * 求助-提请
	 * 
	 */
	public class PageNeed {
		public int page = 1, size = 20;
	}
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Demand temp = null;
			if(currentTab == Tab.Tab_NEED){
				// The adapter is indexed at position minus one, so list position 1 maps to the
				// first demand.
				temp = demandListAdapter_need.getItem(position-1);
			}else{
				temp = demandListAdapter_provide.getItem(position-1);
			}
				// A null item opens nothing; otherwise the dialog is built with the author's user
				// id.
				if (temp != null) {
					new CardDialog(DemandListActivity.this, temp.UserInfo.UserId);
				}
		}
	};
}
