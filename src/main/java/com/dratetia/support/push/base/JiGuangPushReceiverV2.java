/*
 * Receives JPush SDK callbacks and forwards them as PushMessage or PushEvent objects to whatever
 * PushCallback PushManager currently holds. Extras arrive as JSON text and are flattened by
 * parseExtras into a string map. Notification events are only forwarded when that map has a
 * non-empty "L" route. The registration id is also cached in PushTokenStore, which BasePush reads
 * when the SDK has no id.
 */
package com.dratetia.support.push.base;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.dratetia.support.push.PushManager;
import com.dratetia.support.push.core.PushCallback;
import com.dratetia.support.push.core.PushEvent;
import com.dratetia.support.push.core.PushMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns JPush callbacks into PushManager callback events.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class JiGuangPushReceiverV2 extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        // The extras may be null when the JSON is missing or bad; the message text is still
        // delivered.
        PushMessage pushMessage = new PushMessage(customMessage.message, parseExtras(customMessage.extra));
        // If no callback is set, the message is dropped and is not queued.
        PushCallback callback = PushManager.getInstance().getCallback();
        if (callback != null) {
            callback.onMessageReceived(pushMessage);
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        Map<String, String> extras = parseExtras(notificationMessage.notificationExtras);
        // Notifications whose extras fail to parse, or that lack a non-empty "L" value, reach no
        // callback at all.
        if (extras != null) {
            String route = extras.get("L");
            if (route != null && route.length() > 0) {
                PushEvent pushEvent = new PushEvent(route, extras);
                PushCallback callback = PushManager.getInstance().getCallback();
                if (callback != null) {
                    callback.onNotificationReceived(pushEvent);
                }
            }
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        // Same filter as onNotifyMessageArrived: no parsed "L" route, no event.
        super.onNotifyMessageOpened(context, notificationMessage);
        Map<String, String> extras = parseExtras(notificationMessage.notificationExtras);
        if (extras != null) {
            String route = extras.get("L");
            if (route != null && route.length() > 0) {
                PushEvent pushEvent = new PushEvent(route, extras);
                PushCallback callback = PushManager.getInstance().getCallback();
                if (callback != null) {
                    callback.onNotificationOpened(pushEvent);
                }
            }
        }
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        PushCallback callback = PushManager.getInstance().getCallback();
        if (callback != null) {
            // The callback is notified before the token is written to the cache.
            callback.onRegistered(BasePush.PLATFORM, registrationId);
        }
        // Cache token local, can get it from this if uninitialized.
        PushTokenStore.saveToken(context, registrationId);
    }

    @Nullable
    private Map<String, String> parseExtras(@Nullable String extrasJson) {
        // Null input and JSON that does not parse as an object both give null, not an empty map.
        if (extrasJson == null) {
            return null;
        }
        try {
            JSONObject jExtras = new JSONObject(extrasJson);
            Iterator<String> keys = jExtras.keys();
            Map<String, String> extras = new HashMap<>();
            while (keys.hasNext()) {
                String k = keys.next();
                // optString turns any value into text, for example {"L":"home","n":3} becomes
                // L=home, n=3 as strings.
                extras.put(k, jExtras.optString(k));
            }
            return extras;
        } catch (Exception e) {
            return null;
        }
    }
}
