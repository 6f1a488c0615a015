package com.dratetia.support.download.log;

import android.util.Log;

/**
 * 下载器日志, off unless a DownloadConfig turns it on. d/w/e are the short forms of
 * debug/warn/error.
 */
public final class DownloadLogger {
    private static final String TAG = "DownloadManager";
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        DownloadLogger.enabled = enabled;
    }

    public static void debug(String msg) {
        if (enabled) Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        if (enabled) Log.w(TAG, msg);
    }

    public static void error(String msg) {
        if (enabled) Log.e(TAG, msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void w(String msg) {
        warn(msg);
    }

    public static void e(String msg) {
        error(msg);
    }
}
