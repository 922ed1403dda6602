/*
 * Base activity with two loading indicators: an inline view with id loading_container, which the
 * layout must contain, and a LoadingDialog popup created on first use. Each indicator has an
 * immediate close and a delayed close. The delayed close posts to a Handler bound to the calling
 * thread's looper.
 */
package com.prideza.doulaizu.hmd;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.prideza.doulaizu.dialog.LoadingDialog;
import com.prideza.doulaizu.utils.ViewReader;

public class $BaseActivity extends Activity
{

	/**
	 * Set after the first showLoading, so LoadingDialog.prepare runs once per activity instance.
	 */
	private boolean prepared = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 显示Loading
	 */
	public void showLoading()
	{
		if (!prepared)
		{
			LoadingDialog.prepare(new ViewReader(this));
			prepared = true;
		}
		this.findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 关闭Loading
	 */
	public void closeLoading()
	{
		this.findViewById(R.id.loading_container).setVisibility(View.GONE);
	}
	
	/**
	 * 延时关闭Loading
	 */
	public void closeLoading(int delayMillis)
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				$BaseActivity.this.findViewById(R.id.loading_container).setVisibility(View.GONE);
			}
		}, delayMillis);
	}
	
	private LoadingDialog dialogLoading;
	
	/**
	 * 显示弹窗Loading
	 */
	public void showDialogLoading()
	{
		// The dialog is built on first use and then reused, and a call while it is already showing
		// returns without showing it again.
		if (dialogLoading == null)
			dialogLoading = new LoadingDialog(this);
		else if (dialogLoading.isShowing())
			return;
		dialogLoading.show();
	}
	
	/**
	 * 关闭弹窗Loading
	 */
	public void closeDialogLoading()
	{
		if (dialogLoading != null)
			dialogLoading.dismiss();
	}
	
	/**
	 * 延时关闭弹窗Loading
	 */
	public void closeDialogLoading(int delayMillis)
	{
		
		// The null check runs when the delay expires, not when this method is called.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (dialogLoading != null)
					dialogLoading.dismiss();
			}
		}, delayMillis);
	}
}
