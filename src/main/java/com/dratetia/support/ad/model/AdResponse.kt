package com.dratetia.support.ad.model

/** The ad server's answer: the ad of each zone id, plus preload resources and a cookie. */
class AdResponse(
    val code: Int = 0,
    val ret: Int = 0,
    val data: Map<String, AdItem?>? = null,
    val oob: Oob? = null
) {
    class Oob(val preload: List<AdResource>? = null, val cookie: String? = null)
}
