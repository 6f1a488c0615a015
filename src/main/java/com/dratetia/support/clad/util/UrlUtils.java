package com.dratetia.support.clad.util;

import android.content.Context;
import android.provider.Settings;

import com.dratetia.support.clutils.utils.AndroidUtils;

/** Tracking URLs may hold macros such as __TS__, filled in just before the request. */
public class UrlUtils {

    public static boolean isMacroUrl(String url) {
        return url != null && url.matches(".*__[A-Z_]+__.*");
    }

    public static String replaceMacros(Context context, String url) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return url.replace("__TS__", String.valueOf(System.currentTimeMillis()))
                .replace("__ANDROIDID__", androidId == null ? "" : androidId)
                .replace("__IMEI__", AndroidUtils.getDeviceId(context));
    }
}
