/*
 * Lets the logged-in user submit a store name to link and shows the links already requested. When
 * the screen is created, reqBindingList loads the existing list, and the history container becomes
 * visible once it has entries. The OK button rejects names shorter than four characters after
 * trimming; otherwise create sends the name, and on a true result clears the input and reloads the
 * list. Network failures in both requests are ignored without feedback.
 */
package com.prideza.doulaizu.hmd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.adapter.BindingListAdapter;
import com.prideza.doulaizu.model.UseDeptMap;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiZhangRelationActivity extends Activity {
	private ActionBarController.BaseActionBar actionBarController;
	private ViewReader reader;
	private Button button_ok;
	private TextView text_deptname;
	private BindingListAdapter bindingListAdapter;
	private ListView listview_bindinglist;
	private View container_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weizhang_relation);
		
		/* 标题导航栏 */
		actionBarController = new ActionBarController.ActionBarOne(this);
		actionBarController.showBarType(ActionBarController.ActionBarOne.LEFT$BTN|ActionBarController.ActionBarOne.CENTER$TV);
		actionBarController.setTextSource(ActionBarController.ActionBarOne.CENTER$TV, "门店关联");
		reader = new ViewReader(this);
		button_ok = reader.getButton(R.id.button_ok);
		text_deptname = reader.getTextView(R.id.text_deptname);
		listview_bindinglist = reader.getListView(R.id.listview_bindinglist);
		container_history = reader.getView(R.id.container_history);
		
		bindingListAdapter = new BindingListAdapter(this);
		listview_bindinglist.setAdapter(bindingListAdapter);
		
		button_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String deptname = text_deptname.getText().toString().trim();
				// Length is counted after trim, so "  abc " counts as 3 and is rejected.
				if (deptname.length()<4) {
					Utils.showShortToast(WeiZhangRelationActivity.this, "输入名称长度不少于4");
				}else {
					create(deptname);
				}
			}
		});
		
		reqBindingList();
	}
	private void reqBindingList(){
		int user_id = Const.LoginUser.UserId;
		String url = Api.peccancyBindingList(user_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, url, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					JSONArray array = json.optJSONArray("list");
					 // Clearing first lets create call this again after a submission, so the list
					 // is replaced rather than duplicated.
					 bindingListAdapter.getList().clear();
					for (int i = 0; array != null && i < array.length(); i++) {
						try {
							// Entries that are not objects or fail UseDeptMap construction are
							// skipped.
							JSONObject item = array.getJSONObject(i);
							UseDeptMap m = new UseDeptMap(item);
							bindingListAdapter.getList().add(m);
						} catch (Exception e) {
						}
					}

					if (bindingListAdapter.getList().size()>0) {
						// This only ever turns the container on; an empty reload leaves it in
						// whatever state it already had.
						container_history.setVisibility(View.VISIBLE);
					}
					bindingListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void create(String dept_name){
		int user_id = Const.LoginUser.UserId;
		String url = Api.peccancyBinding(user_id, dept_name);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(false); // Api has encoded the values; decoding them again would split them
		client.get(this, url, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					// optBoolean returns false when the key is missing, so a body without result
					// counts as a failure.
					boolean result = json.optBoolean("result");
					if (result) {
						Utils.showShortToast(WeiZhangRelationActivity.this, "申请提交成功");
						text_deptname.setText("");
						// Reloads so the new request appears in the history list.
						reqBindingList();
					}else{
						Utils.showShortToast(WeiZhangRelationActivity.this, "申请提交失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
