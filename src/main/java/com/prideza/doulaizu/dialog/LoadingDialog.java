/*
 * Provides a ProgressDialog whose content is replaced by a custom layout with two frame
 * animations. The animations are started through the static prepare, so any other view holding the
 * same ids can reuse it.
 */
package com.prideza.doulaizu.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.utils.ViewReader;

public class LoadingDialog extends ProgressDialog {
	public LoadingDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true); // 点击外面取消
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		prepare(new ViewReader(this));
	}

	public static void prepare(ViewReader reader) {
		final ImageView loading_image1 = reader.getImageView(R.id.loading_image1);
		final ImageView loading_image2 = reader.getImageView(R.id.loading_image2);

		loading_image1.setBackgroundResource(R.anim.loading_animation_1);
		// The start is posted rather than run directly, so the AnimationDrawable starts after the
		// view is attached. The cast requires the background resource to be an animation list.
		loading_image1.post(new Runnable() {
			@Override
			public void run() {
				((AnimationDrawable) loading_image1.getBackground()).start();
			}
		});
		loading_image2.setBackgroundResource(R.anim.loading_animation_2);
		loading_image2.post(new Runnable() {
			@Override
			public void run() {
				((AnimationDrawable) loading_image2.getBackground()).start();
			}
		});
	}
}
