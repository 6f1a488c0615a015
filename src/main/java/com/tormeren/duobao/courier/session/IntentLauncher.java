package com.tormeren.duobao.courier.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Each open overload passes straight to the prepare method with the same parameters. open and
 * show start the sign-in screen, send the phone-binding screen; both are named, not imported, so
 * this holder needs no screen class.
 */
public class IntentLauncher {
    public static void open(Context context) {
        prepare(context);
    }

    public static void open(Context context, Bundle bundle) {
        prepare(context, bundle);
    }

    public static void show(Context context, String message) {
        prepare(context);
    }

    public static void send(Context context, String message) {
        start(context, "com.tormeren.duobao.ui.setting.UpdateUserPhoneActivity", null);
    }

    private static void prepare(Context context) {
        prepare(context, null);
    }

    private static void prepare(Context context, Bundle bundle) {
        start(context, "com.tormeren.duobao.ui.login.LoginActivity", bundle);
    }

    private static void start(Context context, String activity, Bundle bundle) {
        Intent intent = new Intent().setClassName(context, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


}
