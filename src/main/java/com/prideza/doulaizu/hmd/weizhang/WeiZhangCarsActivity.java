/*
 * Shows a paged list of cars for one dept, fetching each page over HTTP and appending it to the
 * adapter. Page is the shared state: page index, dept id, sort order and a loading flag, and every
 * request URL comes from Page.getApi. More rows load from the pull-up callback or when scrolling
 * stops on the last row; each raises index and calls reqList, whose handlers clear loading and
 * take index back on failure. Picking a sort in the popup resets index to 1, so the next success
 * replaces the rows instead of appending. Tapping a row opens a detail screen with the dept id and
 * car number.
 */
package com.prideza.doulaizu.hmd.weizhang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.adapter.$BaseAdapter;
import com.prideza.doulaizu.hmd.$BaseActivity;
import com.prideza.doulaizu.hmd.ActionBarController;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.PeccancyDeptCar;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.prideza.libs.ui.xlist.XListView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiZhangCarsActivity extends $BaseActivity {

	private XListView list_view;
	private WeiZhangCarsAdapter adatper;
	private ViewReader reader;
	private ActionBarController.BaseActionBar actionBarController;
	private SortPopupWindow menuWindow;
	/**
	 * Paging state read and changed by the list listeners, the sort popup and the response
	 * handlers; it is created here, so it exists before onCreate sets dept_id.
	 */
	private Page page = new Page();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weizhang_cars);
		reader = new ViewReader(this);
		String deptname=getIntent().getStringExtra("dept_name");
		actionBarController=new ActionBarController.ActionBarThree(this);
		actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN
				|ActionBarController.ActionBarThree.CENTER$TV
				|ActionBarController.ActionBarThree.RIGHT$TV);
		// Without a dept_name extra the title is set to empty text instead of null.
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, deptname==null?"":deptname);
		actionBarController.setTextSource(ActionBarController.ActionBarThree.RIGHT$TV, "排序");
		actionBarController.setOnclickListener(ActionBarController.ActionBarThree.RIGHT$TV,rightClickListener);
		
		// A missing extra gives 0, and any id of 0 or below finishes the screen before the list is
		// built, so no request is sent.
		page.dept_id=getIntent().getIntExtra("dept_id", 0);
		if(page.dept_id<=0)
			finish();
		else
		{
			list_view = (XListView) reader.getListView(R.id.listview);
			adatper = new WeiZhangCarsAdapter(this);
			list_view.setAdapter(adatper);
			list_view.setXListViewListener(listViewListener);
			// Only pull-up loading is enabled; onRefresh is empty and pull-to-refresh is off.
			list_view.setPullLoadEnable(true);
			list_view.setPullRefreshEnable(false);
			list_view.setOnScrollListener(listenerOnScrollListener);

			list_view.setOnItemClickListener(listitemClickListener);
			reqList();
		}
	}
	
	
	private final XListView.IXListViewListener listViewListener=new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			
		}

		@Override
		public void onLoadMore() {
			// Both load paths raise index before requesting: this pull-up callback and the
			// scroll-idle check below. Neither does while a request is out.
			if (page.loading) return;
			page.index++;
			reqList();
		}

		@Override
		public void onListEnd() {
			
		}
	};
	private final AbsListView.OnScrollListener listenerOnScrollListener=new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// getCount() - 1 is the last position, so this fires only when scrolling settles
				// at the bottom; the loading check stops a second request while one is out.
				if (!page.loading && view.getLastVisiblePosition() == (view.getCount() - 1)) {
					page.index++;
					reqList();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};

	private AdapterView.OnItemClickListener listitemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(WeiZhangCarsActivity.this,WeiZhangCarDListActivity.class);
			// The clicked position is shifted down by one before reading the adapter, so position
			// 1 reads item 0.
			PeccancyDeptCar car = adatper.getItem(position-1);
			intent.putExtra("dept_id",page.dept_id);
			intent.putExtra("car_no",car.car_no);
			WeiZhangCarsActivity.this.startActivity(intent);
		}
	};
	
	private void reqList(){
		// Only the first page shows the blocking dialog; later pages show none, but both handlers
		// close it anyway.
		if(page.index==1)
			super.showDialogLoading();
		page.loading = true;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, page.getApi(),
				new TextHttpResponseHandler("utf-8") {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						page.loading = false;
						list_view.stopLoadMore();
						list_view.stopRefresh();
						Utils.showShortToast(WeiZhangCarsActivity.this, "请求失败！");
						// The failed page is taken back, so the next load asks for it again: index
						// 3 fails, drops to 2, and the next scroll asks for 3.
						page.index--;
						WeiZhangCarsActivity.super.closeDialogLoading();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						page.loading = false;
						list_view.stopLoadMore();
						list_view.stopRefresh();
						WeiZhangCarsActivity.super.closeDialogLoading();
						try {
							List<PeccancyDeptCar> list = PeccancyDeptCar
									.parse(new JSONObject(responseString).optJSONArray("list"));
							// Page 1 replaces the rows, which covers both the first load and a new
							// sort order.
							if(page.index == 1)
								adatper.getList().clear();
							adatper.getList().addAll(list);
							adatper.notifyDataSetChanged();
							
							// index was raised before this load, so a page with rows keeps it and an
							// empty page takes it back. The "no more" toast shows only if index is
							// still above 1 after that.
							if(list.size() == 0){
								page.index--;
								if (page.index > 1)
									Utils.showShortToast(WeiZhangCarsActivity.this, "没有更多了");
							}
							
							// With no rows at all the list is hidden and the empty view is shown,
							// and the reverse once rows exist.
							if(adatper.getList().size() == 0){
								list_view.setVisibility(View.GONE);
								findViewById(R.id.empty).setVisibility(View.VISIBLE);
							}else{
								list_view.setVisibility(View.VISIBLE);
								findViewById(R.id.empty).setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showShortToast(WeiZhangCarsActivity.this, "数据解析出错");
						}
					}
				});
	}

	
	private View.OnClickListener rightClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Activity context=WeiZhangCarsActivity.this;
			menuWindow = new SortPopupWindow(WeiZhangCarsActivity.this, popClick);
			// Preselects the current order in the popup.
			menuWindow.setIndex(page.order);
			// Anchored at the top end of the screen, with 12dp and 65dp converted to pixels for
			// the current density.
			menuWindow.showAtLocation((View) context.findViewById(R.id.titlebar_right$tv),
					Gravity.END | Gravity.TOP,
					Utils.dip2px(WeiZhangCarsActivity.this,12f),
					Utils.dip2px(WeiZhangCarsActivity.this, 65f));
		}
	};
	
	private View.OnClickListener popClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The sort key is the tapped view's tag as text; tapping the order already in use does
			// nothing, and the popup stays open.
			String order= String.valueOf(v.getTag());
			if(!order.equals(page.order)){
				menuWindow.dismiss();
				page.order=order;
				page.index=1;
				reqList();
			}
		}
	};

	
	/**
	 * Binds PeccancyDeptCar rows, keeping a ViewHolder on each row view so a recycled row skips
	 * the view lookups.
	 */
	class WeiZhangCarsAdapter extends $BaseAdapter<PeccancyDeptCar> {
        public WeiZhangCarsAdapter(Context context) {
            super(context);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder;
        	if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_weizhang_cars, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

        	viewHolder.setData(getItem(position));
        	
        	return convertView;
        }
        
        class ViewHolder {
    		TextView text_carno,text_count,text_score,text_money,text_notnoti;
        	
        	ViewHolder(View v) {
    			ViewReader reader =new ViewReader(v);
    			this.text_carno=reader.getTextView(R.id.text_carno);
    			this.text_count=reader.getTextView(R.id.text_count);
    			this.text_score=reader.getTextView(R.id.text_score);
    			this.text_money=reader.getTextView(R.id.text_money);
                text_notnoti=reader.getTextView(R.id.text_notnoti);
        	}

        	void setData(PeccancyDeptCar data){
        		this.text_carno.setText(data.car_no);
        		// Count, score, amount and new-count values get fixed text units added before
        		// display.
        		this.text_count.setText(data.count+"次");
        		this.text_score.setText(data.total_score+"分");
                this.text_money.setText("￥" + data.total_money);
                this.text_notnoti.setText(data.new_count + "条");
        	}
        }
    }

	
	/**
	 * The only state the request needs: getApi builds the URL from dept_id, index and order, so a
	 * change here alters the next request.
	 */
	public class Page{
		int index=1				//当前页
			,dept_id=0;			//机构id
		String
            order="";				//排序方式
		boolean loading;			//请求未返回时不加载更多

		public String getApi(){
			return Api.peccancyCars(dept_id,index,order);
		}
	}
}
