package com.tormeren.duobao.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App state kept in SharedPreferences: open count, welcome version, ad click counters, the new-user
 * coin amount, the review channel's typed traffic and the flow floating window's last show.
 */
public class AppStatusPrefs {

    private static final String PREFS_NAME = "duobao_common_status";
    public static final String flowSimpleCountKey = "flow_simple_count";
    public static final String flowTipCountKey = "flow_tip_count";
    private static final String KEY_OPEN_APP_COUNT = "open_app_count";
    private static final String KEY_WELCOME_APP_CODE = "welcome_app_code";
    private static final String KEY_CLICK_RECEIVE = "click_receive_count";
    private static final String KEY_CLICK_CLOSE = "click_close_count";
    private static final String KEY_NEW_USER_COUNT = "new_user_count";
    private static final String KEY_FLOW_ACTIVITY_SHOWN = "flow_activity_shown_time";

    private static SharedPreferences prefs(String name, Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(Context context) {
        return prefs(PREFS_NAME, context);
    }

    public static boolean getBoolean(String name, Context context, String key, boolean def) {
        return prefs(name, context).getBoolean(key, def);
    }

    public static void putBoolean(String name, Context context, String key, boolean value) {
        prefs(name, context).edit().putBoolean(key, value).apply();
    }

    public static String getString2(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void incrementOpenAppCount(Context context) {
        prefs(context).edit().putInt(KEY_OPEN_APP_COUNT, getOpenAppCount(context) + 1).apply();
    }

    public static int getOpenAppCount(Context context) {
        return prefs(context).getInt(KEY_OPEN_APP_COUNT, 0);
    }

    /**
     * The version code stored on the first start, -1 before it is stored.
     */
    public static int getWelcomeAppCode(Context context) {
        return prefs(context).getInt(KEY_WELCOME_APP_CODE, -1);
    }

    public static void setWelcomeAppCode(Context context, int code) {
        prefs(context).edit().putInt(KEY_WELCOME_APP_CODE, code).apply();
    }

    public static void incrementClickReceive(Context context) {
        prefs(context).edit().putInt(KEY_CLICK_RECEIVE, getClickReceiveCount(context) + 1).apply();
    }

    public static int getClickReceiveCount(Context context) {
        return prefs(context).getInt(KEY_CLICK_RECEIVE, 0);
    }

    public static void incrementClickClose(Context context) {
        prefs(context).edit().putInt(KEY_CLICK_CLOSE, getClickCloseCount(context) + 1).apply();
    }

    public static int getClickCloseCount(Context context) {
        return prefs(context).getInt(KEY_CLICK_CLOSE, 0);
    }

    /**
     * Stores the login reward a new user gets, as the server sent it.
     */
    public static void setNewUserCount(Context context, String count) {
        prefs(context).edit().putString(KEY_NEW_USER_COUNT, count).apply();
    }

    /**
     * The new-user coin amount to show, empty before the server sent one.
     */
    public static CharSequence resolveContext(Context context) {
        return prefs(context).getString(KEY_NEW_USER_COUNT, "");
    }

    /**
     * True when the flow window was never shown or its last show is more than seconds ago.
     */
    public static boolean isFlowActivityExpired(Context context, long seconds) {
        long shown = prefs(context).getLong(KEY_FLOW_ACTIVITY_SHOWN, 0L);
        return System.currentTimeMillis() - shown > seconds * 1000L;
    }

    public static void recordFlowActivityShown(Context context) {
        prefs(context).edit().putLong(KEY_FLOW_ACTIVITY_SHOWN, System.currentTimeMillis()).apply();
    }
}
