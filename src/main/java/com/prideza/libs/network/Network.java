/*
 * Reports whether the active network is available or connected. Both checks use one
 * ConnectivityManager lookup, which yields null when there is no service or no active network.
 */
package com.prideza.libs.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class Network {

	/**
	 * 当前网络是否可用（有活动网络且可用）
	 */
	public static boolean isAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// No active network counts as unavailable.
		return info != null && info.isAvailable();
	}

	/**
	 * 当前网络是否已连接
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
