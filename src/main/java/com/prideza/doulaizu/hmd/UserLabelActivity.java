/*
 * Shows one user's impression labels in a flow layout and lets them be changed. The owner adds
 * labels only on screen, marks existing ones for deletion by toggling their selection, and sends
 * both through the save button after a confirm dialog. A visitor's new label is sent at once, and
 * tapping a label praises it. onCreate picks the user from the "label-user" extra and calls
 * reqUserLable to fill the layout, and each label view carries its UserLabel as tag for onClick,
 * getNewLabel and getSelectedLabel to read. Every successful server change calls reqUserLable
 * again, and visitors must pass checkCer before adding or praising.
 */
package com.prideza.doulaizu.hmd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.AppDialog;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.dialog.AddLabelDialog;
import com.prideza.doulaizu.model.UserLabel;
import com.prideza.doulaizu.utils.ConfirmDialog;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.prideza.libs.ui.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 印象标签界面
 */
public class UserLabelActivity extends Activity implements View.OnClickListener {
	private ViewReader reader;
	/**
	 * labelParams is copied from the layout's second child on the first load and given to every
	 * label view, since addLabel inflates without a parent.
	 */
	private ViewGroup.LayoutParams labelParams, imageParams;
	private LinearLayout images_container;
	private FlowLayout person_lable_container;
	private View container_hudong, container_image;
	private TextView text_hudong_label;
	private int userId;
	/**
	 * True when the shown user is the logged-in one; this switches the title, the save button,
	 * what adding a label does and what tapping a label does.
	 */
	private boolean myself = false;
	private ActionBarController.BaseActionBar actionBarController;
	private View view_right_yellow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlabel);
		reader = new ViewReader(this);

		// Without the extra, the page shows the logged-in user's own labels.
		userId = getIntent().getIntExtra("label-user", Const.LoginUser.UserId);
		myself = userId == Const.LoginUser.UserId;
		images_container = (LinearLayout) findViewById(R.id.images_container);
		person_lable_container = (FlowLayout) findViewById(R.id.person_lable_container);
		container_hudong = reader
				.getView(R.id.container_hudong);
		view_right_yellow = reader
				.getView(R.id.view_right_yellow);
		container_image = reader
				.getView(R.id.container_image);
		text_hudong_label = reader
				.getTextView(R.id.text_hudong_label);

		container_hudong.setVisibility(View.GONE);
		 // The label area stays hidden until the first list response arrives, so the layout's
		 // template children are not shown; if the request fails it stays hidden.
		 person_lable_container.setVisibility(View.INVISIBLE);
		actionBarController = new ActionBarController.ActionBarThree(this);
        actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV| ActionBarController.ActionBarThree.RIGHT$TV);
        actionBarController.setTextSource(ActionBarController.ActionBarThree.RIGHT$TV, "保存");
        actionBarController.setOnclickListener(ActionBarController.ActionBarThree.RIGHT$TV,
				onRightButtonClick);

		findViewById(R.id.text_addlabel).setOnClickListener(this);
		container_image.setOnClickListener(this);

		reqUserLable();
	 reqHuDong();
	}

	@SuppressWarnings("deprecation")
	private void reqUserLable() {
		// Only the owner gets the right-hand save button; for others the bar is reset to the back
		// button and title.
		if (myself) {
			actionBarController.setTextSource(
					ActionBarController.ActionBarThree.CENTER$TV, "我的印象标签");
			actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV| ActionBarController.ActionBarThree.RIGHT$TV);
		} else {
			actionBarController.setTextSource(
					ActionBarController.ActionBarThree.CENTER$TV, "他的印象标签");
			actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV);
		}

		String api = Api.userLabelList(userId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, api, null, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {

				Utils.showShortToast(UserLabelActivity.this, "获取数据失败！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {

				try {
					JSONObject json = new JSONObject(responseString);
					JSONArray labelArray = json.getJSONArray("list");
					List<UserLabel> list = UserLabel.parse(labelArray);

					// This must run before the loop below, which removes child 1 on the first
					// load; later loads reuse the saved params.
					if (labelParams == null) {
						labelParams = person_lable_container.getChildAt(1)
								.getLayoutParams();
					}

					// 只保留第一个子视图，移除旧标签
					while (person_lable_container.getChildCount() != 1) {
						person_lable_container
								.removeViewAt(person_lable_container
										.getChildCount() - 1);
					}
					// With an empty "list", only child 0 remains afterwards. A missing one throws
					// above and leaves the labels shown.
					for (UserLabel a : list) {
						addLabel(a);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Shown after any successful response, even when the JSON failed to parse.
				person_lable_container.setVisibility(View.VISIBLE);

			}
		});

	}

	/**
	 * Each label view is tagged with its UserLabel and uses the activity as click listener, so
	 * onClick can tell it apart from the add button and the image area.
	 */
	private void addLabel(UserLabel data) {
		View v = getLayoutInflater().inflate(R.layout.label_b, null);
		TextView text_labelname = (TextView) v
				.findViewById(R.id.text_labelname);
		TextView text_labelpraise_count = (TextView) v
				.findViewById(R.id.text_labelpraise_count);
		// For a count of zero or less the count view is hidden, so the label shows only its text.
		if (data.praise_count>0) {
			text_labelpraise_count.setText(String.valueOf(data.praise_count));
		} else {
			text_labelpraise_count.setVisibility(View.GONE);
			text_labelpraise_count.setText("");
		}
		text_labelname.setText(data.label);
		v.setLayoutParams(labelParams);
		v.setOnClickListener(this);
			v.setTag(data);
		person_lable_container.addView(v);
	}

	/**
	 * Sends a label to another user's page at once; only a true "result" reloads the list, and a
	 * false one shows no message.
	 */
	private void addLabelToHer(final String label) {
		String api = Api.userLabelInsert(
				Const.LoginUser.UserId, userId, label);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, api, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
				Toast.makeText(UserLabelActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {

				try {
					JSONObject json = new JSONObject(responseString);
					boolean result = json.optBoolean("result");
					if (result) {
						Toast.makeText(UserLabelActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
						reqUserLable();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void reqHuDong() {
	}

	@Override
	public void onClick(View v) {
		// This opens the acts of the user this page shows: my visitors on my own page, what he
		// did on another's (as his profile does).
		if (v.getId() == R.id.container_image) {
			Intent intent = new Intent(UserLabelActivity.this,
					UserActActivity.class);
			intent.putExtra("user-id",
					userId);
			intent.putExtra("act-dir", !myself);
			startActivity(intent);
		}
		// This check runs on every click, so a visitor who is not certified also gets the
		// certification dialog after tapping the image area.
		if (myself||checkCer()) {
			// 添加印象标签
			if (v.getId() == R.id.text_addlabel) {
				new AddLabelDialog(UserLabelActivity.this,
						new AddLabelDialog.OnOk() {

							@Override
							public void onOk(String label) {
								// The owner's new label has no id set and exists only on screen
								// until save; getNewLabel picks it up by its id of 0.
								if (myself) {
									UserLabel l = new UserLabel();
									l.label = label;
									l.creator_id = Const.LoginUser.UserId;
									addLabel(l);
								} else {
									addLabelToHer(label);
								}

							}
						});
			}
			// 选择标签
			if (v.getTag() != null && v.getTag() instanceof UserLabel) {
				if (myself) {
					// Selection is the owner's mark for deletion, read back by getSelectedLabel
					// when saving.
					v.setSelected(!v.isSelected());
				} else {
					praiseLabel((UserLabel) v.getTag());
				}

			}
		}
	}
	private ConfirmDialog cerDialog;

	/**
	 * A user counts as certified when IsCer is 2 or more. Otherwise this returns false and shows a
	 * dialog whose OK button opens BusinessCardActivity. The dialog is kept while it is still
	 * usable, so repeated taps do not stack dialogs. Either button dismisses it and clears the
	 * field so the next check builds a new one.
	 */
	private boolean checkCer() {
		boolean res = false;
		if (Const.LoginUser.IsCer < 2) {
			if (cerDialog == null || cerDialog.isDisable()) {
				cerDialog = AppDialog.showConfirmDialog(this, "马上认证",
						"以后再说", "对不起，只有认证用户才能参与哦\n一键认证，帮您扩大人脉圈!",
						new ConfirmDialog.ActionListener() {
							@Override
							public void onAction(int position, ConfirmDialog dialog,
                                                 Object obj) {
								if (position == ConfirmDialog.ACTION_OK) {
									Intent intent = new Intent();
									intent.setClass(UserLabelActivity.this,
											BusinessCardActivity.class);
									startActivity(intent);
								}
								cerDialog.dismiss();
								cerDialog = null;
							}
						});
			}

		} else {
			res = true;
		}
		return res;
	}
	/**
	 * 点赞标签
	 */
	private void praiseLabel(final UserLabel label) {
		String api = Api.userLabelPraise(label.userlabel_id,Const.LoginUser.UserId,  label.user_id, label.label);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, api, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
				Toast.makeText(UserLabelActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {

				try {
					JSONObject json = new JSONObject(responseString);
					boolean result = json.optBoolean("result");
					if (result) {
						Toast.makeText(UserLabelActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
						reqUserLable();
					}else {
						Toast.makeText(UserLabelActivity.this, "你已经赞过了", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 获取选中标签
	 */
	private List<Long> getSelectedLabel() {
		List<Long> list = new ArrayList<Long>();
		for (int i = 0; i < person_lable_container.getChildCount(); i++) {
			View v = person_lable_container.getChildAt(i);
			if (v.isSelected()) {
				UserLabel l = (UserLabel) v.getTag();
				long id = l.userlabel_id;
				if (id > 0) {
					list.add(id);
				}
			}
		}
		return list;
	}

	/**
	 * 获取新标签
	 */
	private List<String> getNewLabel() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < person_lable_container.getChildCount(); i++) {
			View v = person_lable_container.getChildAt(i);
			if (v.getTag() != null && v.getTag() instanceof UserLabel) {
				UserLabel l = (UserLabel) v.getTag();
				if (l.userlabel_id == 0) {
					list.add(l.label);
				}
			}
		}
		return list;
	}

	@SuppressWarnings("deprecation")
	private void saveLabel() {
		final List<String> labelList = getNewLabel();
		final List<Long> deleteList = getSelectedLabel();
		if (labelList.size() == 0 && deleteList.size() == 0) {
			Toast.makeText(this, "没有要保存的信息！", Toast.LENGTH_SHORT).show();
			return;
		}
		String msg = "";
		if (labelList.size() > 0) {
			msg = "新增" + labelList.size() + "个印象标签";
		}
		if (deleteList.size() > 0) {
			if (labelList.size() > 0) {
				msg += "，";
			}
			msg += "删除" + deleteList.size() + "个印象标签\n";
		}
		msg += "您确认要保存么？";
		d = AppDialog.showConfirmDialog(this, msg,
				new ConfirmDialog.ActionListener() {
					@Override
					public void onAction(int position, ConfirmDialog dialog,
                                         Object obj) {
						if (position == ConfirmDialog.ACTION_OK) {
							d.dismiss();
							save(labelList, deleteList);
						}
					}
				});
		
	}

	/**
	 * 保存印象标签
	 */
	private void save(List<String> labelList, List<Long> deleteList) {
		String deleteIds = "", addLabels = "";
		for (long l : deleteList) {
			deleteIds += l + ",";
		}
		for (String label : labelList) {
			addLabels += label + ",";
		}

		String api = Api.userLabelSave(
				Const.LoginUser.UserId, userId,
				deleteIds, addLabels);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, api, null, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
				Toast.makeText(UserLabelActivity.this, "请求失败！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {

				try {
					JSONObject json = new JSONObject(responseString);
					int result = json.optInt("result");
					if (result > 0) {
						Toast.makeText(UserLabelActivity.this, "保存成功！",
								Toast.LENGTH_SHORT).show();
						reqUserLable();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Wired to the right-hand text in onCreate, which only the owner's bar shows.
	 */
	private View.OnClickListener onRightButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserLabelActivity.this.saveLabel();
		}
	};
	/**
	 * The save confirm dialog, set before its listener can run.
	 */
	ConfirmDialog d = null;
}
