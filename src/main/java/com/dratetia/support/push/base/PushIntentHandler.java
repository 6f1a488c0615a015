/*
 * Invisible Activity that JPush starts when a notification is tapped; it reports the tap as an
 * opened PushEvent and then closes. Only intents with a data URI are reported. Their string extras
 * are copied into a map, and any JSON object under the "extras" key is merged on top. Unlike the
 * receiver, it sends the event even when no route is present.
 */
package com.dratetia.support.push.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.dratetia.support.push.PushManager;
import com.dratetia.support.push.core.PushCallback;
import com.dratetia.support.push.core.PushEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * JPush Application handler. 推送 intent 处理，回调 click 事件.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class PushIntentHandler extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Log.v("PushIntentHandler", "PushIntentHandler intent: " + intent.toString());
        // An intent without a data URI is not reported, but the Activity still finishes.
        if (intent != null && intent.getData() != null) {
            Map<String, String> extras = extrasFromBundle(intent.getExtras());
            String customExtrasString = extras.get("extras");
            //解析 extras 中的 key-value
            try {
                // If the "extras" value is not JSON object text, the catch below keeps only the
                // bundle's own string extras.
                JSONObject customExtrasJson = new JSONObject(customExtrasString);
                Iterator<String> keys = customExtrasJson.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    // JSON keys are written after the bundle keys, so a JSON key with the same
                    // name overwrites the bundle value.
                    extras.put(k, customExtrasJson.optString(k));
                }

            } catch (Exception e) {
                // 非 JSON 时忽略
            }
            String route = extras.get("L");
            // A missing route becomes "" so the event is still sent. The receiver instead drops
            // events without a route.
            if (route == null) {
                route = "";
            }
            PushEvent pushEvent = new PushEvent(route, extras);
            PushCallback callback = PushManager.getInstance().getCallback();
            if (callback != null) {
                callback.onNotificationOpened(pushEvent);
            }
        }
        // Runs on every path, so the Activity never stays on screen.
        finish();
    }

    @NonNull
    static Map<String, String> extrasFromBundle(@Nullable Bundle bundle) {
        Map<String, String> extras = new HashMap<>();
        if (bundle == null) {
            return extras;
        }
        for (String k : bundle.keySet()) {
            Object o = bundle.get(k);
            if (o instanceof String) {
                extras.put(k, (String) o);
            }
        }
        return extras;
    }
}
