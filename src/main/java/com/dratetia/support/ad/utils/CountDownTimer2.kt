package com.dratetia.support.ad.utils

import android.os.Handler
import android.os.Looper

/**
 * A countdown of durationSec seconds that can pause and resume; onFinish runs on the main thread
 * when the time left reaches zero. It starts paused.
 */
class CountDownTimer2(val key: String, durationSec: Long, private val onFinish: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private var leftMs = durationSec * 1000
    private var startedAt = 0L
    private var paused = true
    private val finish = Runnable {
        paused = true
        leftMs = 0
        onFinish()
    }

    fun isPaused() = paused

    fun pause() {
        if (paused) return
        paused = true
        handler.removeCallbacks(finish)
        leftMs -= System.currentTimeMillis() - startedAt
    }

    fun resume() {
        if (!paused) return
        paused = false
        startedAt = System.currentTimeMillis()
        handler.postDelayed(finish, leftMs.coerceAtLeast(0))
    }
}
