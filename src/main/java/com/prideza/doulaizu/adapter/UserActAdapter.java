/*
 * Builds the rows of a user-activity list. It picks one of three layouts from each item's action
 * code and fills the row through an inner holder. getView inflates or takes a row, attaches a
 * holder, wires the head clicks and then calls setData. setData looks up both people in personDic,
 * writes the status and card text, tags each head container with its person and starts the two
 * head loads. The shared click listener later reads those tags to decide which screen to open.
 */
package com.prideza.doulaizu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.AppDialog;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.PersonActivity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.UserCenterActivity;
import com.prideza.doulaizu.model.PublicAddr;
import com.prideza.doulaizu.model.UserAct;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.ConfirmDialog;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import java.util.concurrent.Executor;

import org.json.JSONException;

public class UserActAdapter extends BaseUserActAdapter {

	public UserActAdapter(Context context) {
		super(context);
	}

	/**
	 * Each case reuses convertView only when its tag's string form equals the action number.
	 * Otherwise it inflates that case's layout, builds a holder and stores the holder as the
	 * view's tag. An action outside 1 to 3 picks no layout and returns convertView exactly as it
	 * was passed in.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserAct item = getList().get(position);
		int layout = 0;
		ViewHolder viewHolder = null;
		switch (item.action) {
		case 1:
			layout = R.layout.item_useract_1;
			if (convertView != null && convertView.getTag().toString().equals("1")) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(layout, null);
				viewHolder = new ViewHolder(convertView);
				// Click listeners are attached only when a holder is created, so a reused view
				// keeps the ones it already had.
				viewHolder.setHeadClick();
				convertView.setTag(viewHolder);
			}
			viewHolder.setData(item);
			break;
		case 2:
			layout = R.layout.item_useract_2;
			if (convertView != null && convertView.getTag().toString().equals("2")) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(layout, null);
				viewHolder = new ViewHolder(convertView);
				viewHolder.setHeadClick();
				convertView.setTag(viewHolder);
			}
			viewHolder.setData(item);
			break;
		case 3:
			layout = R.layout.item_useract_3;
			if (convertView != null && convertView.getTag().toString().equals("3")) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(layout, null);
				viewHolder = new ViewHolder(convertView);
				viewHolder.setHeadClick();
				convertView.setTag(viewHolder);
			}
			viewHolder.setData(item);
			break;
		}
		return convertView;
	}

	/**
	 * Caches the views of one row. The image and container fields are null-checked wherever they
	 * are used.
	 */
	class ViewHolder {
		ViewHolder(View v) {
			root = v;
			reader = new ViewReader(v);
			text_label_status = reader.getTextView(R.id.text_label_status);
			image_person_1 = reader.getImageView(R.id.image_person_1);
			image_person_1_container = reader.getView(R.id.image_person_1_container);
			image_person_2 = reader.getImageView(R.id.image_person_2);
			image_person_2_container = reader.getView(R.id.image_person_2_container);
			text_toperson_name = reader.getTextView(R.id.text_toperson_name);
			text_toperson_job = reader.getTextView(R.id.text_toperson_job);
			text_toperson_label = reader.getTextView(R.id.text_toperson_label);
		}

		private View root;
		private ViewReader reader;
		private TextView text_label_status;
		private ImageView image_person_1;
		private View image_person_1_container;
		private ImageView image_person_2;
		private View image_person_2_container;
		private TextView text_toperson_name;
		private TextView text_toperson_job;
		private TextView text_toperson_label;
		/**
		 * Set back to null when the unverified-user notice is dismissed; nothing in this class
		 * assigns it any other value.
		 */
		private ConfirmDialog alert1Dialog;

		/**
		 * One listener serves both heads and reads the PublicAddr that setData stored on the
		 * clicked container. If IsCer is below 2, a single-button notice is shown. If the UserId
		 * matches Const.LoginUser, the user's own center opens. Anyone else opens PersonActivity
		 * with the address as the "publicaddr" extra.
		 */
		public void setHeadClick() {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the PublicAddr that setData put on this container: the acting
					// user for the first head and the target user for the second.
					PublicAddr addr = (PublicAddr) v.getTag();
					if (addr.userInfo.IsCer < 2) {
						AppDialog.showConfirmDialogSingelButton(getContext(), "该用户暂未认证",
								new ConfirmDialog.ActionListener() {

									@Override
									public void onAction(int position, ConfirmDialog dialog, Object arg) {
										dialog.dismiss();
										alert1Dialog = null;
									}
								});
					} else {
						if (addr.userInfo.UserId == Const.LoginUser.UserId) {
							getContext().startActivity(new Intent(getContext(), UserCenterActivity.class));
						} else {
							Intent intent = new Intent(getContext(), PersonActivity.class);
							intent.putExtra("publicaddr", addr);
							getContext().startActivity(intent);
						}
					}
				}
			};
			if (image_person_1_container != null) {
				image_person_1_container.setOnClickListener(listener);
			}
			if (image_person_2_container != null) {
				image_person_2_container.setOnClickListener(listener);
			}
		}

		/**
		 * Clears both heads to the background color first, so an earlier picture does not stay
		 * visible while the new one loads. It then resolves the two people, fills the text and
		 * starts the image loads.
		 */
		void setData(UserAct act) {
			if (image_person_2 != null) {
				image_person_2.setImageResource(R.color.app_context_bg);
			}
			if (image_person_1 != null) {
				image_person_1.setImageResource(R.color.app_context_bg);
			}
			// Both people are looked up by id. A missing entry falls back to
			// PublicAddr.defaultPerson(), and if that throws, the exception is only printed.
			PublicAddr user = personDic.get(act.user_id);
			PublicAddr toUser = personDic.get(act.to_user_id);
			if (user == null) {
				try {
					user = PublicAddr.defaultPerson();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (toUser == null) {
				try {
					toUser = PublicAddr.defaultPerson();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The card name is used when present; an empty or null card name falls back to the
			// account's UserName.
			String name = toUser.card.getName();
			if (TextUtils.isEmpty(name)) {
				name = toUser.userInfo.UserName;
			}
			// The root view id shows which layout was inflated. Every layout formats the action
			// label with "TA" and the target's name as its two arguments; a label "%s liked %s"
			// would give "TA liked Bob". Layouts 2 and 3 also show the activity's labels.
			if (root.getId() == R.id.useract_1) {
				text_label_status.setText(String.format(act.getActionLabel(), "TA", name));
			}
			if (root.getId() == R.id.useract_2) {
				text_label_status.setText(String.format(act.getActionLabel(), "TA", name));
				text_toperson_label.setText(act.labels);
			}
			if (root.getId() == R.id.useract_3) {
				text_label_status.setText(String.format(act.getActionLabel(), "TA", name));
				text_toperson_label.setText(act.labels);
			}
			text_toperson_name.setText(name);
			// Company and job are joined with one space. A null company shows as the text "null".
			text_toperson_job.setText(toUser.card.getCompany() + " " + toUser.card.getJob());
			// Only the image is null-checked, so the matching container is expected to exist
			// whenever the image does. Its tag is what the click listener reads.
			if (image_person_1 != null) {
				image_person_1_container.setTag(user);
				// The small head file from Api is loaded with the default boy head as the fallback
				// drawable. The inline Executor passes the task's work to Utils.run.
				new ImageTask(context.get(), Api.picSmallHeadFile(user.userInfo.HeadImage), image_person_1,
						R.drawable.head_default_boy).executeOnExecutor(new Executor() {
					@Override
					public void execute(Runnable command) {
						Utils.run(command);
					}
				}, new Void[] {});
			}
			if (image_person_2 != null) {
				image_person_2_container.setTag(toUser);
				new ImageTask(context.get(), Api.picSmallHeadFile(toUser.userInfo.HeadImage), image_person_2,
						R.drawable.head_default_boy).executeOnExecutor(new Executor() {
					@Override
					public void execute(Runnable command) {
						Utils.run(command);
					}
				}, new Void[] {});
			}
		}
	}
}
