package com.dratetia.support.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last known location of the device, kept under "pre_location_*" keys (lat, lng, country,
 * province, city, district, address, adcode, city_code).
 */
public class LocationPrefs {

    private static final String PREFS_NAME = "cl_location";

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static String getCityCode(Context context) {
        return getString(context, "pre_location_city_code", null);
    }

    public static String getCity(Context context) {
        return getString(context, "pre_location_city", null);
    }
}
