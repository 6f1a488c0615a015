package com.dratetia.support.clutils.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import java.io.File;
import java.util.UUID;

/**
 * Device, app and screen information. Values a device withholds (ids without permission) come
 * back as empty strings.
 */
public class AndroidUtils {

    // ---- app ----

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** A string meta-data value of the application, or def when absent. */
    public static String getMetaData(Context context, String key, String def) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta != null && meta.containsKey(key)) {
                Object v = meta.get(key);
                return v == null ? def : String.valueOf(v);
            }
        } catch (Exception ignored) {
        }
        return def;
    }

    /** The distribution channel, from the manifest meta-data "UMENG_CHANNEL" or "CHANNEL". */
    public static String getChannel(Context context) {
        String channel = getMetaData(context, "UMENG_CHANNEL", null);
        if (TextUtils.isEmpty(channel)) channel = getMetaData(context, "CHANNEL", "");
        return channel;
    }

    public static String getAppChannel(Context context) {
        return getChannel(context);
    }

    public static String getApkChannel(Context context) {
        return getChannel(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) return true;
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) return context.getPackageName().equals(info.processName);
        }
        return true;
    }

    // ---- device ids ----

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return getImei(context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** The client UDID: the Android id, or the persisted device UUID where there is none. */
    public static String getCUDID(Context context) {
        String id = getAndroidId(context);
        return TextUtils.isEmpty(id) ? DeviceUuidFactory.getInstance(context).getDeviceUuid().toString() : id;
    }

    /** The advertising OAID; no OAID provider is bundled, so it is empty. */
    public static String getOaid(Context context) {
        return "";
    }

    // Obscured device values sent with ad requests: IMEI, IMSI and Android id.
    public static String getGx3Value(Context context) {
        return getImei(context);
    }

    public static String getGx4Value(Context context) {
        return getImsi(context);
    }

    public static String getGx5Value(Context context) {
        return getAndroidId(context);
    }

    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String p : paths) {
            if (new File(p).exists()) return true;
        }
        return false;
    }

    public static String generateSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    // ---- user agent ----

    public static String getSystemUserAgent(Context context) {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    public static String getUserAgent(Context context) {
        String ua;
        try {
            ua = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            ua = getSystemUserAgent(context);
        }
        return ua == null ? "" : ua;
    }

    // ---- screen ----

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    /** The width of the activity's window, or of the screen for other contexts. */
    public static int getWindowWidth(Context context) {
        if (context instanceof Activity && ((Activity) context).getWindow() != null
                && ((Activity) context).getWindow().getDecorView().getWidth() > 0) {
            return ((Activity) context).getWindow().getDecorView().getWidth();
        }
        return getScreenWidth(context);
    }

    public static Pair<Integer, Integer> getScreenSize(Context context) {
        return new Pair<>(getScreenWidth(context), getScreenHeight(context));
    }

    public static String getScreenResolution(Context context) {
        return getScreenWidth(context) + "x" + getScreenHeight(context);
    }

    // ---- media, session ----

    public static void scanMediaFile(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    public static void notifyMediaScanner(Context context, Uri uri) {
        scanMediaFile(context, uri);
    }

    /** Ends the web session of a signed-out user: drops every WebView cookie. */
    public static void resetSession(Context context) {
        try {
            CookieManager cm = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= 21) {
                cm.removeAllCookies(null);
                cm.flush();
            } else {
                cm.removeAllCookie();
            }
        } catch (Throwable ignored) {
            // no WebView on this device
        }
    }

    public static void clearAll(Context context) {
        resetSession(context);
    }

    public static void clearLoginState(Context context) {
        resetSession(context);
    }
}
