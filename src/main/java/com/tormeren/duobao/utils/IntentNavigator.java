/*
 * Starts screens while carrying the "_from_" source code and "_from_url_" extras from intent to
 * intent, and tests incoming intents for those extras and for notification or "openNothing"
 * markers.
 */
package com.tormeren.duobao.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormeren.duobao.ui.CommonBrowserActivity;
import com.tormeren.duobao.ui.StartPageActivity;

public final class IntentNavigator {

    public static void openStartPage(Context context, int from, String fromUrl) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, StartPageActivity.class);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("_from_", from);
        intent.putExtra("_from_url_", fromUrl);
        context.startActivity(intent);
    }

    /**
     * @param context  上下文
     * @param fromIntent 上界面传来的intent
     * @param clazzName 目标界面的名称
     */
    public static void openActivityFromIntent(Context context, Intent fromIntent, Class<? extends Activity> clazzName) {
        // Either argument being null makes this a no-op rather than starting a screen without the
        // source extras.
        if (context != null && fromIntent != null) {
            // A missing source defaults to 0, which openBrowserFromIntent treats as "no source".
            int from = fromIntent.getIntExtra("_from_", 0);
            String fromUrl = fromIntent.getStringExtra("_from_url_");
            Intent intent = new Intent(context, clazzName);
            if (context instanceof Application) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("_from_", from);
            intent.putExtra("_from_url_", fromUrl);
            context.startActivity(intent);
        }
    }

    public static void openBrowserFromIntent(Context context, Intent fromIntent) {
        if (context == null) {
            return;
        }
        int from = fromIntent.getIntExtra("_from_", 0);
        String fromUrl = fromIntent.getStringExtra("_from_url_");
        // The browser opens only for a positive source with a non-empty URL; PushHelper's
        // openStartPage call stores 1 and the route, so a non-empty route passes this check.
        if (from > 0 && !TextUtils.isEmpty(fromUrl)) {
            CommonBrowserActivity.startWithUrl(context, fromUrl);
        }
    }

    public static boolean isFromSource(Intent intent, int source) {
        // Intents without the extra read as 0, so isFromSource(intent, 0) is true for them.
        return intent != null && intent.getIntExtra("_from_", 0) == source;
    }

    /**
     * 判断一个Intent是否是一个Notification发出的intent
     *
     * @param intent intent
     */
    public static boolean isNotificationIntent(Intent intent) {
        // Both extras must be present; either one alone does not count.
        return intent != null && intent.hasExtra("msgId") && intent.hasExtra("notificationActionType");
    }

    /**
     * 判断是否是不需要打开任何页面的intent
     *
     * @param intent intent
     */
    public static boolean isOpenNothing(Intent intent) {
        // Only the exact query value "1" counts; a missing parameter or any other value returns
        // false.
        return intent.getData() != null && TextUtils.equals(intent.getData().getQueryParameter("openNothing"), "1");
    }
}
