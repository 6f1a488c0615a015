/*
 * Replaces the process-wide default uncaught-exception handler while keeping the previous one.
 * Each crash runs three bookkeeping steps in order: a JSON-parse counter, a missing-resource
 * counter and a non-main-process flag. All three are stored through CrashPrefs so they survive
 * restarts, and the exception then goes to the earlier handler. The counters use a 60-second
 * window measured from the crash that opened it.
 */
package com.tormeren.duobao.extra.crash;

import android.content.Context;
import android.content.res.Resources;

import com.dratetia.support.cldata.cache.DataCache;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.LogUtils;
import com.google.gson.JsonParseException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context                           context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {

    }

    private void install(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Each call builds a new instance and wraps whatever handler is current, so a second call
     * chains onto the first.
     */
    public static void init(Context context) {
        CrashHandler crashHandler = new CrashHandler();
        crashHandler.install(context);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        handleJsonParseError(thread, throwable);

        handleResourceNotFound(thread, throwable);

        markOtherProcessInit();

        // Runs last, after the preference writes, so the earlier handler receives the original
        // thread and exception.
        defaultHandler.uncaughtException(thread, throwable);
    }

    private void handleJsonParseError(Thread thread, Throwable throwable) {
        if (throwable instanceof JsonParseException) {
            // Worked case: JSON crashes at 0 s, 20 s and 40 s give counts 0, 1 and 2, so the
            // cached network data is cleared on the third; a crash after 60 s reopens the window
            // at zero.
            if (System.currentTimeMillis() - CrashPrefs.getLastCrashTime(context) < 60 * 1000) {
                CrashPrefs.setShortCrashTimes(context, CrashPrefs.getShortCrashTimes(context) + 1);
            } else {
                CrashPrefs.setShortCrashTimes(context, 0);
                CrashPrefs.setLastCrashTime(context, System.currentTimeMillis());
            }
            if (CrashPrefs.getShortCrashTimes(context) >= 2) {
                LogUtils.log("get JsonParseException, clear network cache!");
                new DataCache(context).clear();
                CrashPrefs.setShortCrashTimes(context, 0);
                CrashPrefs.setLastCrashTime(context, 0);
            }
        }
    }

    /**
     * Uses the same window as the JSON counter, but reaching two only resets its own counters and
     * triggers nothing else.
     */
    private void handleResourceNotFound(Thread thread, Throwable throwable) {
        if (throwable instanceof Resources.NotFoundException) {
            if (System.currentTimeMillis() - CrashPrefs.getLastResourceCrashTime(context) < 60 * 1000) {
                CrashPrefs.setResourceCrashTimes(context, CrashPrefs.getResourceCrashTimes(context) + 1);
                if (CrashPrefs.getResourceCrashTimes(context) >= 2) {
                    CrashPrefs.setResourceCrashTimes(context, 0);
                    CrashPrefs.setLastResourceCrashTime(context, 0);
                }
            } else {
                CrashPrefs.setResourceCrashTimes(context, 0);
                CrashPrefs.setLastResourceCrashTime(context, System.currentTimeMillis());
            }
        }
    }

    private void markOtherProcessInit(){
        // The flag is written only when AndroidUtils.isMainProcess(context) is false, and nothing here ever
        // sets it back to false.
        if(!AndroidUtils.isMainProcess(context)){
            CrashPrefs.setInitInOtherProcess(context,true);
        }
    }
}
