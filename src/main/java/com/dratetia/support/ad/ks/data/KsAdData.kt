package com.dratetia.support.ad.ks.data

import com.dratetia.support.ad.data.CLAdData

/**
 * A Kuaishou reward-video slot for one zone: posId is the numeric Kuaishou position id.
 */
class KsAdData(id: String, val posId: String) : CLAdData(id) {

    init {
        key = CLAdData.KEY_KS
    }
}
