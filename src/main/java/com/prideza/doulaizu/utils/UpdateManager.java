/*
 * Compares a server version descriptor with the installed versionCode and, when the server's is
 * newer, asks in a confirm dialog whether to open the download URL. One static instance keeps the
 * latest caller's context. checkUpdateConfig captures that context when it starts, so a later
 * getInstance call does not redirect a reply already in flight.
 */
package com.prideza.doulaizu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.AppDialog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 版本更新检查
 * <p>
 * GETs Api.upgrade(), which answers {"version_code":int,"version_name":"..","url":".."}. When
 * version_code is above this app's versionCode, a ConfirmDialog offers the new version; OK opens
 * url (the download) in the browser.
 */
public class UpdateManager {
    /**
     * True while an upgrade is being downloaded in the app. The download here is handed to the
     * browser, so it stays false.
     */
    public static boolean isUpgrading = false;

    private static UpdateManager instance;
    /**
     * Replaced on every getInstance call and read once by checkUpdateConfig.
     */
    private Context context;

    private UpdateManager() {
    }

    /**
     * The single instance, bound to the context of the latest caller, which shows its dialogs.
     */
    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager();
        }
        instance.context = context;
        return instance;
    }

    /**
     * @param showNoUpdate 调用方都传 false：静默检查，无新版本或检查失败时不提示
     */
    public void checkUpdateConfig(final boolean showNoUpdate) {
        // Copied into a final local so the async callbacks use the context that was current when
        // the check began.
        final Context ctx = context;
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(ctx, Api.upgrade(), null, new TextHttpResponseHandler("utf-8") {
            // A network failure is ignored and no message is shown.
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    // A reply without url never prompts, because the empty string fails the length
                    // check below.
                    int versionCode = json.optInt("version_code");
                    final String url = json.optString("url");
                    // Example: server code 12 against installed 11 with a non-empty url prompts;
                    // 11 against 11 does not.
                    int current = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                    if (versionCode > current && url.length() > 0) {
                        // A finishing Activity gets no dialog, so the prompt is dropped when the
                        // reply arrives during shutdown.
                        if (ctx instanceof Activity && ((Activity) ctx).isFinishing())
                            return;
                        AppDialog.showConfirmDialog(ctx, "立即更新", "以后再说",
                                "发现新版本" + json.optString("version_name") + "，是否更新？",
                                new ConfirmDialog.ActionListener() {
                                    @Override
                                    public void onAction(int type, ConfirmDialog dialog, Object extra) {
                                        if (type == ConfirmDialog.ACTION_OK) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            // NEW_TASK lets startActivity work even when ctx is
                                            // not an Activity.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            ctx.startActivity(intent);
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
