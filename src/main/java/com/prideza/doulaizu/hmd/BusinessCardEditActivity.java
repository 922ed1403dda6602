/*
 * Lets the logged-in user edit or create a business card. onCreate binds the form fields and then
 * fetches the user's card, so setData can either fill the form or switch to create mode. Tapping
 * the logo opens FileChooserActivity, and its result sets the logo's tag and loads the image. The
 * submit button posts every field plus the logo tag to the update or create endpoint chosen by
 * actionType. Because setData is what sets actionType, a submit sent before the detail response
 * arrives uses the update endpoint.
 */
package com.prideza.doulaizu.hmd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCardEditActivity extends Activity {
	/**
	 * UPDATE and CREATE are the two values actionType takes; they pick the endpoint in
	 * resuqstSubmit.
	 */
	public static final int UPDATE = 0;
	public static final int CREATE = 1;
	private ViewReader reader;
	private ImageView image_logo;
	private EditText text_name;
	private EditText text_job;
	private EditText text_city;
	private EditText text_address;
	private EditText text_phone;
	private EditText text_mobile;
	private EditText text_weixin;
	private EditText text_company;
	private View button_submit;
	private ActionBarController.BaseActionBar actionBarController;
	/**
	 * Starts as UPDATE and becomes CREATE only when the detail response reports nodata.
	 */
	private int actionType = UPDATE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businesscard_edit);
		actionBarController=new ActionBarController.ActionBarThree(this);
		// The two flags are combined with bitwise OR so that the left button and the centre text
		// are both shown.
		actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV);
		// setData replaces this title when the user has no card yet.
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "修改名片");
		reader = new ViewReader(this);
		image_logo = reader.getImageView(R.id.image_logo);
		text_name = reader.getEditText(R.id.text_name);
		text_job = reader.getEditText(R.id.text_job);
		text_city = reader.getEditText(R.id.text_city);
		text_address = reader.getEditText(R.id.text_address);
		text_phone = reader.getEditText(R.id.text_phone);
		text_mobile = reader.getEditText(R.id.text_mobile);
		text_weixin = reader.getEditText(R.id.text_weixin);
		text_company = reader.getEditText(R.id.text_comp);
		button_submit = reader.getButton(R.id.button_submit);
		image_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.showLongToast(BusinessCardEditActivity.this, "上传");
				// The chooser is told the file is a card logo; request code 1 is not checked when
				// the result comes back.
				Intent intent = new Intent(BusinessCardEditActivity.this,
						FileChooserActivity.class);
				intent.putExtra("fileType", "card_logo");
				startActivityForResult(intent, 1);
			}
		});
		button_submit.setOnClickListener(onSubmit);
		// The detail request is sent last, so every field is already bound when its callback
		// writes to them.
		requestDetail();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// getCurrentFocus can return null when no view has focus, so the window token is read only
		// when a focused view exists.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0); // 隐藏键盘
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null result intent is treated as an uploaded logo, whatever its request or
		// result code; image_url holds the relative path.
		if (data != null) {
			String image_url = data.getStringExtra("image_url");
			if (image_logo != null) {
				// The tag keeps the relative path, which resuqstSubmit later sends as the logo.
				image_logo.setTag(image_url);
				// The full URL is a plain concatenation of the image_host setting and the relative
				// path, for example "H/" and "a.png" give "H/a.png". The task runs on an executor
				// that hands each runnable to Utils.run.
				new ImageTask(this, Const.Setting.optString("image_host")
						+ image_url, image_logo).executeOnExecutor(
						new Executor() {
							@Override
							public void execute(Runnable runnable) {
								Utils.run(runnable);
							}
						});
			}
		}
	}

	private final View.OnClickListener onSubmit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			resuqstSubmit();
		}
	};

	private boolean check(){
		return true;
	}
	private void resuqstSubmit() {
		if(!check()){
			return;
		}
		String name = text_name.getText().toString();
		String city = text_city.getText().toString();
		String address = text_address.getText().toString();
		String comp = text_company.getText().toString();
		String job = text_job.getText().toString();
		// The tag holds the relative logo path set by onActivityResult or setData; a tag that was
		// never set gives an empty logo.
		String logo = image_logo.getTag() == null ? "" : "" + image_logo.getTag();
		String mobile = text_mobile.getText().toString();
		String phone = text_phone.getText().toString();
		String weixin = text_weixin.getText().toString();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The card is sent under the logged-in user's id.
		params.put("user_id", Const.LoginUser.UserId);
		params.put("name", name);
		params.put("city", city);
		params.put("address", address);
		params.put("company", comp);
		params.put("job", job);
		params.put("logo", logo);
		params.put("mobile", mobile);
		params.put("phone", phone);
		params.put("weixin", weixin);
		// api stays empty only if actionType is neither constant, which the shown code never sets.
		String api = "";
		if(actionType==UPDATE)
			api = Api.cardUpdate();
		if(actionType==CREATE)
			api =Api.cardCreate();
		client.post(this,api, params,
				new TextHttpResponseHandler("utf-8") {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Utils.showShortToast(
								BusinessCardEditActivity.this,
								"请求失败！");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// The response body is not read. A success response sets the global
						// haveCard flag and closes the editor.
						Const.haveCard=true;
						Utils.showLongToast(BusinessCardEditActivity.this,
								"提交成功！");
						BusinessCardEditActivity.this.finish();
					}
				});

	}

	private void requestDetail() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The user id is passed as a string, and the second argument is empty.
		client.get(this,
				Api.cardDetail(Const.LoginUser.UserId + "", ""),
				new TextHttpResponseHandler("utf-8") {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Utils.showLongToast(
								BusinessCardEditActivity.this,
								"请求失败！");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// The raw response text is handed to setData for parsing.
						setData(responseString);
					}

				});
	}

	private void setData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// optBoolean gives false when the key is absent, so a response without nodata is
			// treated as an existing card.
			boolean nodata = json.optBoolean("nodata");
			if (nodata) {
				actionType = CREATE;
				actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "创建名片");
			} else {
				// optString gives an empty string for a missing key, so any absent field leaves
				// its input empty.
				text_name.setText(json.optString("name"));
				text_job.setText(json.optString("job"));
				text_city.setText(json.optString("city"));
				text_address.setText(json.optString("address"));
				text_phone.setText(json.optString("phone"));
				text_mobile.setText(json.optString("mobile"));
				text_weixin.setText(json.optString("weixin"));
				text_company.setText(json.optString("company"));
				String logo = json.optString("logo");
				// The tag is set before the image loads, so a submit without picking a new logo
				// sends the existing path back.
				image_logo.setTag(logo);
				new ImageTask(this, Const.Setting.optString("image_host")
						+ logo, image_logo).executeOnExecutor(new Executor() {
					@Override
					public void execute(Runnable runnable) {
						Utils.run(runnable);
					}
				});
			}
		} catch (JSONException e) {
			// If the JSON is malformed, the form stays as it is and actionType keeps its current
			// value.
			e.printStackTrace();
		}
	}

}
