package com.dratetia.support.ad.model

/** A creative the server asks to download ahead of time (lazy = 1: on Wi-Fi only). */
class AdResource(
    val key: String = "",
    val md5: String = "",
    val resourceURL: String? = null,
    val lazy: Int? = null,
    val expiredTime: Long? = null,
    val fileType: Int? = null,
    val zoneIds: List<String> = emptyList()
)
