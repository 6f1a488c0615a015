package com.tormeren.duobao.utils;

import android.content.Context;

/**
 * Plain values in the app's default preferences file.
 */
public class PrefsUtil {

    private static final String PREFS_NAME = "duobao_prefs";

    public static long getLong(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
