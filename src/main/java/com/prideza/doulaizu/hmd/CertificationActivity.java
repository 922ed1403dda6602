/*
 * Shows the user's certification image and, when IsCer is neither 1 nor 2, lets them pick a new
 * one and submit it. onCreate branches on IsCer: 1 or 2 loads the stored image read-only and hides
 * submit; otherwise tapping the image opens FileChooserActivity. The chosen path comes back in
 * onActivityResult, is stored as the ImageView's tag and is loaded into it. The submit handler
 * reads that tag and sends it to the certification API, then saves the response as the new login
 * info and reloads the login state before closing.
 */
package com.prideza.doulaizu.hmd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.model.UserInfo;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import java.util.concurrent.Executor;

import org.apache.http.Header;

public class CertificationActivity extends Activity {

	private ActionBarController.BaseActionBar actionBarController;
	private Button button_submit;
	private ViewReader reader;
	private UserInfo userinfo;
	private ImageView image_certification;
	private ImageView img_cer;
	private TextView text_lable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_certification);
		// Captured once; every view decision in onCreate reads this reference.
		userinfo = Const.LoginUser;

		actionBarController = new ActionBarController.ActionBarThree(this);
		actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV);
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "用户认证");

		reader = new ViewReader(this);
		text_lable = reader.getTextView(R.id.text_lable);
		button_submit = reader.getButton(R.id.button_submit);
		image_certification = reader.getImageView(R.id.image_certification);

		img_cer = reader.getImageView(R.id.img_cer);
		img_cer.setVisibility(userinfo.IsCer == 2 ? View.VISIBLE : View.GONE);

		if (userinfo.IsCer == 2 || userinfo.IsCer == 1) {
			button_submit.setVisibility(View.GONE);
			text_lable.setText(userinfo.IsCer == 1 ? "正在审核" : "已认证用户");
			// The load is handed to Utils.run through a small Executor wrapper rather than a
			// default executor.
			new ImageTask(this, Api.picOriginalFile(userinfo.Certification), image_certification).executeOnExecutor(new Executor() {
				@Override
				public void execute(Runnable command) {
					Utils.run(command);
				}
			});
		} else {

			// The picker is wired only in this branch, so a user whose IsCer is 1 or 2 cannot
			// replace the image.
			image_certification.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CertificationActivity.this, FileChooserActivity.class);
					intent.putExtra("fileType", "cer");
					startActivityForResult(intent, 1);
				}
			});

		}

		button_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AsyncHttpClient client = new AsyncHttpClient();
				// The tag is set only in onActivityResult, so null means no image has been chosen
				// yet.
				Object url = image_certification.getTag();
				if (url == null) {
					Utils.showShortToast(CertificationActivity.this, "请先上传图片");
				} else {

					// The path goes through Utils.encode before it is placed in the request URL.
					client.get(CertificationActivity.this, Api.createCertification(String.valueOf(Const.LoginUser.UserId), Utils.encode(url.toString())), new TextHttpResponseHandler("utf-8") {

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							Utils.showShortToast(CertificationActivity.this, "请求失败！");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {

							try {

								// The response body replaces the stored login info and InitLogin
								// reloads it; the screen closes only when that returns true, and
								// any exception along the way shows the upload failure toast
								// instead.
								Const.getAppSettingData(CertificationActivity.this).setUserLoginInfo(responseString);
								if (Const.InitLogin(CertificationActivity.this)) {
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Utils.showShortToast(CertificationActivity.this, "上传失败！");
							}

						}
					});
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Neither requestCode nor resultCode is checked; any result carrying data is treated as an
		// image pick.
		if (data != null) {

			String image_url = data.getStringExtra("image_url");

			if (image_certification != null) {
				image_certification.setTag(image_url);

				// The callback body is empty, so nothing extra happens when loading finishes.
				ImageTask.OnLoadFinishListener listener = new ImageTask.OnLoadFinishListener() {
					@Override
					public void onLodFinish() {
					}
				};

				new ImageTask(this, Api.picOriginalFile(image_url), image_certification, listener).executeOnExecutor(new Executor() {
					@Override
					public void execute(Runnable command) {
						Utils.run(command);
					}
				});

			}
		}

	}

}
