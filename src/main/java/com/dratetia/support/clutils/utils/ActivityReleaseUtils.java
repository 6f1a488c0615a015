package com.dratetia.support.clutils.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Cuts the references the input method manager keeps to a destroyed activity's views, so the
 * activity can be collected.
 */
public class ActivityReleaseUtils {

    public static void release(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field f = InputMethodManager.class.getDeclaredField(name);
                f.setAccessible(true);
                Object view = f.get(imm);
                if (view instanceof android.view.View
                        && ((android.view.View) view).getContext() == activity) {
                    f.set(imm, null);
                }
            } catch (Throwable ignored) {
                // field absent on this Android version
            }
        }
    }
}
