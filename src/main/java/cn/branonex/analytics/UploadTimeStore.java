package cn.branonex.analytics;

import android.content.Context;

/**
 * Keeps the time of the last purge of old request-stat rows.
 */
public class UploadTimeStore {

    private static final String PREFS = "analytics_sdk";
    private static final String KEY_LAST_CLEAN_TIME = "last_clean_time";

    public static long readLastCleanTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_LAST_CLEAN_TIME, 0L);
    }

    public static void saveLastCleanTime(Context context, long time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_CLEAN_TIME, time).apply();
    }
}
