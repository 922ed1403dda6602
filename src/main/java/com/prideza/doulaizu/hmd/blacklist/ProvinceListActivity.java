/*
 * Fetches a list of province names and returns the tapped one to the caller as the "province"
 * extra with RESULT_OK. The "nav-type" extra picks the source: absent means the directory list,
 * and "addr" means the address list, which also gets 全国 at the top. A loading dialog from the base
 * activity covers the request. The adapter below holds the names as plain strings, one per row.
 */
package com.prideza.doulaizu.hmd.blacklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.adapter.$BaseAdapter;
import com.prideza.doulaizu.hmd.$BaseActivity;
import com.prideza.doulaizu.hmd.ActionBarController;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 地区选择
 */
public class ProvinceListActivity extends $BaseActivity {
	private ViewReader reader;
	private ListView listview_province;// 页面
	private ProvinceListAdapter provinceListAdapter;// adapter
	private ActionBarController.BaseActionBar actionBarController;
	private String type;// nav-type类型
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provincelist);
		reader = new ViewReader(this);
		getView();
		// ActionBar
		actionBarController = new ActionBarController.ActionBarThree(this);
		actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN
				| ActionBarController.ActionBarThree.CENTER$TV);
		actionBarController
				.setTextSource(ActionBarController.ActionBarThree.CENTER$TV,
						"选择省份");
		provinceListAdapter = new ProvinceListAdapter(this);
		listview_province.setAdapter(provinceListAdapter);
		// 设置请求类型
		type = this.getIntent().getStringExtra("nav-type");
		// Any other non-null nav-type matches neither branch, so no request is sent and the list
		// stays empty.
		if (type == null) {
			// 默认是名录
			reqeustNav(Api.mingluNav());
		} else if (type.equals("addr")) {
			reqeustNav(Api.addrNav());
		}
		// 点击事件
		listview_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String province = provinceListAdapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("province", province);
				// The caller reads the name from the "province" extra, and finishing here delivers
				// it at once.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getView() {
		listview_province = reader.getListView(R.id.listview_province);
	}

	/**
	 * 返回导航
	 */
	private void reqeustNav(String url) {
		// Each callback closes this dialog, failure before its toast and success before parsing,
		// so a bad body still clears it.
		super.showDialogLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, url, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Utils.showShortToast(ProvinceListActivity.this, "请求失败！");
				ProvinceListActivity.super.closeDialogLoading();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				ProvinceListActivity.super.closeDialogLoading();
				try {
					JSONArray array = new JSONArray(response);
					List<String> list = new ArrayList<String>();
					// addr类型在列表前加上全国
					if (type != null && type.equals("addr")) {
						list.add("全国");
					}
					for (int i = 0; i < array.length(); i++) {
						// optString turns each element into a string rather than throwing on a
						// non-string one.
						list.add(array.optString(i));
					}
					// An empty result keeps the rows already shown. With the addr type the list
					// always holds 全国, so old rows are always replaced.
					if (list.size() > 0) {
						provinceListAdapter.getList().clear();
					}
					provinceListAdapter.getList().addAll(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse error; the rows are then unchanged, since the exception
				// comes before any clear.
				provinceListAdapter.notifyDataSetChanged();

			}
		});
	}

	class ProvinceListAdapter extends $BaseAdapter<String> {

		public ProvinceListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled. A new row is inflated, with a ViewHolder stored in its tag, only
			// when no old row is passed in; otherwise the stored holder is reused and the id
			// lookup is skipped.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_nav, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 设置数据
			viewHolder.setData(getItem(position));
			return convertView;
		}

		class ViewHolder {
			TextView text_province;

			ViewHolder(View v) {
				ViewReader holder = new ViewReader(v);
				text_province = holder.getTextView(R.id.text_province);
			}

			void setData(String d) {
				text_province.setText(d);
			}
		}
	}
}
