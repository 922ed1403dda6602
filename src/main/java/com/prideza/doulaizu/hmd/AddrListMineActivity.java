/*
 * Fetches the logged-in user's saved contacts from the server and shows them in a list; tapping a
 * row opens PersonActivity for that entry. onCreate wires the list to its adapter and then calls
 * request. The request callbacks fill the adapter and pick one of three screen states: failed,
 * empty or list. Each state method toggles the same two views, text_tips and listview_addrlist, so
 * after any response exactly one of them is visible.
 */
package com.prideza.doulaizu.hmd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.adapter.AddrListMineAdapter;
import com.prideza.doulaizu.model.PublicAddr;
import com.prideza.doulaizu.utils.Utils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class AddrListMineActivity extends Activity implements AdapterView.OnItemClickListener {

	private ActionBarController.BaseActionBar actionBarController;
	private TextView text_tips;
	private ListView listview_addrlist;
	private AddrListMineAdapter addrListMineAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_addrlist_mine);

		actionBarController = new ActionBarController.ActionBarThree(this);
		actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV);
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "我的通讯录");

		text_tips = (TextView) this.findViewById(R.id.text_tips);
		listview_addrlist = (ListView) this.findViewById(R.id.listview_addrlist);
		addrListMineAdapter = new AddrListMineAdapter(this);
		listview_addrlist.setAdapter(addrListMineAdapter);
		listview_addrlist.setOnItemClickListener(this);

		request();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PersonActivity.class);
		// The adapter's item at the tapped position is passed under the key publicaddr, so the
		// person screen has to read it with that same key.
		intent.putExtra("publicaddr", addrListMineAdapter.getItem(position));
		startActivity(intent);
	}

	/**
	 * Loads the contact list for Const.LoginUser.UserId. A successful response replaces the
	 * adapter's contents, so calling this again never duplicates entries.
	 */
	private void request() {

		String api = Api.userAddrList(Const.LoginUser.UserId);
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(this, api, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showShortToast(AddrListMineActivity.this, "请求失败！");
				// The adapter keeps whatever entries it held before, but the list is hidden behind
				// the failure message.
				setFailedStatus();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				try {

					// Parsing happens before the clear, so a malformed body throws here and leaves
					// the previous entries untouched.
					List<PublicAddr> list = PublicAddr.parse(responseString);

					addrListMineAdapter.getList().clear();
					addrListMineAdapter.getList().addAll(list);
					addrListMineAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// This check also runs after a parse error, so a malformed first response finds an
				// empty list and shows the empty message rather than the failure one.
				if (addrListMineAdapter.getList().size() > 0) {
					setListStatus();
				} else {
					setEmptyStatus();
				}

			}
		});
	}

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

	/**
	 * Only visibility changes here; the tips text keeps whatever was last set.
	 */
	private void setListStatus() {
		text_tips.setVisibility(View.GONE);
		listview_addrlist.setVisibility(View.VISIBLE);
	}

}
