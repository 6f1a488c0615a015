/*
 * Receives registration, custom messages, and notification arrive and open events from the push
 * layer.
 */
package com.dratetia.support.push.core;

public interface PushCallback {

    void onRegistered(int platform, String token);

    void onMessageReceived(PushMessage message);

    void onNotificationReceived(PushEvent event);

    void onNotificationOpened(PushEvent event);
}
