/*
 * Shows the logged-in user's daily violation report as a list of per-department statistics,
 * fetched once when the screen is created. Both result containers and the action bar's right
 * button stay hidden until the response arrives; reqData then shows the list container or the
 * empty container, and shows the right button only when there is at least one row. Tapping a row
 * opens WeiZhangCarsActivity with that row's department id and name. The apply button opens the
 * phone dialer, while the relation button and the action bar's right button both open
 * WeiZhangRelationActivity.
 */
package com.prideza.doulaizu.hmd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.adapter.WeiZhangStatAdapter;
import com.prideza.doulaizu.hmd.weizhang.WeiZhangCarsActivity;
import com.prideza.doulaizu.model.WeiZhangStat;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiZhangActivity extends Activity implements View.OnClickListener {
	private ActionBarController.BaseActionBar actionBarController;
	private ViewReader reader;
	private TextView text_lastupdate;
	private View container_1;
	private View container_2;
	private ListView list_weizhang;
	private Button button_apply;
	private Button button_relation;
	
	/**
	 * Owns the rows shown in list_weizhang; reqData appends to its list and row clicks read from
	 * it by position.
	 */
	private WeiZhangStatAdapter weiZhangStatAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weizhang);
		
		/* 标题导航栏 */
		actionBarController = new ActionBarController.ActionBarOne(this);
		// The right button is configured below but left out of this mask, so it stays hidden until
		// reqData finds rows.
		actionBarController.showBarType(ActionBarController.ActionBarOne.LEFT$BTN|ActionBarController.ActionBarOne.CENTER$TV);
		actionBarController.setTextSource(ActionBarController.ActionBarOne.CENTER$TV, "今日违章报表");
		actionBarController.setImageSource(ActionBarController.ActionBarOne.RIGHT$BTN, R.drawable.icon_jiahao);
		actionBarController.setOnclickListener(ActionBarController.ActionBarOne.RIGHT$BTN, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Routes through the shared onClick with the relation button, so both entry points
				// open the same screen.
				WeiZhangActivity.this.onClick(findViewById(R.id.button_relation));
			}
		});
		
		getView();
		setEvent();
		
		weiZhangStatAdapter = new WeiZhangStatAdapter(this);
		list_weizhang.setAdapter(weiZhangStatAdapter);
		list_weizhang.setOnItemClickListener(listitemClickListener);
		
		reqData();
	}
	private void getView(){
		reader = new ViewReader(this);
		text_lastupdate = reader.getTextView(R.id.text_lastupdate);
		container_1 = reader.getView(R.id.container_1);
		container_2 = reader.getView(R.id.container_2);
		list_weizhang = reader.getListView(R.id.list_weizhang);
		button_apply = reader.getButton(R.id.button_apply);
		button_relation = reader.getButton(R.id.button_relation);
		
		// Both are hidden until the request finishes, so neither the list nor the empty state
		// shows before data is known.
		container_1.setVisibility(View.GONE);
		container_2.setVisibility(View.GONE);
	}
	private void setEvent(){
		button_apply.setOnClickListener(this);
		button_relation.setOnClickListener(this);
	}
	private AdapterView.OnItemClickListener listitemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MobclickAgent.onEvent(WeiZhangActivity.this, "weizhang_click_dept");
			
			Intent intent = new Intent(WeiZhangActivity.this, WeiZhangCarsActivity.class);
			// position indexes the adapter's list directly, so the adapter must still hold the
			// rows it displayed.
			int dept_id = weiZhangStatAdapter.getItem(position).dept_id;
			String dept_name = weiZhangStatAdapter.getItem(position).dept_name;
			intent.putExtra("dept_id", dept_id);
			intent.putExtra("dept_name", dept_name);
			
			startActivity(intent);
			
		}
	};

	@SuppressLint("SimpleDateFormat") 
	private void reqData() {	
		int user_id = Const.LoginUser.UserId;
		String url =Api.peccancyStat(user_id);			
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(WeiZhangActivity.this, url, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// Only a toast is shown; both containers stay hidden and the right button stays
				// off.
				Utils.showShortToast(WeiZhangActivity.this, "请求出错！");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					JSONArray array = json.optJSONArray("list");
					String last_time = json.optString("last_time");
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject j = array.optJSONObject(i);
						try {
							// Items whose constructor throws are skipped silently, so the list may
							// have fewer rows than the array.
							WeiZhangStat stat = new WeiZhangStat(j);
							weiZhangStatAdapter.getList().add(stat);
						} catch (Exception e) {
						}
					}
					SimpleDateFormat f= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						// last_time must match the pattern exactly; a missing key gives an empty
						// string, the parse throws, and the label keeps its layout text.
						Date d = f.parse(last_time);
						SimpleDateFormat f1 = new SimpleDateFormat("MM.dd HH:mm");
						// Reformats to month.day hour:minute, dropping the year and seconds.
						text_lastupdate.setText("更新时间 "+f1.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					weiZhangStatAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Runs even when the JSON failed to parse, so a bad body still switches to the
				// empty container if no rows were added.
				boolean have = weiZhangStatAdapter.getList().size()>0;
				container_1.setVisibility(have?View.VISIBLE:View.GONE);
				container_2.setVisibility(have?View.GONE:View.VISIBLE);
				
				if (have) {
					actionBarController.showBarType(ActionBarController.ActionBarOne.LEFT$BTN|ActionBarController.ActionBarOne.CENTER$TV|ActionBarController.ActionBarOne.RIGHT$BTN);
				}else{
					actionBarController.showBarType(ActionBarController.ActionBarOne.LEFT$BTN|ActionBarController.ActionBarOne.CENTER$TV);
				}

			}
		});		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_apply:
			// ACTION_DIAL only fills in the number in the dialer; the user still has to place the
			// call.
			Intent ii=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:400-000-0000")); 
			ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(ii); 
			break;
		case R.id.button_relation:
			Intent intent = new Intent();
			intent.setClass(this, WeiZhangRelationActivity.class);
			startActivity(intent);
			break;
		}
		
	}

}
