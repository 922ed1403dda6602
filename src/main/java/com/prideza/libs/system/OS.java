/*
 * Describes the device from Build fields and formats that description as URL-encoded query
 * parameters.
 */
package com.prideza.libs.system;

import android.content.Context;
import android.os.Build;

import com.prideza.libs.extention.MUrl;

/**
 * 系统信息
 */
public class OS {

	public static SystemInfo getSystemInfo(Context context) {
		return new SystemInfo();
	}

	public static class SystemInfo {
		public final String os = "android";
		public final String osVersion = Build.VERSION.RELEASE;
		public final String model = Build.MODEL;

		/**
		 * Device info as a query fragment to append after "&", e.g.
		 * "os=android&os_version=15&model=Pixel"; values are URL-encoded.
		 */
		public String getExtrasSystemInfo() {
			// Encoding keeps spaces or symbols in a model name from breaking the query, e.g.
			// "Pixel 7" becomes "Pixel+7".
			return "os=" + MUrl.encode(os) + "&os_version=" + MUrl.encode(osVersion)
					+ "&model=" + MUrl.encode(model);
		}
	}
}
