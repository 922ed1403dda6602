/*
 * Shows a read-only dialog at the top of the screen describing one CarPeccancy record. The dialog
 * is filled once, at construction, from the record's fields through a ViewReader over the inflated
 * layout.
 */
package com.prideza.doulaizu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.CarPeccancy;
import com.prideza.doulaizu.utils.ViewReader;

public class CarPeccancyDialog {
	private final Context context;
	private Dialog dialog;

	private CarPeccancy peccancy;

	public CarPeccancyDialog(Context context, CarPeccancy p) {
		this.context = context;
		peccancy = p;
		initView();
	}

	private void initView() {
		View view = View.inflate(context, R.layout.dialog_carpeccancy, null);
		dialog = new Dialog(context);
		dialog.show();
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(0));
		win.setGravity(Gravity.TOP);
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setContentView(view);
		ViewReader reader = new ViewReader(view);
		// TextUtils.isEmpty is true for both null and "", so a missing person, phone or remark
		// shows a placeholder instead of a blank.
		reader.getTextView(R.id.text_person).setText(
				TextUtils.isEmpty(peccancy.person) ? "尚未录入" : peccancy.person);
		reader.getTextView(R.id.text_tel).setText(
				TextUtils.isEmpty(peccancy.phone) ? "尚未录入" : peccancy.phone);
		reader.getTextView(R.id.text_beizhu).setText(
				TextUtils.isEmpty(peccancy.beizhu) ? "暂无备注" : peccancy.beizhu);
		// Time, reason and location are set with no placeholder, so they show whatever the record
		// holds.
		reader.getTextView(R.id.text_time).setText(peccancy.weizhangTime());
		reader.getTextView(R.id.text_reason).setText(peccancy.deed);
		reader.getTextView(R.id.text_location).setText(peccancy.location);
	}
}
