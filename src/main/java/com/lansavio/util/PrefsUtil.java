/*
 * Reads and writes string values in two private preference files, tb_settings for settings and
 * ss_history for history, opening the file on every call.
 */
package com.lansavio.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    public static String getWechat(Context context) {
        SharedPreferences settings = context.getSharedPreferences("tb_settings", Context.MODE_PRIVATE);
        // Returns null when no wechat value is stored, while getSetting and getHistory return an
        // empty string for a missing key.
        return settings.getString("wechat", null);
    }

    public static String getHistory(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("ss_history", Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    public static String getSetting(String key, Context context) {
        // Shares the tb_settings file with getWechat, so getSetting with key wechat reads the same
        // value, but gives an empty string when unset.
        SharedPreferences settings = context.getSharedPreferences("tb_settings", Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    public static void saveHistory(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("ss_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes synchronously, on the calling thread.
        editor.commit();
    }

    public static void saveSetting(String key, String value, Context context) {
        SharedPreferences settings = context.getSharedPreferences("tb_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void clearHistory(Context context) {
        SharedPreferences settings = context.getSharedPreferences("ss_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Removes every key from the history file only; settings are untouched.
        editor.clear();
        editor.commit();
    }

    public static String getPid(Context context) {
        String pid = "YOUR_PID";
        return pid;
    }

    public static String getDefaultCount(Context context) {
        // Returns the fixed text 100 for any context.
        String defaultCount = "100";

        return defaultCount;
    }
}
