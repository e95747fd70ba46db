/*
 * Reads and writes single boolean and string values in a named private SharedPreferences file,
 * which pref opens on every call.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ApplicationPrefUtils {

    private static SharedPreferences pref(Context context, String prefFileName) {
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    }

    public static void setBoolean(Context context, String prefFileName, String key, boolean value) {
        // apply() updates the in-memory value at once, so a following getBoolean in the same
        // process sees it, and writes to disk in the background without reporting errors.
        pref(context, prefFileName).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String prefFileName, String key, boolean defaultValue) {
        return pref(context, prefFileName).getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String prefFileName, String key, String defaultValue) {
        return pref(context, prefFileName).getString(key, defaultValue);
    }

    public static void setString(Context context, String prefFileName, String key, String value) {
        pref(context, prefFileName).edit().putString(key, value).apply();
    }
}
