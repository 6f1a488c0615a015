/*
 * Holds one nullable Int for each ad kind: video, splash, popup, interstitial.
 */
package cn.branonex.adstatistic.model

data class AdIdInfo(
    val video: Int?,
    val splash: Int?,
    val popup: Int?,
    val interstitial: Int?
)
