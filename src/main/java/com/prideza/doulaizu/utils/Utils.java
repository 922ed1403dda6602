/*
 * Collects static helpers for toasts, background work, URL encoding, dp conversion, and loading,
 * encoding and scaling bitmaps. Most delegate to library classes, while the bitmap methods do
 * their own I/O and matrix work.
 */
package com.prideza.doulaizu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.Toast;

import com.prideza.doulaizu.dialog.HmdListDialog;
import com.prideza.libs.extention.MUrl;
import com.prideza.libs.thread.ThreadPoolUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 常用工具方法
 */
public class Utils {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs the runnable on the shared background thread pool, never on the calling thread.
     */
    public static void run(Runnable runnable) {
        ThreadPoolUtils.execute(runnable);
    }

    /**
     * URL-encodes a query value as UTF-8, e.g. "100×100" gives "100%C3%97100"; null gives "".
     */
    public static String encode(String str) {
        return MUrl.encode(str);
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        // Delegates to the dialog class's conversion, so both give the same rounding.
        return HmdListDialog.dip2px(context, dpValue);
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Bitmap 转 PNG 字节数组；needRecycle 为 true 时转换后回收 bitmap
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress because the pixels must still be valid while they are
        // written.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 加载本地路径或网络地址（http 开头）的图片，失败返回 null。网络图片需在后台线程调用。
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        if (isEmpty(url))
            return null;
        try {
            // Any string starting with http, https included, is fetched; everything else is
            // treated as a file path.
            if (url.startsWith("http")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                // The nested finally blocks close the stream and then disconnect, even when
                // decoding throws.
                try {
                    InputStream in = conn.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    conn.disconnect();
                }
            }
            // decodeFile returns null for a missing or undecodable file instead of throwing.
            return BitmapFactory.decodeFile(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 缩放图片到 w×h；null 返回 null
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        if (bitmap == null)
            return null;
        Matrix matrix = new Matrix();
        // Each scale factor is target size over source size on that axis, e.g. 200×100 to 100×100
        // gives 0.5 and 1.0; the last argument turns on filtering.
        matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
