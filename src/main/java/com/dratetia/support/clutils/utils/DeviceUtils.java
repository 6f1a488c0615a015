package com.dratetia.support.clutils.utils;

import android.os.Build;

public class DeviceUtils {

    public static boolean isManufacturer(String manufacturer) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase(manufacturer);
    }
}
