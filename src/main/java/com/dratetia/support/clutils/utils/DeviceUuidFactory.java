package com.dratetia.support.clutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A UUID for this install, made once and kept in preferences.
 */
public class DeviceUuidFactory {

    private static final String PREFS = "device_id.xml";
    private static final String KEY = "device_id";
    private static volatile DeviceUuidFactory instance;
    private final UUID uuid;

    private DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        uuid = UUID.fromString(id);
    }

    public static DeviceUuidFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceUuidFactory.class) {
                if (instance == null) instance = new DeviceUuidFactory(context);
            }
        }
        return instance;
    }

    public static DeviceUuidFactory getIns(Context context) {
        return getInstance(context);
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
