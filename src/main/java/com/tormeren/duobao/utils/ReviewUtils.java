package com.tormeren.duobao.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Store-review builds get the reduced review UI. Such a build marks itself in its manifest with
 * <meta-data android:name="APP_REVIEW_CHANNEL" android:value="true"/>.
 */
public class ReviewUtils {

    public static boolean isAppReviewChannel(Context context) {
        if (context == null) return false;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean("APP_REVIEW_CHANNEL", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
