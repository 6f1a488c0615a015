package com.tormeren.duobao.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chosen server environment and the last host configuration fetched at start, kept as the
 * fallback when the next fetch fails.
 */
public class HttpPrefs {

    private static final String PREFS_NAME = "duobao_http";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 when no environment was chosen.
     */
    public static int getEnv(Context context) {
        return prefs(context).getInt("env", 0);
    }

    public static String getGetUrl(Context context) {
        return prefs(context).getString("get_url", null);
    }

    public static void setGetUrl(Context context, String value) {
        prefs(context).edit().putString("get_url", value).apply();
    }
}
