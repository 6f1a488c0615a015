/*
 * While UserPrefs reports no login, refreshes user info and red dots on the main thread every 30
 * seconds. Each run reschedules itself through scheduleCheck, which ends the cycle once the user
 * is logged in.
 */
package com.tormeren.duobao.app

import android.os.Handler
import android.os.Looper
import cn.branonex.user.storage.UserPrefs
import com.tormeren.duobao.utils.LoginManager
import com.tormeren.duobao.utils.RedDotManager

object NetworkCheckScheduler {
    private const val CHECK_INTERVAL = 30 * 1000L // 30秒
    private val handler = Handler(Looper.getMainLooper())

    //只在程序存活期间
    fun scheduleCheck() {
        if (!UserPrefs.isLoggedIn(CustomApplication.getAppContext())) {
            // Removing first keeps only one pending task when this is called repeatedly.
            handler.removeCallbacks(DelayedInitTask)
            handler.postDelayed(DelayedInitTask, CHECK_INTERVAL)
        }
    }

    private object DelayedInitTask : Runnable {
        override fun run() {
            // 登录用户
            LoginManager.refreshUserInfo(CustomApplication.getAppContext())
            RedDotManager.fetchRedDot()
            scheduleCheck() // 重新调度下一次检查
        }
    }
}
