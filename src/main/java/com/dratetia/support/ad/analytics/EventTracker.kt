/*
 * Reports analytics events to StatAgent, sending the label as the only map key with value 1.0, and
 * measures elapsed time in seconds.
 */
package com.dratetia.support.ad.analytics

import android.content.Context
import android.util.Log

import cn.branonex.analytics.StatAgent

import com.dratetia.support.clutils.utils.LogUtils

import java.util.HashMap

internal object EventTracker {

    @JvmStatic
    fun trackEvent(context: Context?, eventId: String, label: String) {
        if (context == null) return
        if (LogUtils.isDebug()) Log.i("事件", "$eventId - $label")
        val map = HashMap<String?, Double?>()
        map[label] = 1.0
        StatAgent.onEvent(context, eventId, map)
    }

    @JvmStatic
    fun elapsedSeconds(start: Long): Float {
        // Example: a start taken 2500 ms ago gives 2.5.
        return (System.currentTimeMillis() - start) / 1000f
    }

}
