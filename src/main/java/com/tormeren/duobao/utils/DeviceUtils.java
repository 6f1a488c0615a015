package com.tormeren.duobao.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Device ids the servers ask for.
 */
public class DeviceUtils {

    /**
     * The Wi-Fi interface's MAC address, or null when there is none or it cannot be read.
     */
    public static String getWifiDeviceId(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (SecurityException e) {
            return null;
        }
    }
}
