/*
 * Reports whether external storage is mounted; a read-only mount returns false.
 */
package com.prideza.libs.system;

import android.os.Environment;

/**
 * 设备信息
 */
public class Device {

	/**
	 * SD卡（外部存储）是否已挂载
	 */
	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
