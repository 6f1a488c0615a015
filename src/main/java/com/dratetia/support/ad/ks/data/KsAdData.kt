package com.dratetia.support.ad.ks.data

import com.dratetia.support.ad.data.CLAdData

/**
 * A Kuaishou reward-video slot for one zone: posId is the numeric Kuaishou position id; the video's
 * start and click ping showUrls and clickUrls.
 */
class KsAdData(
    id: String,
    val posId: String,
    showUrls: List<String>? = null,
    clickUrls: List<String>? = null
) : CLAdData(id, null, null, null, null, showUrls, clickUrls) {

    init {
        key = CLAdData.KEY_KS
    }
}
