/*
 * Collects a demand post (text, a provide-or-need type and optional images) and sends it to the
 * server. Two selectable images act as the type toggle, and each ImageView inside imageContainer
 * is an image slot. Tapping a slot remembers it in imageview and opens FileChooserActivity; the
 * returned path is stored as that slot's tag and loaded into it. On submit, checkDemand validates
 * the text and joins the slot tags into one string, and requestCreate posts the resulting Demand.
 */
package com.prideza.doulaizu.hmd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.model.Demand;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateDemandActivity extends Activity {

	private EditText text_demand;
	private Button button_submit;
	private ViewGroup imageContainer;
	private ActionBarController.BaseActionBar actionBarController;
	private ViewReader viewReader;
	private ImageView img_need;
	private ImageView img_provide;
	private ImageView imageview;

	/**
	 * Keeps exactly one of the two selected; that selected state is the only record of the type
	 * and is read back in checkDemand.
	 */
	private final View.OnClickListener typeSwitchListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_provide:
				img_provide.setSelected(true);
				img_need.setSelected(false);
				break;
			case R.id.img_need:
				img_provide.setSelected(false);
				img_need.setSelected(true);
				break;
			}
		}
	};

	private final View.OnClickListener onimageClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// The tapped slot is kept in a field across the chooser round trip, because
			// onActivityResult has no other way to know which slot asked.
			imageview = (ImageView) view;
			Intent intent = new Intent(CreateDemandActivity.this, FileChooserActivity.class);
			intent.putExtra("fileType", "demand");
			startActivityForResult(intent, 1);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_createdemand);

		actionBarController = new ActionBarController.ActionBarThree(this);
		actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV);
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "发布需求");

		viewReader = new ViewReader(this);
		text_demand = viewReader.getEditText(R.id.text_demand);
		imageContainer = viewReader.getViewGroup(R.id.imageContainer);
		button_submit = viewReader.getButton(R.id.button_submit);
		img_provide = viewReader.getImageView(R.id.img_provide);
		img_need = viewReader.getImageView(R.id.img_need);

		// Touching the background hides the keyboard; the touch counts as handled whenever the
		// hide call returns true.
		viewReader.getView(R.id.container).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus, and the resulting exception is
			// swallowed so pausing goes on.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	private void init() {

		button_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Demand demand = checkDemand();
				if (demand != null) {
					requestCreate(demand);
				}
			}
		});

		img_provide.setOnClickListener(typeSwitchListener);
		img_need.setOnClickListener(typeSwitchListener);

		// "index" is the list's tab, which is the type (Tab_PROVIDE 0, Tab_NEED 1): 0 preselects
		// "provide". Any other value, including the default 1 when the extra is absent, preselects "need".
		int index = this.getIntent().getIntExtra("index", Tab.Tab_NEED);

		if (index == Tab.Tab_PROVIDE) {
			img_provide.setSelected(true);
			img_need.setSelected(false);
		} else {
			img_provide.setSelected(false);
			img_need.setSelected(true);
		}

		// Every child of imageContainer is cast to ImageView, so the layout must hold only
		// ImageViews there.
		int count = imageContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView image = (ImageView) imageContainer.getChildAt(i);
			image.setOnClickListener(onimageClick);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String image_url = data.getStringExtra("image_url");
			if (imageview != null) {
				imageview.setTag(image_url);

				new ImageTask(this, Api.picOriginalFile(image_url), imageview).executeOnExecutor(new Executor() {
					@Override
					public void execute(Runnable command) {
						Utils.run(command);
					}
				});
			}
			// Cleared after every result, so a later result that arrives without a fresh tap on a
			// slot is ignored.
			imageview = null;
		}
	}

	private Demand checkDemand() {

		String demandinfo = text_demand.getText().toString();
		// At least 15 characters, as the toast says. The text is not trimmed, so spaces count.
		if (demandinfo.length() >= 15) {
			int userId = Const.LoginUser.UserId;

			String imageS = "";
			ImageView img;
			Object tag;

			int count = imageContainer.getChildCount();
			// Empty slots are skipped and each tag gets a trailing pipe: tags u1 and u3 in slots
			// one and three give u1|u3|.
			for (int i = 0; i < count; i++) {
				img = (ImageView) imageContainer.getChildAt(i);
				tag = img.getTag();
				if (tag != null) {
					imageS += img.getTag() + "|";
				}
			}

			// The selected toggle picks the type constant, narrowed to a byte for Demand.
			return new Demand(userId, demandinfo, imageS, (byte) (img_provide.isSelected() ? Tab.Tab_PROVIDE : Tab.Tab_NEED));
		} else {
			Utils.showShortToast(CreateDemandActivity.this, "发布信息不少于15字");
			return null;
		}

	}

	private void requestCreate(Demand demand) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("demandinfo", demand.getDemandinfo());
		// Numeric fields are appended to an empty string so they go out as text parameters.
		params.add("user_id", demand.getUserId() + "");
		params.add("images", demand.getImages());
		params.add("type", demand.getType() + "");

		String api = Api.createDemandPost();
		client.post(this, api, params, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The screen stays open, so the entered text, images and type are kept for another
				// try.
				Utils.showShortToast(CreateDemandActivity.this, "请求失败！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {

					JSONObject json = new JSONObject(responseString);

					// A negative result means the server rejected the demand: its message is shown
					// and the screen stays open. A zero, positive or missing result (optInt
					// returns 0) closes the screen. A malformed body shows the failure toast.
					if (json.optInt("result") < 0) {

						Utils.showShortToast(CreateDemandActivity.this, json.optString("message"));

					} else {

						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showShortToast(CreateDemandActivity.this, "请求失败！");
				}

			}
		});

	}

}
