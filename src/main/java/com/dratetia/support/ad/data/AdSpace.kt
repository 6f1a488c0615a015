package com.dratetia.support.ad.data

/**
 * One row of resource_index: a preloaded creative file and the zones it serves.
 */
data class AdSpace(
    val key: String,
    val url: String,
    val md5: String,
    val expireTime: Long,
    val fileType: FileType,
    val zoneIds: String,
    val path: String
)
