/*
 * Builds the device and network query parameters and the user agent sent with each ad request,
 * plus a separate header map. Device values and header values are computed once under the class
 * lock and cached in static maps. Network type, MAC, brand and location are read again on every
 * getQueryParams call, which returns a fresh map that AdvertManager then extends.
 */
package com.dratetia.support.clad.advert;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.dratetia.support.clad.AdSdk;
import com.dratetia.support.clad.util.HeaderUtils;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.NetworkUtils;
import com.dratetia.support.clutils.utils.DeviceUuidFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class RequestParams2 {

    /**
     * Filled on the first getDeviceParams call and reused afterwards, even if that call had no
     * context.
     */
    private static Map<String, String> deviceParams;
    private static Map<String, String> headerParams;

    private static Context getAppContext() {
        return AdSdk.getInstance().getContext();
    }

    /**
     * user-agent
     */
    public static String getUserAgent() {
        return AndroidUtils.getUserAgent(getAppContext());
    }

    public static Map<String, String> getQueryParams() {

        Map<String, String> params = new HashMap<>();

        // Copying into a new map keeps the cached device map unchanged when callers add entries.
        Map<String, String> deviceParams = getDeviceParams(getAppContext());

        params.putAll(deviceParams);

        String networkType = NetworkUtils.getNetworkType(getAppContext());

        // Maps the reported type to nt: for example 3G gives 3, and any other value, including
        // null, gives 0.
        if ("WiFi".equals(networkType)) {
            params.put("nt", "1");
        } else if ("2G".equals(networkType)) {
            params.put("nt", "2");
        } else if ("3G".equals(networkType)) {
            params.put("nt", "3");
        } else if ("4G".equals(networkType)) {
            params.put("nt", "4");
        } else {
            params.put("nt", "0");
        }

        String mac = AndroidUtils.getMacAddress(getAppContext());

        if (!TextUtils.isEmpty(mac)) {
            params.put("mac", mac);
        }

        params.put("isSupportDeeplink", "1");

        try {
            // URL-encoded as UTF-8; if encoding throws, brand is left out.
            params.put("brand", URLEncoder.encode(Build.BRAND, "UTF-8"));
        } catch (Exception ignore) {
        }

        AdSdk.Location location = AdSdk.getInstance().getLocation();

        if (location != null) {

            // The city code comes from a second getLocation call, not from the location checked
            // above.
            final String cityCode = AdSdk.getInstance().getLocation() != null ? AdSdk.getInstance().getLocation().getCityCode() : null;

            if (!TextUtils.isEmpty(cityCode)) {
                params.put("gd_citycode", cityCode);
            }

            // lat and lng are sent as given, each only when non-empty.
            String latitude = location.getLatitude();

            if (!TextUtils.isEmpty(latitude)) {
                params.put("lat", latitude);
            }

            String longitude = location.getLongitude();

            if (!TextUtils.isEmpty(longitude)) {
                params.put("lng", longitude);
            }
        }

        return params;
    }

    private synchronized static Map<String, String> getDeviceParams(Context context) {

        // Runs once. If the first call has no context, the cached map stays empty for the rest of
        // the process, because later calls see it is non-null.
        if (deviceParams == null) {

            deviceParams = new HashMap<>();

            if (context != null) {

                Pair<Integer, Integer> size = AndroidUtils.getScreenSize(context);

                deviceParams.put("width", String.valueOf(size.first));
                deviceParams.put("height", String.valueOf(size.second));
                deviceParams.put("bundle", context.getPackageName());

                String[] ct = NetworkUtils.getCarrier(context);

                // Only the first carrier entry is used, and null becomes an empty string.
                deviceParams.put("ct", ct[0] == null ? "" : ct[0]);

                deviceParams.put("imsi", AndroidUtils.getImsi(context));

                deviceParams.put("density", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));

                try {
                    // A failure to read the Android ID leaves adid out without failing the whole
                    // map.
                    deviceParams.put("adid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception ignore) {
                }

                String miToken = getMiToken(context);

                if (!TextUtils.isEmpty(miToken)) {
                    deviceParams.put("miToken", miToken);
                }
            }
        }
        return deviceParams;
    }

    @Nullable
    private static String getMiToken(Context context) {
        // Queried only when Build.MANUFACTURER equals the string checked here. It calls a method
        // on a content provider and returns the token field of the JSON that comes back. A missing
        // client, bundle, string or field, or any exception, gives null.
        if (TextUtils.equals(Build.MANUFACTURER, "Xiaomi")) {
            //尝试获取小米deviceToken
            try {
                ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(Uri.parse("content://com.miui.analytics.server.AnalyticsProvider"));
                if (client != null) {
                    final String DEVICE_TOKEN_METHOD = "getDeviceValidationToken";
                    final String DEVICE_TOKEN_JSON_KEY = "device_token_json";
                    Bundle reSet = client.call(DEVICE_TOKEN_METHOD, "", new Bundle());
                    if (reSet != null) {
                        String deviceTokenJson = reSet.getString(DEVICE_TOKEN_JSON_KEY);
                        if (!TextUtils.isEmpty(deviceTokenJson)) {
                            JSONObject json = new JSONObject(deviceTokenJson);
                            return json.optString("token", null);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public synchronized static Map<String, String> getHeaderParams(Context context) {
        // Cached like the device map; systemVersion and model go through HeaderUtils.encode, and
        // miToken is added only when non-empty.
        if (headerParams == null) {
            headerParams = new HashMap<>();
            if (context != null) {
                headerParams.put("cUDID", AndroidUtils.getDeviceId(context));
                headerParams.put("appVersion", AndroidUtils.getAppVersion(context));
                headerParams.put("appChannel", AndroidUtils.getChannel(context));
                headerParams.put("openUDID", DeviceUuidFactory.getInstance(context).getDeviceUuid().toString());
                headerParams.put("systemVersion", HeaderUtils.encode(Build.VERSION.RELEASE));
                headerParams.put("model", HeaderUtils.encode(Build.MODEL));

                String miToken = getMiToken(context);
                if (!TextUtils.isEmpty(miToken)) {
                    headerParams.put("miToken", miToken);
                }
            }
        }
        return headerParams;

    }
}
