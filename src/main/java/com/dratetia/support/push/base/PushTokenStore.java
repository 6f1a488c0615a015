/*
 * Keeps the last registration id under key "token" in a private SharedPreferences file. apply
 * writes to disk in the background. loadToken returns "" when nothing was saved.
 */
package com.dratetia.support.push.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送token本地缓存
 */
class PushTokenStore {

    static void saveToken(Context context, String token) {
        SharedPreferences sp = context.getSharedPreferences("aurora_push", Context.MODE_PRIVATE);
        sp.edit().putString("token", token).apply();
    }

    static String loadToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("aurora_push", Context.MODE_PRIVATE);
        return sp.getString("token", "");
    }
}
