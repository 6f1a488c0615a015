package com.tormeren.duobao.courier;

import android.content.Context;

/**
 * The app's entry to its sign-in and phone-binding screens, as the login helpers call it.
 */
public class CourierRouter {

    public static void send(Context context, String message) {
        IntentLauncher.send(context, message);
    }

    public static class IntentLauncher extends com.tormeren.duobao.courier.session.IntentLauncher {
    }
}
