/*
 * Runs a refresh task on a Handler according to lifecycle callbacks. Resume either posts it at
 * once or delays it to the end of the interval, and stop, pause and create cancel anything
 * pending.
 */
package com.dratetia.support.ad.utils

import android.os.Handler
import com.dratetia.support.ad.api.CLAdApi
import com.dratetia.support.ad.lifecycle.AdLifecycleListener
import com.dratetia.support.cldata.CLData

/**
 * 根据生命周期按间隔执行刷新任务
 */
class AdRefreshTimer : AdLifecycleListener {
    private val api: CLAdApi by lazy {
        CLData.create(
            CLAdApi::class.java
        )
    }

    /**
     * Milliseconds, compared against differences of System.currentTimeMillis().
     */
    private var refreshInterval: Long = 60 * 1000
    /**
     * Zero until the first resume, so the first onResume sees elapsed time far above the interval
     * and posts at once.
     */
    private var lastResumeTime: Long = 0
    private var refreshRunnable = Runnable { }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so it
     * must be created on a Looper thread.
     */
    private var handler = Handler()

    override fun onStart() {
    }

    override fun onStop() {
        handler.removeCallbacks(refreshRunnable)
    }

    override fun onResume() {
        // Removing first keeps at most one run pending, so repeated resumes do not queue duplicates.
        handler.removeCallbacks(refreshRunnable)
        // 距上次时间超过间隔则立即执行，否则延迟到间隔结束时执行
        if (System.currentTimeMillis() - lastResumeTime > refreshInterval) {
            handler.post(refreshRunnable)
        } else {
            // With the 60000 ms interval and a resume 20000 ms after the previous one, the delay
            // is 60000 - 20000 = 40000 ms.
            handler.postDelayed(refreshRunnable, refreshInterval - (System.currentTimeMillis() - lastResumeTime))
        }
        // Set on every resume, even a delayed one, so the next check measures from this resume and
        // not from when the task last ran.
        lastResumeTime = System.currentTimeMillis()
    }

    override fun onPause() {
        handler.removeCallbacks(refreshRunnable)
    }

    override fun onRestart() {

    }

    override fun onDestroy() {

    }

    override fun onCreate() {
        handler.removeCallbacks(refreshRunnable)
    }
}
