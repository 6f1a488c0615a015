package com.dratetia.support.ad.baidu

import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.view.AdContainer

/**
 * A Baidu feed slot for one zone, with the server's title and image for the fallback view.
 * trackShow/trackClick report exposure and click of the feed view (pinging showUrls, clickUrls).
 */
class BaiduAdData(
    id: String,
    val appId: String,
    val slotId: String,
    title: String? = null,
    imgUrl: String? = null,
    width: Int? = null,
    height: Int? = null,
    showUrls: List<String>? = null,
    clickUrls: List<String>? = null
) : CLAdData(id, title, imgUrl, width, height, showUrls, clickUrls) {

    init {
        key = CLAdData.KEY_BAIDU
    }

    fun trackShow(container: AdContainer) = reportExposure(container)

    fun trackClick(container: AdContainer) = reportClick(container)
}
