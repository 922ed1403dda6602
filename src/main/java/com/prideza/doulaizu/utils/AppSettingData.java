/*
 * Stores the user login info string under one settings key and reads it back parsed as a JSON
 * object.
 */
package com.prideza.doulaizu.utils;

import android.content.Context;

import org.json.JSONObject;

/**
 * 配置存储类
 */
public class AppSettingData extends SettingBase {
    public AppSettingData(Context context) {
        super(context);
    }


    /**
     * Returns null instead of throwing when the string cannot be parsed as a JSON object.
     */
    private JSONObject parseJson(String jsonStr) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 用户登录信息
     */
    private static final String USER_LOGIN_INFO = "user-login-info";

    public void setUserLoginInfo(String userInfo) {
        super.setConfig(USER_LOGIN_INFO, userInfo);
    }

    /**
     * Passes null as the fallback to getConfig; the result is null whenever parsing fails, such as
     * when no info was saved.
     */
    public JSONObject getUserLoginInfo() {
        String userLoginStr = super.getConfig(USER_LOGIN_INFO, null);
        return parseJson(userLoginStr);
    }


}
