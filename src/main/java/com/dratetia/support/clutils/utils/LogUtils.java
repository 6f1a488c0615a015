package com.dratetia.support.clutils.utils;

import android.util.Log;

/**
 * Logging that stays quiet unless debug logging was switched on with {@link #setDebug}.
 */
public class LogUtils {

    private static final String TAG = "clutils";
    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void d(String msg) {
        if (debug) Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (debug) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(Throwable t) {
        Log.e(TAG, "error", t);
    }

    public static void logException(Throwable t) {
        logError(t);
    }
}
