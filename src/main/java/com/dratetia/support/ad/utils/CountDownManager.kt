/*
 * Keeps one CountDownTimer2 per key; starting a key that already has a timer resumes it if it is
 * paused instead of creating a new one. When a timer finishes, the callback receives the key and
 * the entry is removed, so the key can be started again. pauseAll keeps the timers so they can be
 * resumed later, while cancelAll pauses them and then drops them.
 */
package com.dratetia.support.ad.utils

import com.dratetia.support.ad.AdDefaults

class CountDownManager(
    //key
    private val onCountDownOver: ((key: String) -> Unit)
) {

    private val timers = mutableMapOf<String, CountDownTimer2>()

    fun startCountDown(
        key: String,
        duration: Long = AdDefaults.adCoolingTimeSecOnClick()
    ) {
        val timer = timers[key]
        if (timer != null) {
            if (timer.isPaused()) {
                timer.resume()
                LogUtil.info("count resume: ${timer.key}")
            } else {
                LogUtil.info("is counting: ${timer.key}")
            }
        } else {
            CountDownTimer2(key, duration) {
                onCountDownOver.invoke(key)
                timers.remove(key)
            }.let {
                it.resume()
                timers[key] = it
            }
            LogUtil.info("count start: $key")
        }
    }

    fun pauseAll() {
        for(timer in timers.values){
            timer.pause()
            LogUtil.info("count pause: ${timer.key}")
        }
    }

    fun cancelAll() {
        for(timer in timers.values){
            timer.pause()
            LogUtil.info("count cancel: ${timer.key}")
        }
        timers.clear()
    }

    fun release() {
        cancelAll()
    }

}
