package com.tormeren.duobao.utils;

import android.content.Context;
import android.os.Build;

import com.dratetia.support.clutils.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * This class contains various workarounds for device-specific bugs and edge cases.
 */
public final class DeviceWorkarounds {

    /**
     * On Samsung devices with API 19 to 21, initializes the Samsung clipboard UI manager
     * with the given context through reflection.
     *
     * @param context The application context.
     */
    public static void disableSamsungClipboard(Context context) {
        // Runs only on Samsung devices with API 19 to 21; every other device returns at once.
        if (!DeviceUtils.isManufacturer("SAMSUNG") || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            return;

        String className = "android.sec.clipboard.ClipboardUIManager";
        try {

            /* If the Samsung clipboard manager is present, call the private method getInstance() */
            Class<?> classToInvestigate = Class.forName(className);
            Method getInstanceMethod = classToInvestigate.getDeclaredMethod("getInstance", Context.class);
            // getInstance is static, hence the null receiver. Any reflection failure is swallowed.
            getInstanceMethod.invoke(null, context);

        } catch (Exception ignored) {
            // We can disregard this class not found exception
        }
    }

    /**
     * Kill the FinalizerWatchdogDaemon on OPPO devices with API 21 to 23: clears its thread,
     * or stops it if that fails.
     */
    public static void disableFinalizerWatchdog() {
        // Runs only on OPPO devices with API 21 to 23.
        if (!DeviceUtils.isManufacturer("OPPO") || Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT > 23)
            return;

        try {
            Class<?> finalizerWatchdog = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field instanceField = finalizerWatchdog.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            // INSTANCE is a static field, hence get(null).
            Object instanceValue = instanceField.get(null);

            try {
                // First nulls the thread field on the superclass. If that throws, stop() is called
                // instead, and any further failure is ignored.
                Field threadField = finalizerWatchdog.getSuperclass().getDeclaredField("thread");
                threadField.setAccessible(true);
                threadField.set(instanceValue, null);
            } catch (Throwable ignored) {
                Method stopMethod = finalizerWatchdog.getSuperclass().getDeclaredMethod("stop");
                stopMethod.setAccessible(true);
                stopMethod.invoke(instanceValue);
            }
        } catch (Throwable ignored) {
            // Ignore exception
        }
    }

    /**
     * @return True for OPPO devices running API 22 or lower.
     */
    public static boolean isOppoOldDevice() {
        // Unlike disableFinalizerWatchdog, this has no lower API bound.
        return DeviceUtils.isManufacturer("OPPO") && Build.VERSION.SDK_INT <= 22;
    }
}
