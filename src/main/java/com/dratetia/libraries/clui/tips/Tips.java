package com.dratetia.libraries.clui.tips;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short text tips shown as a toast. Safe to call from any thread: the toast is shown on the main
 * thread. Empty text shows nothing.
 */
public final class Tips {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Tips() {
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(final Context context, final CharSequence text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, duration).show();
        } else {
            MAIN.post(() -> Toast.makeText(app, text, duration).show());
        }
    }

    /** A message from the server, shown like any tip. */
    public static void showMessage(Context context, CharSequence message) {
        show(context, message);
    }
}
