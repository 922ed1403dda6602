/*
 * Stores string settings in one private preferences file that every instance shares;
 * getConfigBoolean reads a flag stored as a string.
 */
package com.prideza.doulaizu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值配置存储（SharedPreferences）
 */
public class SettingBase {
    private static final String PREFS_NAME = "app-setting";
    private final SharedPreferences prefs;

    public SettingBase(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setConfig(String key, String value) {
        // commit writes synchronously, so the value is on disk when this returns, at the cost of
        // blocking the caller.
        prefs.edit().putString(key, value).commit();
    }

    /**
     * Returns def when nothing is stored under key.
     */
    public String getConfig(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public String getConfig(String key) {
        return getConfig(key, null);
    }

    /**
     * Only the stored value "1" counts as true.
     */
    public boolean getConfigBoolean(String key) {
        // Stored values such as "true" or "0" read as false, as does a missing key.
        return "1".equals(getConfig(key));
    }
}
