/*
 * Sets up the push SDK and uploads this device's registration, and the user and city when known,
 * to PushApi. initPush must run first: it installs the SDK callback and sets the flag that
 * getRegistrationId checks. Registrations arrive from the SDK callback or from an id already
 * stored at init, and both pass through uploadRegistration, which skips repeats. Opened
 * notifications go to the start page with their route, or to the launcher screen.
 */
package com.tormeren.duobao.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormeren.duobao.api.PushApi;
import com.tormeren.duobao.app.CustomApplication;
import com.tormeren.duobao.model.user.UserPrefs;
import com.dratetia.support.cldata.CLData;
import com.dratetia.support.location.LocationPrefs;
import com.dratetia.support.push.PushManager;
import com.dratetia.support.push.core.PushCallback;
import com.dratetia.support.push.core.PushEvent;
import com.dratetia.support.push.core.PushMessage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushHelper {

    /**
     * Set only by initPush; until then getRegistrationId returns an empty string without asking
     * the SDK.
     */
    private static boolean initialized;

    /**
     * Register type and id of the last upload in this process.
     */
    private static String lastUploadKey;

    /**
     * The uploads need no answer; Retrofit takes no null callback.
     */
    private static final Callback<String> IGNORED = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
        }
    };

    public static void initPush(final Context context) {
        // The flag is set before init, so getRegistrationId queries the SDK from here on.
        initialized = true;
        PushManager.getInstance().init(context, new PushCallback() {

            @Override
            public void onRegistered(final int registerType, final String token) {
                uploadRegistration(context, registerType, token);
            }

            @Override
            public void onNotificationReceived(PushEvent pushEvent) {
            }

            @Override
            public void onNotificationOpened(final PushEvent event) {
                String route = event.getRoute();
                if (route != null) {
                    // Source 1 and the route travel as the "_from_" and "_from_url_" extras read
                    // by IntentNavigator.
                    IntentNavigator.openStartPage(context, 1, route);
                } else {
                    launchApp(context);
                }
            }

            private void launchApp(Context context) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // No launch intent for this package means nothing is opened.
                if (intent == null) {
                    return;
                }
                // Clearing the package and adding FLAG_ACTIVITY_NEW_TASK lets the launch intent
                // start from this non-Activity callback context.
                intent.setPackage(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onMessageReceived(PushMessage pushMessage) {
            }
        });

        // An id the SDK already holds is uploaded now instead of waiting for onRegistered.
        String registrationId = PushManager.getInstance().getRegistrationId(context);
        int registerType = PushManager.getInstance().getRegisterType();
        if (!TextUtils.isEmpty(registrationId)) {
            uploadRegistration(context, registerType, registrationId);
        }
    }

    public static String getRegistrationId(Context context) {
        return initialized ? PushManager.getInstance().getRegistrationId(context) : "";
    }

    private static void uploadRegistration(Context context, final int registerType, final String registrationId) {
        // The time is kept in preferences across processes, but lastUploadKey lives only in
        // memory, so the first upload in each process always goes out.
        long lastUpdateTime = PrefsUtil.getLong(context, "jpush_registration_update_time");
        String uploadKey = registerType + ":" + registrationId;
        // 10秒内不重复更新
        if (!TextUtils.isEmpty(registrationId) && (!uploadKey.equals(lastUploadKey)
                || (System.currentTimeMillis() - lastUpdateTime) > 10 * 1000)) {
            String dratetiaId = UserPrefs.getUID(CustomApplication.getAppContext());
            // A UID of "-1" is sent as null, meaning no logged-in user.
            if ("-1".equals(dratetiaId)) {
                dratetiaId = null;
            }
            PushApi pushApi = CLData.create(PushApi.class);
            pushApi.updateUser(registerType, registrationId, 8, 14, 0xFF, 1, null, dratetiaId).enqueue(IGNORED);

            String cityCode = LocationPrefs.getCityCode(context);
            // The location call is made only when a city code has been stored.
            if (!TextUtils.isEmpty(cityCode)) {
                pushApi.updateLocation(registrationId, "GAODE", cityCode).enqueue(IGNORED);
            }
            // Time and key are recorded right after enqueueing, whether or not the requests later
            // succeed.
            PrefsUtil.putLong(context, "jpush_registration_update_time", System.currentTimeMillis());
            lastUploadKey = uploadKey;
        }
    }
}
