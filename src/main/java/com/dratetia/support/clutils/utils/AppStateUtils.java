package com.dratetia.support.clutils.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * Checks whether an activity, fragment or the whole app may still be used for UI work.
 */
public class AppStateUtils {

    /** The activity behind a context, unwrapping ContextWrappers, or null. */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** True for a null context or one whose activity is finishing or destroyed. */
    public static boolean isActivityDestroyed(Context context) {
        if (context == null) return true;
        Activity activity = findActivity(context);
        return activity != null && isActivityDestroyed(activity);
    }

    public static boolean isContextDestroyed(Context context) {
        return isActivityDestroyed(context);
    }

    public static boolean isDestroyed(Context context) {
        return isActivityDestroyed(context);
    }

    public static boolean isActivityFinished(Activity activity) {
        return isActivityDestroyed(activity);
    }

    public static boolean isActivityFinishing(Activity activity) {
        return isActivityDestroyed(activity);
    }

    public static boolean isActivityInvalid(Activity activity) {
        return isActivityDestroyed(activity);
    }

    /** True when the fragment is gone, detached or its activity is finishing. */
    public static boolean isFragmentDestroyed(Fragment fragment) {
        return fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()
                || isActivityDestroyed(fragment.getActivity());
    }

    public static boolean isFragmentInvalid(Fragment fragment) {
        return isFragmentDestroyed(fragment);
    }

    public static boolean isFragmentUnusable(Fragment fragment) {
        return isFragmentDestroyed(fragment);
    }

    public static boolean isFinishing(Fragment fragment) {
        return isFragmentDestroyed(fragment);
    }

    /** True when the fragment may still commit transactions: it is not gone and its state is not saved. */
    public static boolean isStateSafe(Fragment fragment) {
        return !isFragmentDestroyed(fragment) && !fragment.isStateSaved();
    }

    /** True when the activity is gone or the whole app is in the background; a screen covered by another of the app's is not. */
    public static boolean isActivityInBackground(FragmentActivity activity) {
        return isActivityDestroyed(activity) || isAppInBackground(activity);
    }

    /** True when one of the app's processes is in the foreground. */
    public static boolean isAppActive(Context context) {
        if (context == null) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName != null && info.processName.startsWith(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppInBackground(Context context) {
        return !isAppActive(context);
    }

    public static boolean isAppBackground(Context context) {
        return isAppInBackground(context);
    }
}
