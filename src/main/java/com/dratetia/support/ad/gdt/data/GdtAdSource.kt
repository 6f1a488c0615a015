/*
 * Turns an ad item whose SDK response names supplier 1 into an AdData. It uses either a GDT native
 * ad loaded live or, when none arrives, the creative fields the item already carries. fetchAd
 * splits the supplier advert id into an app id and a position id, starts a NativeAdLoader and
 * waits on its queue; a NativeADDataRef goes to buildNativeAd and anything else goes to
 * buildSdkAd. Both builders accept an image only once it sits in the image loader's source disk
 * cache, and a miss starts a download, so a later fetch can succeed. The GDT SDK is initialized
 * with the manifest app id whenever an instance is constructed.
 */
package com.dratetia.support.ad.gdt.data

import android.util.Log
import androidx.annotation.WorkerThread
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.cache.ResourceManager
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdFetcher
import com.dratetia.support.ad.data.AdType
import com.dratetia.support.ad.data.ImageDisplayType
import com.dratetia.support.ad.data.OpenType
import com.dratetia.support.ad.data.ShowType
import com.dratetia.support.ad.model.AdItem
import com.dratetia.support.ad.model.SdkAd
import com.dratetia.support.ad.utils.AdRequestParams
import com.dratetia.support.climageloader.CacheStrategy
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AndroidUtils
import com.qq.e.ads.nativ.NativeADDataRef
import com.qq.e.comm.managers.GDTADManager
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class GdtAdSource : AdFetcher {

    /**
     * Runs on every construction: reads the GDTAppId meta-data with an empty default and passes it
     * to GDTADManager.initWith even when blank, after only logging an error.
     */
    init {
        val gdtAppId = AndroidUtils.getMetaData(AdManager.config.context, "GDTAppId", "")
        if (gdtAppId.isNullOrBlank()) {
            Log.e("PangolinAd", "cannot find TTAppId in Manifest")
        }
        //初始化广点通配置
        GDTADManager.getInstance().initWith(AdManager.config.context, gdtAppId)
    }

    /**
     * Blocks the calling thread for up to five seconds while waiting for the native ad, hence the
     * worker-thread annotation. Returns null when the SDK response is missing, its sdkId is not 1,
     * the advert id does not split into exactly two parts, or any step throws.
     */
    @WorkerThread
    override fun fetchAd(id: String, adInfo: AdItem): AdData? {
        var rst: AdData? = null
        val sdkResponse = adInfo.sdkResponse
        if (sdkResponse == null || sdkResponse.sdkId != 1) {
            return null
        }
        sdkResponse.apply {
            // The first part is used as the app id and the second as the position id; a value such
            // as "a;b" gives two parts, while "a" or "a;b;c" returns from apply and leaves rst
            // null.
            val advertIds = this.supplierAdvert?.advertId?.split(";")
            if (advertIds == null || advertIds.size != 2) {
                return@apply
            }

            //加载广点通广告
            val adLoader = NativeAdLoader(advertIds[0], advertIds[1])
            // Any exception from loading or building is swallowed, and rst is only assigned after
            // a builder returns, so a failure always yields null.
            try {
                adLoader.loadAd()
                // poll returns null on timeout, which falls into the else branch, so a slow SDK
                // still yields an ad built from the item's own fields.
                val bean = adLoader.getAdQueue().poll(5, TimeUnit.SECONDS)
                if (bean is NativeADDataRef) {
                    rst = buildNativeAd(bean, adInfo, this, id, advertIds[0], advertIds[1])
                } else {
                    rst = buildSdkAd(id, adInfo, this, advertIds[0], advertIds[1])
                }
            } catch (e: Exception) {
            }
        }
        return rst
    }

    /**
     * Maps a live GDT native ad to GDTAdData and returns null as soon as a needed image is absent
     * or not yet cached.
     */
    private fun buildNativeAd(
        bean: NativeADDataRef,
        adInfo: AdItem,
        sdkResponse: SdkAd,
        id: String,
        appId:String,
        posId: String
    ): AdData? {
        // Pattern type 3 is treated as the three-image layout shown as Image; every other value
        // becomes a single image shown as Mixed.
        val displayType =
            if (bean.adPatternType != 3) {
                ImageDisplayType.SingleImage
            } else {
                ImageDisplayType.ThreeImage
            }
        val showType =
            if (bean.adPatternType != 3) {
                ShowType.Mixed
            } else {
                ShowType.Image
            }
        var imgUrl: String? = null
        val imgUrls = mutableListOf<String>()
        //3小图样式下 专用模板需要占位符渲染
        if (displayType == ImageDisplayType.ThreeImage) {
            val gdtImgList = bean.imgList
            if (gdtImgList.isNullOrEmpty()) {
                return null
            }
            // A render value of null or 0 uses the SDK image urls as they are; any other value
            // places each one in the template from sdkResponse.imgURL.
            val render = sdkResponse.supplierAdvert?.render
            if (render == null || render == 0) {
                //直接使用广点通的图片列表
                for (str in gdtImgList) {
                    // Stops at the first uncached image, so later images are not requested in this
                    // call and the list is all-or-nothing.
                    if (isImageCached(str)) {
                        imgUrls.add(str)
                    } else {
                        return null
                    }
                }
            } else {
                //替换模板中的图片
                for (str in gdtImgList) {
                    // The image url and the ad description are URL-encoded before being placed in
                    // the template.
                    val adUrl = sdkResponse.imgURL
                    val img =
                        renderTemplate(
                            adUrl,
                            URLEncoder.encode(str, "utf-8"),
                            URLEncoder.encode(bean.desc, "utf-8"),
                            sdkResponse.supplierAdvert?.macroOpenTag,
                            sdkResponse.supplierAdvert?.macroCloseTag
                        )
                    // The rendered url, not the raw image url, is the key checked in the cache.
                    if (img == null || !isImageCached(img)) {
                        return null
                    }
                    imgUrls.add(img)
                }
            }
        } else if (displayType == ImageDisplayType.SingleImage) {
            val render = sdkResponse.supplierAdvert?.render
            if (render == null || render == 0) {
                imgUrl = bean.imgUrl
            } else {
                val adUrl = sdkResponse.imgURL
                imgUrl = renderTemplate(
                    adUrl,
                    URLEncoder.encode(bean.imgUrl, "utf-8"),
                    URLEncoder.encode(bean.desc, "utf-8"),
                    sdkResponse.supplierAdvert?.macroOpenTag,
                    sdkResponse.supplierAdvert?.macroCloseTag
                )
            }
            // Both branches must end with a cached url; a null url or an uncached one drops the
            // ad.
            if (imgUrl == null) {
                return null
            }
            if (!isImageCached(imgUrl)) {
                return null
            }
        }

        // A missing or non-numeric percent becomes null here and 0 in the result.
        val showPercent = sdkResponse.reportShowPercent?.toIntOrNull()
        val showUrls = mutableListOf<String>()
        // Supplier show urls win whenever that list exists, even if it is empty; the single
        // showURL serves only when the list is null.
        val supplierShowUrls = sdkResponse.supplierAdvert?.showUrls
        if (supplierShowUrls != null) {
            showUrls.addAll(supplierShowUrls)
        } else {
            sdkResponse.showURL?.let {
                showUrls.add(it)
            }
        }
        val clickUrls = mutableListOf<String>()
        sdkResponse.supplierAdvert?.clickUrls?.let {
            clickUrls.addAll(it)
        }
        // The same lists fill both clickUrls/showUrls and clickTracks/showTracks. Only one of
        // imgUrl or imgUrls is filled, depending on the layout.
        return GDTAdData(
            id = id,
            adKey = adInfo.name,
            title = bean.title,
            desc = bean.desc,
            imgUrl = imgUrl,
            imgUrls = imgUrls,
            imgDisplayType = displayType,
            reportShowPercent = showPercent ?: 0,
            clickUrls = clickUrls,
            showUrls = showUrls,
            clientReportUrls = listOf(),
            openType = OpenType.Url,
            sourceMark = adInfo.sourceMark,
            contentType = AdType.Ad,
            showType = showType,
            adLogo = adInfo.supplierAdvert?.adLogo,
            renderMacroOpenTag = sdkResponse.supplierAdvert?.macroOpenTag,
            renderMacroCloseTag = sdkResponse.supplierAdvert?.macroCloseTag,
            userAgent = sdkResponse.userAgent,
            videoClickUrls = listOf(),
            videoShowUrls = listOf(),
            videoProgressClickUrls = listOf(),
            sdkExt = sdkResponse.sdkExt,
            sdkScreenshot = sdkResponse.sdkScreenShot,
            gdtAdDataRef = bean,
            gdtAppId = appId,
            gdtPosId = posId,
            clickTracks = clickUrls,
            showTracks = showUrls,
        )
    }

    /**
     * Builds the ad from the item's own creative fields when no native ad arrived. Unlike
     * buildNativeAd it never returns null; image fields simply stay null when their images are not
     * cached.
     */
    private fun buildSdkAd(
        id: String,
        adInfo: AdItem,
        sdkResponse: SdkAd,
        gdtAppId: String,
        gdtPosId: String
    ): AdData {
        // showUrls and clickUrls come from the item's supplier advert, while showUrls2 and
        // clickUrls2 below come from the SDK response's supplier advert and become the track
        // lists.
        val showUrls = mutableListOf<String>()
        adInfo.supplierAdvert?.showUrls?.let {
            showUrls.addAll(it)
        }
        val clickUrls = mutableListOf<String>()
        adInfo.supplierAdvert?.clickUrls?.let {
            clickUrls.addAll(it)
        }
        val showUrls2 = mutableListOf<String>()
        sdkResponse.supplierAdvert?.showUrls?.let {
            showUrls2.addAll(it)
        }
        val clickUrls2 = mutableListOf<String>()
        sdkResponse.supplierAdvert?.clickUrls?.let {
            clickUrls2.addAll(it)
        }
        val adKey = adInfo.key
        val adResource = ResourceManager.getResource(adKey)
        val adSource = adResource?.path
        // Checked in order and the first match wins: an item of type "img" that has a videoURL
        // becomes Video, and a cached resource path outranks both.
        val showType = when {
            adSource.isNullOrBlank().not() -> ShowType.SplashVideo
            adInfo.videoURL.isNullOrBlank().not() -> ShowType.Video
            adInfo.type == "textlink" -> ShowType.Text
            adInfo.type == "img" -> ShowType.Image
            else -> ShowType.Mixed
        }
        // Any displayType other than "1", "2" or "3", including null, gives Unspecified.
        val imgDisplayType = when (adInfo.supplierAdvert?.displayType) {
            "1" -> ImageDisplayType.ThreeImage
            "2" -> ImageDisplayType.SingleImage
            "3" -> ImageDisplayType.TransparentImage
            else -> ImageDisplayType.Unspecified
        }
        // SplashVideo and Text skip the image lookup, so their image fields stay null.
        val shouldCacheImg = if (showType == ShowType.Image || showType == ShowType.Mixed || showType == ShowType.Video) {
            true
        } else {
            false
        }
        var imgUrl: String? = null
        var background: String? = null
        var imgUrls: List<String>? = null
        if (shouldCacheImg) {
            when (imgDisplayType) {
                ImageDisplayType.SingleImage -> {
                    imgUrl = findCachedImage(adInfo)
                }
                ImageDisplayType.ThreeImage -> {
                    imgUrls = findCachedImageList(adInfo)
                }
                // background holds the absolute local file path, while imgUrl keeps the remote url
                // and is set only when that file exists.
                ImageDisplayType.TransparentImage -> {
                    background = findCachedImagePath(adInfo)
                    if (background != null) {
                        imgUrl = adInfo.imgURL ?: adInfo.imgUrl
                    }
                }
                // Both lookups run, and either may end null independently of the other.
                ImageDisplayType.Unspecified -> {
                    imgUrl = findCachedImage(adInfo)
                    imgUrls = findCachedImageList(adInfo)
                }
            }
        }

        // openURLType "gdt_app" maps to GDTApk, "file" maps to Download and anything else maps to
        // Url; imgType 1 marks the item as NonAd content.
        return GDTAdData(
            id = id,
            adKey = adInfo.name,
            title = adInfo.title,
            desc = adInfo.text,
            imgUrl = imgUrl,
            background = background,
            width = adInfo.imgWidth,
            height = adInfo.imgHeight,
            imgUrls = imgUrls,
            imgDisplayType = imgDisplayType,
            reportShowPercent = adInfo.reportShowPercent?.toIntOrNull() ?: 0,
            clickUrls = clickUrls,
            showUrls = showUrls,
            clientReportUrls = listOf(),
            openUrl = adInfo.openURL ?: adInfo.openUrl,
            openType = when(adInfo.openURLType) {
                "gdt_app"->OpenType.GDTApk
                "file"->OpenType.Download
                else->OpenType.Url
            },
            sourceMark = adInfo.sourceMark,
            contentType = if (adInfo.imgType == 1) AdType.NonAd else AdType.Ad,
            showType = showType,
            adLogo = adInfo.supplierAdvert?.adLogo,
            renderMacroOpenTag = adInfo.supplierAdvert?.macroOpenTag,
            renderMacroCloseTag = adInfo.supplierAdvert?.macroCloseTag,
            userAgent = adInfo.userAgent,
            jsContent = adInfo.jscript2,
            videoUrl = adInfo.videoURL,
            adSource = adSource,
            actionDesc = adInfo.supplierAdvert?.actionDesc,
            avatar = adInfo.supplierAdvert?.avatar,
            nickname = adInfo.supplierAdvert?.nickname,
            sdkExt = sdkResponse.sdkExt,
            sdkScreenshot = sdkResponse.sdkScreenShot,
            dplinkUrls = adInfo.supplierAdvert?.dplinkUrls,
            dplinkTryUrls = adInfo.supplierAdvert?.dplinkTryUrls,
            deepLink = adInfo.supplierAdvert?.deepLink,
            extraTitle = adInfo.supplierAdvert?.extraTitle,
            extraLogo = adInfo.supplierAdvert?.extraLogo,
            dspId = adInfo.supplierAdvert?.dspId,
            pkName = adInfo.supplierAdvert?.packageName,
            dwsUrls = adInfo.supplierAdvert?.dwsUrls ?: listOf(),
            dweUrls = adInfo.supplierAdvert?.dweUrls ?: listOf(),
            instUrls = adInfo.supplierAdvert?.instUrls ?: listOf(),
            gdtAppId = gdtAppId,
            gdtPosId = gdtPosId,
            clickTracks = clickUrls2,
            showTracks = showUrls2,
        )
    }

    /**
     * Fills adUrl by giving AdRequestParams.replaceKeys the open and close tags and a map from
     * RENDER_IMAGE to the image and RENDER_TEXT to the title, with a null title sent as an empty
     * string. If the template, the image or either tag is null, the image value comes back
     * unchanged, so callers still get a url to check.
     */
    private fun renderTemplate(
        adUrl: String?,
        bimg: String?,
        title: String?,
        tagOpen: String?,
        tagClose: String?
    ): String? {
        if (adUrl == null || bimg == null ||
            tagOpen == null || tagClose == null) {
            return bimg
        }
        val map = mapOf("RENDER_IMAGE" to bimg, "RENDER_TEXT" to (title ?: ""))
        return AdRequestParams.replaceKeys(tagOpen, tagClose, map, adUrl)
    }

    /**
     * 文件是否在磁盘缓存中
     */
    private fun isImageCached(url: String): Boolean {
        // CacheStrategy.SOURCE checks for the original downloaded file. No cache file, or a path
        // that is not a regular file, counts as not cached; such an image is fetched into the
        // disk cache (as AdDataParser does), so a later load can build its ad.
        val config = ImageConfig.ImageConfigBuilder()
            .url(url)
            .cacheStrategy(CacheStrategy.SOURCE)
            .build()
        val cached = ImageLoader.getCacheFile(AdManager.config.context, config)?.let {
            it.exists() && it.isFile
        } ?: false
        if (!cached) {
            // The load is started and not awaited, so this call still reports false.
            ImageLoader.load(AdManager.config.context, config)
        }
        return cached
    }

    /**
     * imgURL takes precedence over imgUrl, and the remote url is returned rather than the local
     * path.
     */
    private fun findCachedImage(adInfo: AdItem): String? {
        val key = adInfo.imgURL ?: adInfo.imgUrl
        return if (key != null && isImageCached(key)) {
            key
        } else {
            null
        }
    }

    /**
     * Returns the supplier image list only if every url is cached; an empty or missing list gives
     * null.
     */
    private fun findCachedImageList(adInfo: AdItem): List<String>? {
        val key = adInfo.supplierAdvert?.imgUrls
        if (key != null && key.isNotEmpty()) {
            for (url in key) {
                // Returns at the first miss, so only that image's download is started in this
                // call.
                if (!isImageCached(url)) {
                    return null
                }
            }
            return key
        }
        return null
    }

    /**
     * Unlike isImageCached, this only looks up the source cache file and starts no download, so a
     * missing background stays missing until some other load fetches it.
     */
    private fun findCachedImagePath(adInfo: AdItem): String? {
        val key = adInfo.imgURL ?: adInfo.imgUrl
        var imgPath: String? = null
        if (key != null) {
            imgPath = ImageLoader.getCacheFile(
                AdManager.config.context,
                ImageConfig.ImageConfigBuilder()
                    .url(key)
                    .cacheStrategy(CacheStrategy.SOURCE)
                    .build()
            )?.let {
                return@let if (it.exists() && it.isFile) {
                    return@let it.absolutePath
                } else {
                    return@let null
                }
            }
        }
        return imgPath
    }

    companion object {
    }
}
