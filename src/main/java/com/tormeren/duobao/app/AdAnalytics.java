package com.tormeren.duobao.app;

import android.content.Context;

import cn.branonex.analytics.StatAgent;

import java.util.HashMap;

/**
 * Splash-ad timing statistics; a time of -1 means the load failed.
 */
public class AdAnalytics {

    public static void recordSplashLoad(Context context, String adVersion, long loadTime, String picUrl, long picTime) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ad_version", adVersion);
        map.put("load_time", loadTime);
        map.put("pic_url", picUrl);
        map.put("pic_time", picTime);
        StatAgent.onEvent(context, "splash_ad_load", map);
    }

    public static void recordSplashShow(Context context, String adVersion, long loadTime) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ad_version", adVersion);
        map.put("load_time", loadTime);
        StatAgent.onEvent(context, "splash_ad_show", map);
    }
}
