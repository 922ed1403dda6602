/*
 * Shows one directory entry in detail. The Minglu passed in the intent under "m" only supplies its
 * CID. Every displayed field comes from a fresh request for that id, parsed by Minglu.parseDetail
 * and written into the action bar title and six labelled text views.
 */
package com.prideza.doulaizu.hmd.blacklist;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.hmd.ActionBarController;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.Minglu;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import org.apache.http.Header;
import org.json.JSONException;

public class MingluDetailActivity extends Activity {
	private ViewReader reader;
	private ActionBarController.BaseActionBar actionBarController;
	private TextView text_title;
	private TextView text_address;
	private TextView text_province;
	private TextView text_city;
	private TextView text_intro;
	private TextView text_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mingludetail);
		actionBarController = new ActionBarController.ActionBarThree(this);
		actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV);
		// The title starts empty and is filled with the company name once the detail arrives.
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "");
		// 得到参数
		Minglu m = (Minglu) this.getIntent().getSerializableExtra("m");
		int id = m.CID;
		reader = new ViewReader(this);
		// Views are bound before the request starts, so the response handler can write to them.
		getView();
		requst(id);
	}

	private void getView() {
		text_title=reader.getTextView(R.id.text_title);
		text_address=reader.getTextView(R.id.text_address);
		text_province=reader.getTextView(R.id.text_province);
		text_city=reader.getTextView(R.id.text_city);
		text_intro=reader.getTextView(R.id.text_intro);
		text_contact=reader.getTextView(R.id.text_contact);
	}

	private void requst(int id) {
		String api = Api.mingluDetail(id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, api, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showShortToast(MingluDetailActivity.this, "请求失败！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					// A body that fails JSON parsing shows a toast and leaves the labels as they
					// were.
					Minglu minglu = Minglu.parseDetail(response);
					actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, String.valueOf(minglu.companyname));
					text_title.setText("名称："+minglu.companyname);
					text_address.setText("地址："+minglu.address);
					text_province.setText("省份："+minglu.province);
					text_city.setText("城市："+minglu.city);
					text_intro.setText("简介："+minglu.mark);
					text_contact.setText("电话："+minglu.companytel1);
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showShortToast(MingluDetailActivity.this, "数据解析出错");
				}
			}

		});
	}

}
