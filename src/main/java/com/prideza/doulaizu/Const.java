/*
 * Holds process-wide state shared across screens: the logged-in user, settings, a file cache, a
 * lazily built AppSettingData and the haveCard flag. InitLogin rebuilds LoginUser from the login
 * JSON stored in AppSettingData. requestReqUser refreshes that stored JSON from the server and
 * then calls InitLogin again. The request helpers send asynchronous GETs with AsyncHttpClient,
 * decode bodies as UTF-8 and ignore failures, so callers learn of success only through the shared
 * fields or the Callback.
 */
package com.prideza.doulaizu;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.model.UserInfo;
import com.prideza.doulaizu.utils.AppFileCache;
import com.prideza.doulaizu.utils.AppSettingData;

import org.apache.http.Header;
import org.json.JSONObject;

public class Const {
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static UserInfo LoginUser = null;
    public static JSONObject Setting = null;
    public static AppFileCache $AppFileCache = new AppFileCache("doulaizu.platform");
    /**
     * Built once from the Activity passed to the first getAppSettingData call; Activity arguments
     * on later calls are ignored.
     */
    private static AppSettingData appSettingData = null;
    public static boolean haveCard = false;

    public static AppSettingData getAppSettingData(Activity a) {
        if (appSettingData == null) {
            appSettingData = new AppSettingData(a);
        }
        return appSettingData;
    }

    /**
     * Returns false and leaves LoginUser null when UserInfo.parse yields null, so the return value
     * doubles as the logged-in check.
     */
    public static boolean InitLogin(Activity a) {
        JSONObject obj = getAppSettingData(a).getUserLoginInfo();
        LoginUser = UserInfo.parse(obj);
        return LoginUser != null;
    }

    public static void requestAction(Activity a, String action) {
        String device = "android";
        // Sends a null id before login, which Api.userAction turns into an empty user_id value;
        // the response is discarded.
        Integer user_id = LoginUser == null ? null : LoginUser.UserId;
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Api.userAction(device, user_id, action);
        client.get(a, url, null, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
            }
        });
    }

    public static void requestReqUser(final Activity a, final Callback callback) {
        // Does nothing when no user is logged in, and on a failed request the callback is never
        // called.
        if (LoginUser != null) {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = Api.userInfo(LoginUser.UserId);
            client.get(a, url, null, new TextHttpResponseHandler("utf-8") {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    // The raw response replaces the stored login info before parsing, so InitLogin
                    // reads the new data. The callback runs only if that data parses to a user.
                    getAppSettingData(a).setUserLoginInfo(s);
                    if (InitLogin(a)) {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                }
            });
        }
    }

    public static void requestHaveCard(final Activity a) {
        AsyncHttpClient client = new AsyncHttpClient();
        // LoginUser is read without a null check, so this must be called only after a successful
        // login.
        String url = Api.haveCard(LoginUser.UserId);
        client.get(a, url, null, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // optBoolean gives false when result is missing. A body that is not JSON
                    // throws into the empty catch and leaves haveCard unchanged.
                    haveCard = obj.optBoolean("result");
                } catch (Exception e) {
                }
            }
        });
    }

    public interface Callback {
        void onFinish();
    }
}
