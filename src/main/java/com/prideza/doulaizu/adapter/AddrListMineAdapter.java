/*
 * Builds the parent adapter with the display width in pixels from the Activity's window manager;
 * any other context fails the cast.
 */
package com.prideza.doulaizu.adapter;

import android.app.Activity;
import android.content.Context;

/**
 * 我的通讯录：行与BOSS通讯录相同（AddrListAdapter），标签按屏幕宽度排一行。
 * context必须是Activity。
 */
public class AddrListMineAdapter extends AddrListAdapter {
	public AddrListMineAdapter(Context context) {
		super(context, ((Activity) context).getWindowManager().getDefaultDisplay().getWidth());
	}
}
