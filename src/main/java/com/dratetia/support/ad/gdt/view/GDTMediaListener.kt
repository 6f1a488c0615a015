/*
 * Accepts every player event of a bound MediaView and does nothing with it, so when GDTAdView
 * binds a video ad with it, player callbacks have no effect.
 */
package com.dratetia.support.ad.gdt.view

import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.comm.util.AdError

class GDTMediaListener : NativeADMediaListener {
    override fun onVideoInit() {
    }

    override fun onVideoLoading() {
    }

    override fun onVideoReady() {
    }

    override fun onVideoLoaded(videoDuration: Int) {
    }

    override fun onVideoStart() {
    }

    override fun onVideoPause() {
    }

    override fun onVideoResume() {
    }

    override fun onVideoCompleted() {
    }

    override fun onVideoError(error: AdError) {
    }

    override fun onVideoStop() {
    }

    override fun onVideoClicked() {
    }
}
