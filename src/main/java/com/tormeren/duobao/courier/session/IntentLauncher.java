package com.tormeren.duobao.courier.session;

import android.content.Context;
import android.os.Bundle;

/**
 * Each open overload passes straight to the prepare method with the same parameters.
 */
public class IntentLauncher {
    public static void open(Context context) {
        prepare(context);
    }

    public static void open(Context context, Bundle bundle) {
        prepare(context, bundle);
    }

    public static void show(Context context, String message) {
    }

    public static void send(Context context, String message) {
    }

    private static void prepare(Context context) {
    }

    private static void prepare(Context context, Bundle bundle) {
    }


}
