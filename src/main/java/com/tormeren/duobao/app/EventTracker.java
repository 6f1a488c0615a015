package com.tormeren.duobao.app;

import android.content.Context;

import cn.branonex.analytics.StatAgent;

import java.util.HashMap;

/**
 * The app's analytics events; a null context drops the event.
 */
public class EventTracker {

    /**
     * Each event carries its label as the only key, valued 1.
     */
    public static void trackEvent(Context context, String eventId, String label) {
        if (context == null) return;
        HashMap<String, Double> map = new HashMap<>();
        map.put(label, 1.0);
        StatAgent.onEvent(context, eventId, map);
    }
}
