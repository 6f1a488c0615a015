/*
 * Static getters and setters over one private preferences file, "crash_handle". It holds a
 * JSON-crash count and window start, a missing-resource count and window start, and an
 * other-process flag. Setters use apply(), so a value is visible in memory at once while the disk
 * write happens in the background.
 */
package com.tormeren.duobao.extra.crash;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class CrashPrefs {

    public static void setLastCrashTime(@NonNull Context context, long time) {
        getPrefs(context).edit().putLong("last_crash_time", time).apply();
    }

    /**
     * Returns 0 before any write, so the elapsed time at the first crash is always above 60
     * seconds and opens a new window.
     */
    public static long getLastCrashTime(@NonNull Context context) {
        return getPrefs(context).getLong("last_crash_time", 0);
    }


    public static void setShortCrashTimes(@NonNull Context context, int times) {
        getPrefs(context).edit().putInt("CRASH_TIME_IN_SHORT", times).apply();
    }

    public static int getShortCrashTimes(@NonNull Context context) {
        return getPrefs(context).getInt("CRASH_TIME_IN_SHORT", 0);
    }


    /**
     * Looked up by name on each call; the platform hands back the same cached instance for a name
     * within a process.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("crash_handle", Context.MODE_PRIVATE);
    }

    public static long getLastResourceCrashTime(Context context) {
        return getPrefs(context).getLong("last_crash_time_for_resources_not_found", 0);
    }

    public static void setLastResourceCrashTime(Context context, long time) {
        getPrefs(context).edit().putLong("last_crash_time_for_resources_not_found", time).apply();
    }

    public static int getResourceCrashTimes(Context context) {
        return getPrefs(context).getInt("crash_times_for_resources_not_found", 0);
    }

    public static void setResourceCrashTimes(Context context, int times) {
        getPrefs(context).edit().putInt("crash_times_for_resources_not_found", times).apply();
    }

    public static void setInitInOtherProcess(Context context, boolean inOther){
        getPrefs(context).edit().putBoolean("init_in_other_process",inOther).apply();
    }

    public static boolean isInitInOtherProcess(Context context){
        return getPrefs(context).getBoolean("init_in_other_process",false);
    }

}
