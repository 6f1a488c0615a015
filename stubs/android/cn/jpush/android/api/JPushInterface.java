/* Stand-in for the JPush SDK (cn.jpush.android), which no registry serves: called members only; a registration id of its own, and push events handed to the app's JPushMessageReceiver as broadcasts. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;
import standin.StandIn;

/**
 * init registers this install: it makes a registration id once (kept in SharedPreferences) and
 * hands it to the app's receiver through onRegister; getRegistrationID returns it after init.
 */
public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_ID = "registration_id";
    private static boolean initialized;

    /** The stand-in logs nothing either way. */
    public static void setDebugMode(boolean debugMode) {
    }

    /**
     * Notifications are shown by the party playing the push service, which then sends the
     * receiver its arrived and opened events; the stand-in itself shows none, so the look is kept
     * by nobody.
     */
    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
    }

    public static void init(Context context) {
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_ID, id).apply();
        }
        initialized = true;
        final String registrationId = id;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(JPushMessageReceiver.registerIntent(app, registrationId));
            }
        });
    }

    /** The registration id, or "" before init. */
    public static String getRegistrationID(Context context) {
        if (!initialized) {
            return "";
        }
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
    }
}
