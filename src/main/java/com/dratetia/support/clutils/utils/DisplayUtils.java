package com.dratetia.support.clutils.utils;

import android.content.res.Resources;

/**
 * dp/px conversion on the system display metrics. The several spellings the callers use all
 * mean the same conversion.
 */
public class DisplayUtils {

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dp2pxFloat(float dp) {
        return dp * density();
    }

    public static int dp2px(float dp) {
        return (int) (dp2pxFloat(dp) + 0.5f);
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(int dp) {
        return dp2px((float) dp);
    }

    public static int dipToPx(float dp) {
        return dp2px(dp);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static float pxToDp(int px) {
        return px / density();
    }

    public static int px2dp(int px) {
        return (int) (pxToDp(px) + 0.5f);
    }

    public static int toDp(int px) {
        return px2dp(px);
    }
}
