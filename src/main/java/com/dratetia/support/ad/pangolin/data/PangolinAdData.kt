package com.dratetia.support.ad.pangolin.data

import com.dratetia.support.ad.data.AdType
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.data.ImageDisplayType
import com.dratetia.support.ad.data.OpenType
import com.dratetia.support.ad.data.ShowType
import com.dratetia.support.ad.view.AdContainer

/**
 * A Pangolin ad slot: the server entry plus the code id (advertId) the SDK is asked with.
 * Exposure and click also ping the supplier's own show and click URLs.
 */
class PangolinAdData(
    id: String, adKey: String?, title: String?, desc: String?, imgUrl: String?, background: String?,
    width: Int?, height: Int?, imgUrls: List<String>?, imgDisplayType: ImageDisplayType,
    reportShowPercent: Int, showUrls: List<String>?, clickUrls: List<String>?, playUrls: List<String>?,
    renderMacroOpenTag: String?, renderMacroCloseTag: String?, userAgent: String?, contentType: AdType,
    showType: ShowType, sourceMark: String?, adLogo: String?, openUrl: String?, videoPath: String?,
    jsContent: String?, videoUrl: String?, closeWait: Int?, actionDesc: String?, avatar: String?,
    nickname: String?, iconUrl: String?, dplinkUrls: List<String>?, dplinkTryUrls: List<String>?,
    openType: OpenType, deepLink: String?, extraTitle: String?, extraLogo: String?, dspId: Int?,
    dwsUrls: List<String>?, dweUrls: List<String>?, instUrls: List<String>?, pkName: String?,
    val sdkExt: String?,
    val sdkScreenShot: Int?,
    val codeId: String,
    val supClickUrls: List<String>?,
    val supShowUrls: List<String>?
) : CLAdData(
    id, adKey, title, desc, imgUrl, background, width, height, imgUrls, imgDisplayType,
    reportShowPercent, showUrls, clickUrls, playUrls, renderMacroOpenTag, renderMacroCloseTag,
    userAgent, contentType, showType, sourceMark, adLogo, openUrl, videoPath, jsContent, videoUrl,
    closeWait, actionDesc, avatar, nickname, iconUrl, dplinkUrls, dplinkTryUrls, openType, deepLink,
    extraTitle, extraLogo, dspId, dwsUrls, dweUrls, instUrls, pkName
) {

    init {
        key = CLAdData.KEY_PANGOLIN
    }

    val avatarUrl: String? = avatar
    val advertiserName: String? = nickname
    val imageUrl: String? = imgUrl
    val imageWidth: Int? = width
    val imageHeight: Int? = height
    val actionText: String? = actionDesc

    /** True once the SDK has rendered the ad. */
    var isRendered = false

    /** The screenshot quality the server asks for on exposure. */
    val screenshotKey: Int?
        get() = sdkScreenShot

    /** Setting the view a click happened in reports the click. */
    var adView: AdContainer?
        get() = clickContainer
        set(value) {
            clickContainer = value
        }

    /** Attaching the view the ad shows in reports the exposure. */
    fun attachAdView(adContainer: AdContainer?) = reportExposure(adContainer)

    fun setShowContainer(adContainer: AdContainer?) = reportExposure(adContainer)

    fun setAttachContainer(adContainer: AdContainer?) = reportExposure(adContainer)

    fun isReady(): Boolean = isRendered

    fun isSdkSplash(): Boolean = codeId.isNotBlank()

    override fun reportExposure(adContainer: AdContainer?) {
        super.reportExposure(adContainer)
        ping(supShowUrls)
    }

    override fun reportClick(adContainer: AdContainer?) {
        super.reportClick(adContainer)
        ping(supClickUrls)
    }
}
