/*
 * Profile screen for the logged-in user. onCreate wires the views, shows or hides the visitor
 * badge from the static myvisitor_flag, renders through init, and asks Const.requestReqUser for a
 * refresh. Clicks are routed by view id to other screens. The address book, visitor and label
 * entries are gated by checkCer, which needs IsCer of at least 2. A head image picked in
 * FileChooserActivity is uploaded, and the reply is stored as login info and reloaded before the
 * new picture is shown. Logout asks for confirmation first.
 */
package com.prideza.doulaizu.hmd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.AppDialog;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.model.UserInfo;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.ConfirmDialog;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import java.util.concurrent.Executor;

import org.apache.http.Header;

/**
 * Profile screen built from Const.LoginUser. Request code 1 returns a chosen head image; code 2
 * only re-renders.
 */
public class UserCenterActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so its value is shared by every instance; within this class it is only ever cleared,
	 * when the visitor list is opened.
	 */
	public static boolean myvisitor_flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init() reads this captured reference, while the upload and checkCer read
		// Const.LoginUser directly.
		userinfo = Const.LoginUser;
		setContentView(R.layout.activity_usercenter);
		actionBarController = new ActionBarController.ActionBarOne(this);
		actionBarController.showBarType(ActionBarController.ActionBarOne.LEFT$BTN | ActionBarController.ActionBarOne.CENTER$TV);
		actionBarController.setTextSource(ActionBarController.ActionBarOne.CENTER$TV, "我");
		reader = new ViewReader(this);
		img_cer = reader.getView(R.id.img_cer);
		text_username = reader.getTextView(R.id.text_username);
		text_label_card = reader.getTextView(R.id.text_label_card);

		user_headimage = reader.getImageView(R.id.user_headimage);
		user_headimage.setOnClickListener(this);

		if (myvisitor_flag)
			reader.setVisible(R.id.myvisitor_flag);
		else
			reader.setGone(R.id.myvisitor_flag);
		init();
		Const.requestReqUser(this, null);
	}

	private ActionBarController.BaseActionBar actionBarController;
	private UserInfo userinfo;
	private ViewReader reader;
	private View img_cer;
	private TextView text_username, text_label_card;
	private ImageView user_headimage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2)
			init();
		// The upload runs whenever data comes back, whatever the result code, and takes the
		// picture path from the "image_url" extra.
		if (requestCode == 1 && data != null) {
			String image_url = data.getStringExtra("image_url");
			AsyncHttpClient ahc = new AsyncHttpClient();
			String api = Api.userHeadImage(Const.LoginUser.UserId, image_url);
			ahc.get(this, api, null, new TextHttpResponseHandler("utf-8") {

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Utils.showShortToast(UserCenterActivity.this, "上传头像失败！");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						// The reply is stored as the new login info and reloaded through
						// InitLogin, and the new image is loaded only if that reload reports true.
						Const.getAppSettingData(UserCenterActivity.this).setUserLoginInfo(responseString);
						if (Const.InitLogin(UserCenterActivity.this)) {
							new ImageTask(UserCenterActivity.this, Api.picBigHeadFile(image_url), user_headimage).executeOnExecutor(new Executor() {
								@Override
								public void execute(Runnable r) {
									Utils.run(r);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						Utils.showShortToast(UserCenterActivity.this, "上传头像失败！");
					}
				}
			});
		}
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		// RealName is shown when set, and a null or empty RealName falls back to UserName.
		text_username.setText(TextUtils.isEmpty(userinfo.RealName) ? userinfo.UserName : userinfo.RealName);
		if (!TextUtils.isEmpty(userinfo.HeadImage)) {
			new ImageTask(this, Api.picBigHeadFile(userinfo.HeadImage), user_headimage, R.drawable.head_default_boy_h).executeOnExecutor(new Executor() {
				@Override
				public void execute(Runnable r) {
					Utils.run(r);
				}
			});
		} else {
			// Without a HeadImage, the default drawable is set directly and no image request is
			// made.
			user_headimage.setImageResource(R.drawable.head_default_boy_h);
		}
		// IsCer 2 means certified and shows the badge, 1 means awaiting review, and any other
		// value means unreviewed. Only the last branch sets the orange text colour; the others
		// leave the colour as it is.
		img_cer.setVisibility(userinfo.IsCer == 2 ? View.VISIBLE : View.GONE);
		if (userinfo.IsCer == 2) {
			text_label_card.setText("我的名片（已认证）");
		} else if (userinfo.IsCer == 1) {
			text_label_card.setText("我的名片（待审核）");
		} else {
			text_label_card.setText("我的名片（未审核）");
			text_label_card.setTextColor(getResources().getColor(R.color.app_orange));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.user_headimage:
			intent = new Intent(this, FileChooserActivity.class);
			intent.putExtra("fileType", "head");
			this.startActivityForResult(intent, 1);
			break;
		case R.id.button_mybcard:
			this.startActivity(new Intent(this, BusinessCardActivity.class));
			break;
		case R.id.button_mydemand:
			intent = new Intent(this, DemandListActivity.class);
			intent.putExtra("model", 0);
			this.startActivity(intent);
			break;

		case R.id.button_myaddrbook:
			if (this.checkCer()) {
				this.startActivity(new Intent(this, AddrListMineActivity.class));
			}
			break;
		case R.id.button_myvisitor:
			if (this.checkCer()) {
				// Opening the visitor list clears the static badge flag and hides the badge.
				// act-dir false makes UserActActivity use UserAct2Adapter and the visitor title.
				myvisitor_flag = false;
				reader.setGone(R.id.myvisitor_flag);
				intent = new Intent(this, UserActActivity.class);
				intent.putExtra("user-id", Const.LoginUser.UserId);
				intent.putExtra("act-dir", false);
				this.startActivity(intent);
			}
			break;
		case R.id.button_mylabel:
			if (this.checkCer()) {
				this.startActivity(new Intent(this, UserLabelActivity.class));
			}
			break;
		case R.id.button_service_phone:
			// ACTION_DIAL only fills in the number in the dialer, and the user still has to place
			// the call.
			Intent ii = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-0000-000"));
			ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(ii);
			break;
		case R.id.button_logout:
			AppDialog.showConfirmDialog(this, "是否注销登录？", new ConfirmDialog.ActionListener() {
				@Override
				public void onAction(int position, ConfirmDialog dialog, Object obj) {
					if (position == ConfirmDialog.ACTION_OK) {
						logOUT();
					}
				}

			});
			break;
		}
	}

	private ConfirmDialog cerDialog;

	/**
	 * Only IsCer 2 or above passes. Otherwise a prompt offers BusinessCardActivity and false is
	 * returned.
	 */
	private boolean checkCer() {
		if (Const.LoginUser.IsCer < 2) {
			// An existing dialog is reused unless isDisable() reports true, so repeated taps do
			// not stack prompts.
			if (cerDialog == null || cerDialog.isDisable())
				cerDialog = AppDialog.showConfirmDialog(this, "马上认证", "以后再说", "对不起，只有认证用户才能参与哦\n一键认证，帮您扩大人脉圈!", new ConfirmDialog.ActionListener() {

					@Override
					public void onAction(int position, ConfirmDialog dialog, Object obj) {
						if (position == ConfirmDialog.ACTION_OK) {
							Intent intent = new Intent();
							intent.setClass(UserCenterActivity.this, BusinessCardActivity.class);
							UserCenterActivity.this.startActivity(intent);
						}
						// Either button dismisses the dialog and drops the reference, so the next
						// failed check builds a fresh one.
						cerDialog.dismiss();
						cerDialog = null;
					}
				});
			return false;
		} else
			return true;
	}

	/**
	 * Clears the stored credentials and login info and sets Const.LoginUser to null. Code that
	 * reads its fields afterwards would throw.
	 */
	void logOUT() {
		Const.getAppSettingData(this).setConfig("username", "");
		Const.getAppSettingData(this).setConfig("password", "");
		Const.LoginUser = null;
		Const.getAppSettingData(this).setUserLoginInfo("");
		finish();
	}

}
