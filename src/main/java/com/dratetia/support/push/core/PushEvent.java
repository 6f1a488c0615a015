/*
 * Holds a notification's route, taken from the "L" extra, together with its string extras map,
 * which may be null.
 */
package com.dratetia.support.push.core;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * 推送通知事件
 */
public class PushEvent {
    private String route;
    private Map<String, String> extras;

    public PushEvent(String route, @Nullable Map<String, String> extras) {
        this.route = route;
        this.extras = extras;
    }

    public String getRoute() {
        return route;
    }
}
