/*
 * Builds paths and directories under a per-app folder on external storage and downloads files into
 * them. Constructing CacheManager.File sets the static folder name that every later path uses, so
 * it must be constructed before getCacheDir is called.
 */
package com.prideza.libs.cache;

import android.os.Environment;

import com.prideza.libs.extention.MPath;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 缓存管理
 */
public class CacheManager {

	/**
	 * 文件缓存：SD卡上 <外部存储>/<appName>/ 下的目录和下载
	 */
	public static class File {

		public File(String appName) {
			// The name is static, so the most recently constructed instance's name applies to all
			// instances.
			FileCache.appName = appName;
		}

		/**
		 * The cache root. It is worked out on each call, not in the constructor, because the
		 * constructor runs in a static initializer where storage may not be ready.
		 */
		public static class FileCache {
			private static String appName;

			public static String getCacheFolder() {
				return MPath.combinePath(Environment.getExternalStorageDirectory().getAbsolutePath(), appName);
			}
		}

		/**
		 * 缓存子目录，不存在时创建
		 */
		public String getCacheDir(String sub) {
			// For example, app "abc" and sub "img" give <external storage>/abc/img.
			String dir = MPath.combinePath(FileCache.getCacheFolder(), sub);
			java.io.File dirFile = new java.io.File(dir);
			if (!dirFile.exists()) {
				// mkdirs also creates missing parents; the path is returned whether or not
				// creation succeeded.
				dirFile.mkdirs();
			}
			return dir;
		}

		/**
		 * GETs url into dest. The body goes to a temp file that is renamed only after a complete
		 * 200 reply, so a failed download leaves no file at dest.
		 */
		public boolean downloadFile(String url, java.io.File dest) {
			java.io.File tmp = new java.io.File(dest.getPath() + ".tmp");
			HttpURLConnection conn = null;
			try {
				if (dest.getParentFile() != null) {
					dest.getParentFile().mkdirs();
				}
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				// A non-200 reply returns false before any temp file is opened.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
				return tmp.renameTo(dest);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Runs on every exit: after a successful rename the temp file is already gone,
				// otherwise the partial file is removed.
				tmp.delete();
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
