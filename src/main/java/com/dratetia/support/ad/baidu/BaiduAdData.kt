package com.dratetia.support.ad.baidu

import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.view.AdContainer

/**
 * A Baidu feed slot for one zone. trackShow/trackClick report exposure and click of the feed view.
 */
class BaiduAdData(id: String, val appId: String, val slotId: String) : CLAdData(id) {

    init {
        key = CLAdData.KEY_BAIDU
    }

    fun trackShow(container: AdContainer) = reportExposure(container)

    fun trackClick(container: AdContainer) = reportClick(container)
}
