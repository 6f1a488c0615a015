package com.dratetia.support.ad.business.adapter

import android.content.Context
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdBaseViewGroup

open class MixedInfoAdBannerAdapter protected constructor(adContainer: AdBaseViewGroup) : MixedAdBannerAdapter(adContainer, 0) {

    /**
     * Builds info-style views and binds them to the container the adapter was made for.
     */
    override fun createAdView(ad: AdData?, context: Context): MixedBannerView {
        return MixedInfoAdView(context).apply { showAd(ad, adContainer2, adWidth) }
    }

    private var adContainer2: AdBaseViewGroup = adContainer
}
