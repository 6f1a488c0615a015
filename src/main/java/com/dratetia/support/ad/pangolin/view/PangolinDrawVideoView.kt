/*
 * Frame-layout ad view that also listens for lifecycle events; pause and resume do nothing here,
 * and the current ad is reported only once its field has been set.
 */
package com.dratetia.support.ad.pangolin.view

import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.lifecycle.AdLifecycleListener
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.view.AdFrameLayout

/**
 * 穿山甲竖版视频
 */
internal class PangolinDrawVideoView protected constructor() : AdFrameLayout(null, null), AdLifecycleListener {

    private lateinit var ad: PangolinAdData

    override fun onPause2() {

    }

    override fun onResume2() {

    }

    override fun getCurrentAd(): AdData? {
        // Checking isInitialized avoids the exception a lateinit read throws before assignment and
        // returns null instead.
        return if (::ad.isInitialized) ad else null
    }
}
