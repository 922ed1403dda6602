/*
 * Lists the CarPeccancy records of one car, chosen by the car_no and dept_id intent extras; car_no
 * also becomes the action bar title. onCreate checks both extras, then reqList fetches the records
 * once under a loading dialog. It parses the "list" array, fills the inner adapter and switches to
 * the empty view when there are no records. Tapping a row hands that record to CarPeccancyDialog.
 */
package com.prideza.doulaizu.hmd.weizhang;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.prideza.doulaizu.dialog.CarPeccancyDialog;
import com.prideza.doulaizu.hmd.$BaseActivity;
import com.prideza.doulaizu.hmd.ActionBarController;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.CarPeccancy;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiZhangCarDListActivity extends $BaseActivity {

	private ActionBarController.BaseActionBar actionBarController;

	private ViewReader reader;

	private WeiZhangCarDListAdapter adatper;

	private ListView list_view;

	private AdapterView.OnItemClickListener listitemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position is used directly as the adapter index.
			final CarPeccancy peccancy = adatper.getItem(position);
			new CarPeccancyDialog(WeiZhangCarDListActivity.this, peccancy);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weizhang_car_dlist);
		reader = new ViewReader(this);
		actionBarController = new ActionBarController.ActionBarThree(this);
		// Shows only the left button and the centre title of the bar.
		actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN
				| ActionBarController.ActionBarThree.CENTER$TV);
		final String car_no = getIntent().getStringExtra("car_no");
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, car_no);

		list_view = reader.getListView(R.id.listview);
		adatper = new WeiZhangCarDListAdapter(this);
		list_view.setAdapter(adatper);
		list_view.setOnItemClickListener(listitemClickListener);
		// Missing extras close the screen at once: dept_id defaults to 0 and must be positive, and
		// car_no must be non-empty.
		final int dept_id = getIntent().getIntExtra("dept_id", 0);
		if (dept_id > 0 && !TextUtils.isEmpty(car_no)) {
			reqList(dept_id, car_no);
		} else {
			finish();
		}
	}

	private void reqList(int dept_id, String car_no) {
		// Both callbacks below close the loading dialog.
		showDialogLoading();
		String api = Api.peccancyCarDList(dept_id, car_no);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, api, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Utils.showShortToast(WeiZhangCarDListActivity.this, "请求失败！");
				closeDialogLoading();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Closed before parsing, so a parse failure cannot leave the dialog open.
				closeDialogLoading();
				try {
					JSONArray array = new JSONObject(responseString)
							.optJSONArray("list");
					List<CarPeccancy> pecclist = CarPeccancy.parse(array);
					// No records hides the list and shows the empty view, and any records do the
					// reverse, so exactly one of the two is visible.
					if (pecclist.size() == 0) {
						list_view.setVisibility(View.GONE);
						findViewById(R.id.empty).setVisibility(View.VISIBLE);
					}else
					{
						list_view.setVisibility(View.VISIBLE);
						findViewById(R.id.empty).setVisibility(View.GONE);
					}
					// Appends rather than replaces; the list starts empty because reqList runs
					// only once, from onCreate.
					adatper.getList().addAll(pecclist);
					adatper.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showShortToast(WeiZhangCarDListActivity.this, "解析数据失败");
				}
			}

		});
	}

	class WeiZhangCarDListAdapter extends $BaseAdapter<CarPeccancy> {

		public WeiZhangCarDListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag, so the view lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_weizhang_car_dlist, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.setData(getItem(position));
			return convertView;
		}

		class ViewHolder {
			TextView text_time;
			TextView text_score;
			TextView text_money;
			TextView text_carperson;
			TextView text_detail;

			ViewHolder(View view) {
				ViewReader reader = new ViewReader(view);
				text_time = reader.getTextView(R.id.text_time);
				text_score = reader.getTextView(R.id.text_score);
				text_money = reader.getTextView(R.id.text_money);
				text_carperson = reader.getTextView(R.id.text_carperson);
				text_detail = reader.getTextView(R.id.text_detail);
			}

			void setData(CarPeccancy data) {
				
				// Each space becomes a line break, so a time with one space, such as a date
				// followed by a clock time, shows on two lines.
				text_time.setText(data.weizhangTime().replace(" ", "\r\n"));
				// Points get the 分 suffix and the fine a ￥ prefix; an empty person shows 尚未录入,
				// meaning not yet entered.
				text_score.setText(data.marks + "分");
				text_money.setText("￥" + data.fine);
				text_carperson.setText(Utils.isEmpty(data.person) ? "尚未录入"
						: data.person);
			}

		}
	}
}
