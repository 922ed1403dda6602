/*
 * Shows the signed-in user's profile page. Name, head image and certification label come from
 * Const.LoginUser, alongside buttons for business card, demands, address book, visitors, labels, a
 * service phone line and logout. onCreateView captures the login user, fills the header through
 * init and asks Const to refresh the user. Picking a new head image goes through
 * FileChooserActivity with request code 1. The chosen URL is sent to the server, the reply is
 * stored as login info, and the image is reloaded. Address book, visitor and label actions pass
 * through checkCer, which reuses a certification prompt still held in cerDialog.
 */
package com.prideza.doulaizu.hmd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.AppDialog;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.AddrListMineActivity;
import com.prideza.doulaizu.hmd.BusinessCardActivity;
import com.prideza.doulaizu.hmd.DemandListActivity;
import com.prideza.doulaizu.hmd.FileChooserActivity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.SplashActivity;
import com.prideza.doulaizu.hmd.UserActActivity;
import com.prideza.doulaizu.hmd.UserLabelActivity;
import com.prideza.doulaizu.model.UserInfo;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.ConfirmDialog;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import java.util.concurrent.Executor;

import org.apache.http.Header;

public class MyselfFragment extends $BaseFragment implements View.OnClickListener {
	private Activity activity;
	private ViewReader reader;
	private TextView text_username, text_label_card;
	private ImageView user_headimage;
	/**
	 * Static, so it outlives this fragment. When true the visitor badge is shown on creation, and
	 * opening the visitor list clears it.
	 */
	public static boolean myvisitor_flag = false;
	private View img_cer;
	private UserInfo userinfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Captured once. init reads this copy rather than Const.LoginUser, and a null login user
		// here makes init throw.
		userinfo = Const.LoginUser;
		activity = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_myself, container,
				false);
		reader = new ViewReader(rootView);
		img_cer = reader.getView(R.id.img_cer);
		text_username = reader.getTextView(R.id.text_username);
		text_label_card = reader.getTextView(R.id.text_label_card);
		user_headimage = reader.getImageView(R.id.user_headimage);
		reader.setOnclick(this, R.id.button_service_phone,
				R.id.button_logout, R.id.button_myaddrbook,
				R.id.button_myvisitor, R.id.button_mylabel,
				R.id.button_mydemand, R.id.button_mybcard, R.id.user_headimage);

		if (myvisitor_flag)
			reader.setVisible(R.id.myvisitor_flag);
		else
			reader.setGone(R.id.myvisitor_flag);

		init();

		Const.requestReqUser(activity, null);

		return rootView;
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		// Falls back to the account name when no real name is set.
		text_username
				.setText(!TextUtils.isEmpty(userinfo.RealName) ? userinfo.RealName
						: userinfo.UserName);
		if (!TextUtils.isEmpty(userinfo.HeadImage)) {
			new ImageTask(activity, Api.picBigHeadFile(userinfo.HeadImage),
					user_headimage, R.drawable.head_default_boy_h)
					.executeOnExecutor(new Executor() {
						public void execute(Runnable runnable) {
							Utils.run(runnable);
						}
					});
		} else {
			user_headimage.setImageResource(R.drawable.head_default_boy_h);
		}

		// IsCer 2 shows the certification icon and one label. 1 and any other value each get their
		// own label, and only the last case turns the text orange.
		img_cer.setVisibility(userinfo.IsCer == 2 ? View.VISIBLE : View.GONE);
		if (userinfo.IsCer == 2) {
			text_label_card.setText("我的名片（已认证）");
		} else if (userinfo.IsCer == 1) {
			text_label_card.setText("我的名片（待审核）");
		} else {
			text_label_card.setText("我的名片（未审核）");
			text_label_card
					.setTextColor(getResources().getColor(R.color.app_orange));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 redraws the header from the captured userinfo.
		if (requestCode == 2)
			init();
		// Code 1 is the head-image chooser started in onClick. A null result means nothing was
		// picked.
		if (requestCode == 1 && data != null) {
			final String image_url = data.getStringExtra("image_url");
			AsyncHttpClient client = new AsyncHttpClient();
			String api = Api.userHeadImage(Const.LoginUser.UserId, image_url);
			client.get(getActivity(), api, null,
					new TextHttpResponseHandler("utf-8") {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Utils.showShortToast(activity,
									"上传头像失败！");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							try {
								// The server reply is saved as the login info and InitLogin
								// rebuilds the user from it. The new image loads only when that
								// succeeds.
								Const.getAppSettingData(activity)
										.setUserLoginInfo(responseString);
								if (Const.InitLogin(activity)) {

									new ImageTask(activity, Api
											.picBigHeadFile(image_url),
											user_headimage)
											.executeOnExecutor(new Executor() {
												public void execute(
														Runnable runnable) {
													Utils.run(runnable);
												}
											});
								}
							} catch (Exception e) {
								e.printStackTrace();
								Utils.showShortToast(
										activity, "上传头像失败！");
							}
						}

					});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_headimage:
			Intent intent = new Intent(activity, FileChooserActivity.class);
			intent.putExtra("fileType", "head");
			// Result arrives in onActivityResult with request code 1.
			startActivityForResult(intent, 1);
			break;
		case R.id.button_mybcard:
			startActivity(new Intent(activity, BusinessCardActivity.class));
			break;
		case R.id.button_mydemand:
			Intent mydmd = new Intent(activity, DemandListActivity.class);
			mydmd.putExtra("model", 0);
			startActivity(mydmd);
			break;
		case R.id.button_myaddrbook:
			if (!checkCer())
				return;
			startActivity(new Intent(activity, AddrListMineActivity.class));
			break;
		case R.id.button_myvisitor:
			if (!checkCer())
				return;
			// Clears the shared badge flag and hides the badge before opening the visitor list.
			myvisitor_flag = false;
			reader.setGone(R.id.myvisitor_flag);
			Intent intent2 = new Intent(activity, UserActActivity.class);
			intent2.putExtra("user-id", Const.LoginUser.UserId);
			intent2.putExtra("act-dir", false);
			startActivity(intent2);
			break;
		case R.id.button_mylabel:
			if (!checkCer())
				return;
			startActivity(new Intent(activity, UserLabelActivity.class));
			break;
		case R.id.button_service_phone:
			Intent ii = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:400-000-0000"));
			// NEW_TASK lets the dial screen start outside this activity's task.
			ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(ii);
			break;
		case R.id.button_logout:
			AppDialog.showConfirmDialog(activity, "是否注销登录？",
					new ConfirmDialog.ActionListener() {
						@Override
						public void onAction(int position, ConfirmDialog dialog,
								Object textData) {
							if (position == ConfirmDialog.ACTION_OK)
								logOUT();
						}
					});
			break;
		}
	}

	private ConfirmDialog cerDialog;

	/**
	 * Returns true only for IsCer of 2 or more. Otherwise it shows the prompt and returns false,
	 * so callers return before starting their activity.
	 */
	private boolean checkCer() {
		if (Const.LoginUser.IsCer < 2) {
			// A new dialog is built only when none is held or the held one reports disabled.
			if (cerDialog == null || cerDialog.isDisable())
				cerDialog = AppDialog
						.showConfirmDialog(
								activity,
								"马上认证",
								"以后再说",
								"对不起，只有认证用户才能参与哦\n一键认证，帮您扩大人脉圈!",
								new ConfirmDialog.ActionListener() {
									@Override
									public void onAction(int position,
											ConfirmDialog dialog, Object t) {
										if (position == ConfirmDialog.ACTION_OK) {
											Intent it = new Intent();
											it.setClass(activity,
													BusinessCardActivity.class);
											startActivity(it);
										}
										// Either button dismisses the dialog and drops the
										// reference, so the next check builds a fresh prompt.
										cerDialog.dismiss();
										cerDialog = null;
									}
								});
			return false;
		}
		return true;
	}

	/**
	 * Saved username, password and login info are cleared and LoginUser nulled before the splash
	 * screen starts and the host activity finishes.
	 */
	void logOUT() {
		Const.getAppSettingData(activity).setConfig("username", "");
		Const.getAppSettingData(activity).setConfig("password", "");
		Const.LoginUser = null;
		Const.getAppSettingData(activity).setUserLoginInfo("");
		Intent intent = new Intent();
		intent.setClass(activity, SplashActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

}
