/*
 * Requests one native ad from the SDK and hands the result to consumers through a one-slot queue:
 * the first loaded ad, or an EmptyAd marker when there is no ad or an error. Call loadAd, then
 * take from getAdQueue.
 */
package com.dratetia.support.ad.gdt.data

import com.dratetia.support.ad.AdManager
import com.qq.e.ads.nativ.NativeAD
import com.qq.e.ads.nativ.NativeADDataRef
import com.qq.e.comm.util.AdError
import java.util.concurrent.ArrayBlockingQueue

class NativeAdLoader(private val appId: String, private val posId: String) {

    /**
     * With capacity one, offer drops any later result until the first is taken, so each load's
     * result should be taken before the next load.
     */
    private val adQueue = ArrayBlockingQueue<Any>(1)

    fun loadAd() {
        val mAD = NativeAD(
            AdManager.config.context, appId, posId,
            object : NativeAD.NativeAdListener {
                override fun onADLoaded(adList: List<NativeADDataRef>) {
                    // An empty success list also yields EmptyAd, so a taker still gets a result.
                    adQueue.offer(adList.firstOrNull() ?: EmptyAd())
                }


                override fun onNoAD(adError: AdError?) {
                    adQueue.offer(EmptyAd())
                }

                override fun onADError(ref: NativeADDataRef?, adError: AdError?) {
                    adQueue.offer(EmptyAd())
                }

                override fun onADStatusChanged(nativeADDataRef: NativeADDataRef?) {
                }
            })
        mAD.loadAD(1)
    }

    fun getAdQueue(): ArrayBlockingQueue<Any> {
        return adQueue
    }

    // Offered to the queue when no ad could be loaded.
    class EmptyAd
}
