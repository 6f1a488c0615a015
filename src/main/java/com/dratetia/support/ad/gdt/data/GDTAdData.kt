package com.dratetia.support.ad.gdt.data

import android.view.View
import com.dratetia.support.ad.data.AdType
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.data.ImageDisplayType
import com.dratetia.support.ad.data.OpenType
import com.dratetia.support.ad.data.ShowType
import com.dratetia.support.ad.view.AdContainer
import com.qq.e.ads.nativ.NativeADDataRef
import com.qq.e.ads.nativ.NativeUnifiedADData

/**
 * A GDT ad: either a native ad already fetched (gdtAdDataRef) or an SDK slot (gdtAppId, gdtPosId)
 * that the views request themselves. Exposure and click also ping the SDK entry's own tracks, where
 * they are other lists than the show and click URLs (a native ad hands the same list as both).
 */
class GDTAdData(
    id: String,
    adKey: String? = null,
    title: String? = null,
    desc: String? = null,
    imgUrl: String? = null,
    background: String? = null,
    width: Int? = null,
    height: Int? = null,
    imgUrls: List<String>? = null,
    imgDisplayType: ImageDisplayType = ImageDisplayType.Unspecified,
    reportShowPercent: Int = 0,
    clickUrls: List<String>? = null,
    showUrls: List<String>? = null,
    clientReportUrls: List<String>? = null,
    openUrl: String? = null,
    openType: OpenType = OpenType.Url,
    sourceMark: String? = null,
    contentType: AdType = AdType.Ad,
    showType: ShowType = ShowType.Mixed,
    adLogo: String? = null,
    renderMacroOpenTag: String? = null,
    renderMacroCloseTag: String? = null,
    userAgent: String? = null,
    jsContent: String? = null,
    videoUrl: String? = null,
    adSource: String? = null,
    actionDesc: String? = null,
    avatar: String? = null,
    nickname: String? = null,
    val sdkExt: String? = null,
    val sdkScreenshot: Int? = null,
    dplinkUrls: List<String>? = null,
    dplinkTryUrls: List<String>? = null,
    deepLink: String? = null,
    extraTitle: String? = null,
    extraLogo: String? = null,
    dspId: Int? = null,
    pkName: String? = null,
    dwsUrls: List<String>? = null,
    dweUrls: List<String>? = null,
    instUrls: List<String>? = null,
    val gdtAppId: String? = null,
    val gdtPosId: String? = null,
    val clickTracks: List<String>? = null,
    val showTracks: List<String>? = null,
    val videoClickUrls: List<String>? = null,
    val videoShowUrls: List<String>? = null,
    val videoProgressClickUrls: List<String>? = null,
    val gdtAdDataRef: NativeADDataRef? = null
) : CLAdData(
    id, adKey, title, desc, imgUrl, background, width, height, imgUrls, imgDisplayType,
    reportShowPercent, showUrls, clickUrls, clientReportUrls, renderMacroOpenTag, renderMacroCloseTag,
    userAgent, contentType, showType, sourceMark, adLogo, openUrl, adSource, jsContent, videoUrl,
    null, actionDesc, avatar, nickname, null, dplinkUrls, dplinkTryUrls, openType, deepLink,
    extraTitle, extraLogo, dspId, dwsUrls, dweUrls, instUrls, pkName
) {

    init {
        key = CLAdData.KEY_GDT
    }

    private val ownShowTracks = showTracks.takeIf { it !== showUrls }
    private val ownClickTracks = clickTracks.takeIf { it !== clickUrls }

    /** The GDT position id the views request with. */
    val posId: String
        get() = gdtPosId ?: ""

    /** The unified native ad a view has loaded for this data, if any. */
    var nativeAd: NativeUnifiedADData? = null

    var splashView: View? = null

    /** True while the SDK splash is on screen. */
    var isPresented = false

    /** The screenshot quality the server asks for on exposure. */
    val screenshotKey: Int?
        get() = sdkScreenshot

    fun isAdReady(): Boolean = isPresented

    /** An SDK slot rather than a native ad fetched beforehand. */
    fun isSdkSplash(): Boolean = gdtAdDataRef == null

    override fun reportExposure(adContainer: AdContainer?) {
        super.reportExposure(adContainer)
        ping(ownShowTracks)
    }

    override fun reportClick(adContainer: AdContainer?) {
        super.reportClick(adContainer)
        ping(ownClickTracks)
    }
}
