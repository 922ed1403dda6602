/*
 * Loads the logged-in user's business card into fields, lets the user change and resubmit it, and
 * links to the certification screen. requestDetail fetches the card and hands the body to setData.
 * setData fills the fields and, from the response's nodata flag and Const.LoginUser.IsCer, decides
 * which of the initially hidden views appear and whether the fields can be edited. resuqstSubmit
 * validates five values, posts them, sets Const.haveCard and calls requestDetail again so the
 * screen shows the saved card. The province is picked on a separate list screen and comes back
 * through onActivityResult.
 */
package com.prideza.doulaizu.hmd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.blacklist.ProvinceListActivity;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCardActivity extends Activity {

	private ActionBarController.BaseActionBar actionBarController;
	private ViewReader reader;
	private EditText text_company;
	private TextView text_cer_status;
	private EditText text_job;
	private TextView text_province;
	private EditText text_name;
	private EditText text_mobile;
	private View btn_editcard;
	private View button_certification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_businesscard);

		reader = new ViewReader(this);
		// All three start hidden so nothing appears until setData has seen a response; setData
		// only ever makes views visible, so a view shown after one load stays shown after later
		// reloads.
		reader.setGone(R.id.container_cer, R.id.btn_editcard, R.id.button_certification);
		// The name field is the view with id text_companyname; its value is what gets sent as
		// name.
		text_name = reader.getEditText(R.id.text_companyname);
		text_job = reader.getEditText(R.id.text_work);
		text_province = reader.getTextView(R.id.text_province);
		text_cer_status = reader.getTextView(R.id.text_cer_status);
		text_mobile = reader.getEditText(R.id.text_mobile);
		text_company = reader.getEditText(R.id.text_comp);

		btn_editcard = reader.getView(R.id.btn_editcard);
		button_certification = reader.getView(R.id.button_certification);

		actionBarController = new ActionBarController.ActionBarThree(this);
		actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV);
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "名片信息");

		btn_editcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resuqstSubmit();
			}
		});

		button_certification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusinessCardActivity.this, CertificationActivity.class);
				intent.putExtra("fileType", "head");
				// Request code 2; onActivityResult does not tell it apart from request code 1.
				startActivityForResult(intent, 2);
			}
		});

		text_province.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Province can be changed only while IsCer is below 1; for 1 or 2 the tap does
				// nothing, and this check is what keeps the province fixed, since the TextView is
				// never disabled.
				if (Const.LoginUser.IsCer < 1) {
					Intent intent = new Intent();
					intent.setClass(BusinessCardActivity.this, ProvinceListActivity.class);
					startActivityForResult(intent, 1);
				}
			}
		});

		requestDetail();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any RESULT_OK result, from either request code, writes its province extra into the
		// field, so data must be non-null here.
		if (resultCode == RESULT_OK) {
			String province = data.getStringExtra("province");
			text_province.setText(province);
		}
	}

	private void requestDetail() {
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(this, Api.cardDetail(String.valueOf(Const.LoginUser.UserId), ""), new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showShortToast(BusinessCardActivity.this, "请求失败！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				setData(responseString);
			}
		});

	}

	private void setData(String data) {
		try {

			JSONObject json = new JSONObject(data);

			// Missing keys do not throw here, they blank the field; only the JSONObject
			// constructor can raise the exception caught below.
			text_name.setText(json.optString("name"));
			text_province.setText(json.optString("province"));
			text_company.setText(json.optString("company"));
			text_job.setText(json.optString("job"));
			text_mobile.setText(json.optString("mobile"));

			// 有无数据
			boolean nodata = json.optBoolean("nodata");

			// Trace: nodata true shows only the edit button and keeps the fields editable; IsCer 1
			// or 2 shows the status row with pending or certified text and locks the fields; any
			// other IsCer shows both the certificate upload and edit buttons and keeps the fields
			// editable. IsCer comes from the local login state, not from this response.
			boolean is_user_change;

			if (nodata) {

				reader.setVisible(R.id.btn_editcard);
				is_user_change = true;

			} else {
				// 是否通过
				if (Const.LoginUser.IsCer == 1) {

					is_user_change = false;

					reader.setVisible(R.id.container_cer);
					text_cer_status.setText("审核中");

				} else if (Const.LoginUser.IsCer == 2) {

					is_user_change = false;

					reader.setVisible(R.id.container_cer);
					text_cer_status.setText("已认证");

				} else {
					is_user_change = true;
					reader.setVisible(R.id.button_certification);// 上传证件
					reader.setVisible(R.id.btn_editcard);
				}

			}

			// Province is not included because it is a TextView, guarded instead by the IsCer
			// check in its click listener.
			text_name.setEnabled(is_user_change);
			text_company.setEnabled(is_user_change);
			text_job.setEnabled(is_user_change);
			text_mobile.setEnabled(is_user_change);

		} catch (JSONException e) {
			e.printStackTrace();
			// A body that is not a JSON object fails at the constructor, so no field is changed
			// and no view is made visible.
			Utils.showShortToast(this, "请求失败！");
		}
	}

	private void resuqstSubmit() {
		String name = text_name.getText().toString().trim();
		String province = text_province.getText().toString().trim();
		String comp = text_company.getText().toString().trim();
		String job = text_job.getText().toString().trim();
		String mobile = text_mobile.getText().toString().trim();

		// Values are trimmed, so a field holding only spaces counts as empty; checks run in field
		// order and only the first missing field is reported.
		if (TextUtils.isEmpty(name)) {
			Utils.showShortToast(this, "请填写本人真实姓名");

		} else if (TextUtils.isEmpty(province)) {
			Utils.showShortToast(this, "请选择省份");

		} else if (TextUtils.isEmpty(comp)) {
			Utils.showShortToast(this, "请填写公司名");

		} else if (TextUtils.isEmpty(job)) {
			Utils.showShortToast(this, "请填写工作职称");

		} else if (TextUtils.isEmpty(mobile)) {
			Utils.showShortToast(this, "请填写联系电话");

		} else {

			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// The user id comes from the global login state, not from the loaded card.
			params.put("user_id", Const.LoginUser.UserId);
			params.put("name", name);
			params.put("province", province);
			params.put("company", comp);
			params.put("job", job);
			params.put("mobile", mobile);

			String api = Api.cardUpdate();
			client.post(this, api, params, new TextHttpResponseHandler("utf-8") {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Utils.showShortToast(BusinessCardActivity.this, "请求失败！");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					// Set on any success callback, whatever the body says, and then the detail is
					// reloaded to refresh the fields and view states.
					Const.haveCard = true;
					Utils.showShortToast(BusinessCardActivity.this, "提交成功！");
					requestDetail();

				}
			});
		}

	}
}
