/*
 * Tracks when the app goes to the background and, on return, asks a listener to show a splash if
 * it stayed away longer than a threshold. A lifecycle callback counts started activities. When the
 * count falls to zero, it stores a background flag and a timestamp in SharedPreferences. The next
 * start that sees the flag clears it and compares the elapsed time against the threshold. The flag
 * and time are reset at init, when the start activity is created and when the exit activity is
 * destroyed, so those transitions never lead to a splash.
 */
package com.tormeren.duobao.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils

object AppBackgroundMonitor {
    private const val PREFS_NAME = "BACKGROUND_PREFS"
    private const val PREFS_ISRUNINBACKGROUND = "prefs_isruninbackground"
    private const val PREFS_ISRUNINBACKGROUND_TIME = "PREFS_ISRUNINBACKGROUND_TIME"

    /**
     * Number of activities started but not yet stopped; zero means none is visible.
     */
    private var activityAmount = 0
    private var mSplashListener: SplashCallback? = null
    /**
     * Five minutes in milliseconds, replaced by the value passed to init.
     */
    private var mBackgroundThreshold = 5 * 60 * 1000L

    fun <T : Activity, Z : Activity> init(
        customApplication: Application,
        startAppActivity: Class<T>,
        exitAppActivity: Class<Z>,
        listener: SplashCallback?,
        backgroundThreshold: Long
    ) {
        mBackgroundThreshold = backgroundThreshold
        // Clears a timestamp persisted by an earlier process so it is not counted as background
        // time.
        AppBackgroundMonitor.initBackgroundTime(customApplication)
        mSplashListener = listener
        customApplication.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Compares exact class names, so a subclass of startAppActivity does not match.
                if (TextUtils.equals(activity::class.java.name, startAppActivity.name)) {
                    AppBackgroundMonitor.initBackgroundTime(customApplication)
                }
            }

            override fun onActivityStarted(activity: Activity) {
                AppBackgroundMonitor.activityAmount++
                if (AppBackgroundMonitor.isRunInBackground(customApplication)) {
                    AppBackgroundMonitor.onForeground(activity)
                }
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                AppBackgroundMonitor.activityAmount--
                if (AppBackgroundMonitor.activityAmount == 0) {
                    // Runs only when the last started activity stops.
                    AppBackgroundMonitor.onBackground(activity)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Clearing the time here means a later return after leaving through this activity
                // shows no splash.
                if (TextUtils.equals(activity::class.java.name, exitAppActivity.name)) {
                    AppBackgroundMonitor.initBackgroundTime(customApplication)
                }
            }

        })
    }

    private fun onForeground(activity: Activity?) {
        if (activity == null) {
            return
        }
        setRunInBackgroundFlag(activity, false)
        val intervalTimes = getBackgroundTimes(activity) //从上次记录前后台切换的时间到现在有多长了
        // With a threshold of 300000, going back at t=1000000 and returning at t=1400000 gives
        // 400000, so the splash is requested; exactly 300000 is not.
        if (intervalTimes > mBackgroundThreshold) { //前后台时间差大于mBackgroundThreshold
            mSplashListener?.shouldShowSplash()//显示闪屏页面
        }
    }

    private fun onBackground(activity: Activity?) {
        if (activity == null) {
            return
        }
        //如果到了后台  记录一个标志位，和切换到后台的时间点
        setRunInBackgroundFlag(activity, true)
        setBackgroundTimes(activity, System.currentTimeMillis())
    }

    private fun initBackgroundTime(context: Context) {
        setBackgroundTimes(context, 0)
        setRunInBackgroundFlag(context, false)
    }

    private fun isRunInBackground(context: Context): Boolean {
        val settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return settings.getBoolean(PREFS_ISRUNINBACKGROUND, false)
    }

    private fun setRunInBackgroundFlag(context: Context, isRunInBackground: Boolean) {
        val settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putBoolean(PREFS_ISRUNINBACKGROUND, isRunInBackground)
        // apply writes to disk later, but the in-memory preferences change at once, so the next
        // isRunInBackground read sees the new flag.
        editor.apply()
    }

    /**
     * 得到在后台待了多久
     */
    private fun getBackgroundTimes(context: Context): Long {
        val settings: SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val backgroundStartTime: Long = settings.getLong(PREFS_ISRUNINBACKGROUND_TIME, 0)
        // A stored 0, written by initBackgroundTime, yields 0 elapsed, which never exceeds a
        // non-negative threshold.
        return if (backgroundStartTime <= 0) {
            0
        } else System.currentTimeMillis() - backgroundStartTime //当前时间-记录的时间=在后台逗留了多长时间
    }

    private fun setBackgroundTimes(
        context: Context,
        startTimes: Long
    ) {
        val settings: SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = settings.edit()
        editor.putLong(PREFS_ISRUNINBACKGROUND_TIME, startTimes)
        editor.apply()
    }
}
