/*
 * Shows a paged list of PublicAddr entries for a chosen province, fetched from Api.publicAddrList
 * with the logged-in user's id. Page holds the province, the page number and an in-flight flag.
 * onCreate, onResume, a province returned from ProvinceListActivity, pull-up load-more and an idle
 * scroll at the list end all call requestAddr. Its callbacks step page_index back through pageDown
 * when a page fails or comes back empty, then switch between the list and a tip text. Tapping a
 * row opens PersonActivity with that entry.
 */
package com.prideza.doulaizu.hmd;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.adapter.AddrListAdapter;
import com.prideza.doulaizu.hmd.blacklist.ProvinceListActivity;
import com.prideza.doulaizu.model.PublicAddr;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.prideza.libs.ui.xlist.XListView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 通讯录列表
 *
 */
public class AddrListActivity extends $BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private ViewReader reader;
	private TextView text_tips, text_area;
	private XListView listview_addrlist;
	private AddrListAdapter addrListAdapter;
	private Page page = new Page();
	private ActionBarController.BaseActionBar actionBarController;
	
	/**
	 * 数据分页
	 */
	class Page
	{
		/**
		 * An empty province and 全国 both send an empty province to the API.
		 */
		String province = "";
		/**
		 * Counts from 1. Page 1 shows the dialog and replaces the rows.
		 */
		int page_index = 1;
		// True while a page request is out. Both load-more paths wait for its reply, so one pull-up
		// that ends in an idle scroll raises page_index once.
		boolean loading;
		
		public String getUrl()
		{
			return Api.publicAddrList(page.province.equals("全国") ? "" : page.province,
					Const.LoginUser.UserId, page_index);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_addrlist);
		reader = new ViewReader(this);
		
		actionBarController = new ActionBarController.ActionBarThree(this);
		// Only the back button and title are shown, so RIGHT$TV stays hidden while the listener
		// set below is attached to it.
		actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV)
				.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "BOSS通讯录");
		actionBarController.setOnclickListener(ActionBarController.ActionBarThree.RIGHT$TV, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Utils.showShortToast(AddrListActivity.this, "查找");
				
			}
		});
		
		text_tips = reader.getTextView(R.id.text_tips);
		text_area = reader.getTextView(R.id.text_area);
		reader.setOnclick(this, R.id.text_area_container);
		text_tips.setText("");
		
		listview_addrlist = (XListView) findViewById(R.id.listview_addrlist);
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The adapter gets the display width in pixels.
		addrListAdapter = new AddrListAdapter(this, display.getWidth());
		listview_addrlist.setAdapter(addrListAdapter);
		listview_addrlist.setOnItemClickListener(this);
		listview_addrlist.setXListViewListener(listViewListener);
		listview_addrlist.setPullLoadEnable(true);
		// Only pull-up loading is on, and onRefresh below does nothing.
		listview_addrlist.setPullRefreshEnable(false);
		listview_addrlist.setOnScrollListener(listenerOnScrollListener);
		requestAddr();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Each return to this screen resets to page 1 and reloads, which replaces rows loaded from
		// later pages.
		page.page_index = 1;
		requestAddr();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.text_area_container :
				Intent intent = new Intent();
				intent.putExtra("nav-type", "addr");
				intent.setClass(this, ProvinceListActivity.class);
				// The picker's answer comes back in onActivityResult with request code 1.
				startActivityForResult(intent, 1);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is handled, for any request code. The returned Intent must carry a
		// province extra.
		if (resultCode == RESULT_OK)
		{
			String province = data.getStringExtra("province");
			text_area.setText(province);
			page.province = province;
			page.page_index = 1;
			requestAddr();
		}
	}
	
	private void requestAddr()
	{
		// The popup appears only for the first page; later pages rely on the list's own load-more
		// footer.
		if (page.page_index == 1)
			super.showDialogLoading();
		page.loading = true;
		String api = page.getUrl();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, api, new TextHttpResponseHandler("utf-8")
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable)
			{
				Utils.showShortToast(AddrListActivity.this, "请求失败！");
				page.loading = false;
				// Stepping back makes the next load-more ask for the same page again. A failed
				// page 3 leaves page_index at 2, and the next pull asks for 3 again.
				pageDown();
				listview_addrlist.stopLoadMore();
				listview_addrlist.stopRefresh();
				// Rows already shown stay; the tip replaces only an empty list.
				if (addrListAdapter.getList().size() == 0)
					setFailedStatus();
				AddrListActivity.super.closeDialogLoading();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				listview_addrlist.stopLoadMore();
				listview_addrlist.stopRefresh();
				// The popup is closed on every reply, including later pages where it was never
				// shown.
				AddrListActivity.super.closeDialogLoading();
				page.loading = false;
				try
				{
					List<PublicAddr> list = PublicAddr.parse(responseString);
					// Page 1 replaces the rows, even when it is empty, and later pages append to them.
					if (page.page_index == 1)
						addrListAdapter.getList().clear();
					// An empty later page steps back, so page 4 empty leaves page_index at 3. An
					// empty page 1 stays at 1 but still shows the toast.
					if (list.size() == 0)
					{
						pageDown();
						Utils.showShortToast(AddrListActivity.this, "没有更多了");
					} else
					{
						addrListAdapter.getList().addAll(list);
					}
					addrListAdapter.notifyDataSetChanged();
				} catch (JSONException e)
				{
					e.printStackTrace();
					// Parsing fails before the clear, so the rows already shown stay while the
					// page number steps back.
					pageDown();
				}
				// The view switch uses the final row count, so an empty first page ends on the
				// empty tip and any rows show the list.
				if (addrListAdapter.getList().size() > 0)
					setListStatus();
				else
					setEmptyStatus();
			}
		});
	}
	
	private void pageDown()
	{
		// Keeps page_index at 1 or above.
		if (page.page_index > 1)
			page.page_index--;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Subtracts one from the list position to get the adapter index, treating position 0 as a
		// row outside the adapter.
		PublicAddr addr = addrListAdapter.getItem(position - 1);
		Intent intent = new Intent(this, PersonActivity.class);
		intent.putExtra("publicaddr", addr);
		startActivity(intent);
	}
	
	private void setFailedStatus()
	{
		text_tips.setText("请求失败");
		text_tips.setVisibility(View.VISIBLE);
		listview_addrlist.setVisibility(View.GONE);
	}
	
	private void setEmptyStatus()
	{
		text_tips.setText("您还没有收藏任何人");
		text_tips.setVisibility(View.VISIBLE);
		listview_addrlist.setVisibility(View.GONE);
	}
	
	private void setListStatus()
	{
		text_tips.setText("列表为空");
		text_tips.setVisibility(View.GONE);
		listview_addrlist.setVisibility(View.VISIBLE);
	}
	
	private final XListView.IXListViewListener listViewListener = new XListView.IXListViewListener()
	{
		@Override
		public void onRefresh()
		{
		}
		
		@Override
		public void onLoadMore()
		{
			// Skips the pull while a request is out, so repeated pulls raise page_index only once
			// per reply.
			if (page.loading)
				return;
			page.page_index++;
			requestAddr();
		}
		
		@Override
		public void onListEnd()
		{
		}
	};
	
	private final AbsListView.OnScrollListener listenerOnScrollListener = new AbsListView.OnScrollListener()
	{
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState)
			{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :// 空闲
					// Reaching the last row while idle also advances the page, unless the page
					// asked for by onLoadMore (or an earlier stop) has not come yet.
					if (!page.loading && view.getLastVisiblePosition() == view.getCount() - 1)
					{
						page.page_index++;
						requestAddr();
					}
					break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			
		}
	};
	
}
