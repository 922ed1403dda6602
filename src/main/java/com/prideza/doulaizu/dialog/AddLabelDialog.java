/*
 * Shows a centred input dialog as soon as it is constructed and hands the trimmed label text to
 * the OnOk callback when the user confirms. The constructor stores the context and callback before
 * initView runs, because the click listeners built there read both. Cancel only dismisses the
 * dialog, while confirm either delivers a non-empty label or keeps the dialog open and shows a
 * toast.
 */
package com.prideza.doulaizu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prideza.doulaizu.hmd.R;

public class AddLabelDialog {

	private final Context context;
	private Dialog dialog;
	private EditText text_label;
	private Button button_ok, button_cancel;

	/**
	 * Receives the label only for a confirmed, non-empty entry; the cancel listener never calls
	 * it.
	 */
	private OnOk onok;

	public interface OnOk {

		void onOk(String label);
	}

	public AddLabelDialog(Context context, OnOk onok) {
		this.context = context;
		this.onok = onok;
		initView();
	}

	private void initView() {
		View view = View.inflate(context, R.layout.dialog_addlabel, null);
		dialog = new Dialog(context);
		dialog.show();
		Window win = dialog.getWindow();
		// Colour value 0 is fully transparent, so only the inflated layout's own background is
		// drawn.
		win.setBackgroundDrawable(new ColorDrawable(0));
		win.setGravity(Gravity.CENTER);
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setContentView(view);
		text_label = (EditText) view.findViewById(R.id.text_label);
		text_label.requestFocus();
		button_ok = (Button) view.findViewById(R.id.button_ok);
		button_cancel = (Button) view.findViewById(R.id.button_cancel);

		button_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		button_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because the text is trimmed, input made only of spaces counts as empty: for
				// example, "  " becomes "" and takes the toast branch.
				String label = text_label.getText().toString().trim();
				if (label.length() > 0) {
					// The callback runs before dismiss, so it is called while the dialog is still
					// showing.
					onok.onOk(label);
					dialog.dismiss();
				} else {
					text_label.requestFocus();
					Toast.makeText(button_cancel.getContext(),
							"请输入印象标签（最多6个字）", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
}
