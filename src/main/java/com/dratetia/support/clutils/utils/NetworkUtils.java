package com.dratetia.support.clutils.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Connection state and type.
 */
public class NetworkUtils {

    @SuppressLint("MissingPermission")
    private static NetworkInfo activeInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNotConnected(Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "WiFi", "2G", "3G", "4G", "5G", or "" when there is no (known) connection. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) return "";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WiFi";
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return "";
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case 20: // NETWORK_TYPE_NR
                return "5G";
            default:
                return "3G";
        }
    }

    public static String getNetworkTypeName(Context context) {
        return getNetworkType(context);
    }

    /** The mobile radio technology name (e.g. "LTE"), or the connection type name. */
    public static String getNetworkSystem(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) return "";
        String sub = info.getSubtypeName();
        return sub == null || sub.isEmpty() ? info.getTypeName() : sub;
    }

    /** { operator name, operator code (MCC+MNC) }, entries empty when unknown. */
    public static String[] getCarrier(Context context) {
        String[] carrier = {"", ""};
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                carrier[0] = String.valueOf(tm.getNetworkOperatorName());
                carrier[1] = String.valueOf(tm.getNetworkOperator());
            }
        } catch (Exception ignored) {
        }
        return carrier;
    }

    public static String[] getCarrierInfo(Context context) {
        return getCarrier(context);
    }
}
