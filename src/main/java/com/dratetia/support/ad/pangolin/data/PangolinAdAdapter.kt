/*
 * Turns a backend ad item that carries an SDK response into a PangolinAdData, and initializes
 * TTAdSdk from manifest metadata each time an adapter is constructed. fetchAd screens the item and
 * hands it to buildAdData. buildAdData works out the show type, image layout, open type and
 * tracking lists. It also checks local caches: ResourceManager for a splash video and the
 * ImageLoader source cache for images, so image fields are filled only when the image is already
 * on disk. Construction needs AdManager's config context to be available.
 */
package com.dratetia.support.ad.pangolin.data

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.dratetia.support.ad.cache.ResourceManager
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdFetcher
import com.dratetia.support.ad.data.AdType
import com.dratetia.support.ad.data.ImageDisplayType
import com.dratetia.support.ad.data.OpenType
import com.dratetia.support.ad.data.ShowType
import com.dratetia.support.ad.model.AdItem
import com.dratetia.support.ad.model.SdkAd
import com.dratetia.support.climageloader.CacheStrategy
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AndroidUtils

class PangolinAdAdapter : AdFetcher {

    /**
     * Runs on every construction. A missing TTAppId or TTAppName is only logged, and the SDK is
     * still initialized with whatever value getMetaData returned.
     */
    init {
        val appId = AndroidUtils.getMetaData(AdManager.getConfig().context, "TTAppId", "")
        val appName = AndroidUtils.getMetaData(AdManager.getConfig().context, "TTAppName", "")

        if (appId.isNullOrBlank()) {
            Log.e("PangolinAd", "cannot find TTAppId in Manifest")
        }

        if (appName.isNullOrBlank()) {
            Log.e("PangolinAd", "cannot find TTAppName in Manifest")
        }

        TTAdSdk.init(
            AdManager.getConfig().context,
            TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .debug(false)
                .build()
        )
    }

    override fun fetchAd(id: String, adInfo: AdItem): AdData? {
        val sdkAd = adInfo.sdkResponse
        // Only items whose SDK response has sdkId 2 and a non-blank advertId are built. For
        // example, sdkId 2 with advertId "" returns null.
        if (sdkAd != null && sdkAd.sdkId == 2 && !sdkAd.supplierAdvert?.advertId.isNullOrBlank()) {
            // The non-null assertions rest on the condition above, which already found
            // supplierAdvert and advertId non-null.
            val advertId = sdkAd.supplierAdvert!!.advertId!!
            return this.buildAdData(id, advertId, adInfo, sdkAd)
        } else {
            return null
        }
    }

    private fun buildAdData(
        id: String,
        advertId: String,
        adInfo: AdItem,
        sdkAd: SdkAd,
    ): AdData {
        // A supplier show list takes precedence over the single showURL even when it is empty, so
        // an empty supplier list leaves showUrls empty and showURL unused.
        val showUrls = mutableListOf<String>()
        val supplierShowUrls = adInfo.supplierAdvert?.showUrls
        if (supplierShowUrls != null) {
            showUrls.addAll(supplierShowUrls)
        } else {
            adInfo.showURL?.let { showUrls.add(it) }
        }

        val clickUrls = mutableListOf<String>()
        adInfo.supplierAdvert?.clickUrls?.let { clickUrls.addAll(it) }

        // These lists come from the SDK response's supplierAdvert and are passed separately from
        // the item's own show and click lists.
        val supShowUrls = mutableListOf<String>()
        sdkAd.supplierAdvert?.showUrls?.let { supShowUrls.addAll(it) }

        val supClickUrls = mutableListOf<String>()
        sdkAd.supplierAdvert?.clickUrls?.let { supClickUrls.addAll(it) }

        // This is the path of a locally cached resource stored under the item's key, not a remote
        // URL.
        val splashVideoUrl = ResourceManager.getResource(adInfo.key)?.path

        // The checks run in order, so a cached splash video wins even for a "textlink" or "img"
        // item, and a video URL wins over the type string.
        val showType = when {
            !splashVideoUrl.isNullOrBlank() -> ShowType.SplashVideo
            !adInfo.videoURL.isNullOrBlank() -> ShowType.Video
            adInfo.type == "textlink" -> ShowType.Text
            adInfo.type == "img" -> ShowType.Image
            else -> ShowType.Mixed
        }

        // Any displayType other than "1", "2" or "3", including null, maps to Unspecified.
        val imageDisplayType = when (adInfo.supplierAdvert?.displayType) {
            "1" -> ImageDisplayType.ThreeImage
            "2" -> ImageDisplayType.SingleImage
            "3" -> ImageDisplayType.TransparentImage
            else -> ImageDisplayType.Unspecified
        }

        var transparentImagePath: String? = null
        var singleImageUrl: String? = null
        var threeImageUrlList: List<String>? = null

        // Text and SplashVideo skip image lookup, so all three image fields stay null for them.
        if (showType == ShowType.Image || showType == ShowType.Mixed || showType == ShowType.Video) {
            when (imageDisplayType) {
                ImageDisplayType.SingleImage -> {
                    singleImageUrl = getCachedImageUrl(adInfo)
                }
                ImageDisplayType.ThreeImage -> {
                    threeImageUrlList = getCachedImageUrls(adInfo)
                }
                ImageDisplayType.TransparentImage -> {
                    // This is a local file path. The remote URL is copied into singleImageUrl only
                    // when that file was found.
                    transparentImagePath = getCachedImagePath(adInfo)
                    if (transparentImagePath != null) {
                        singleImageUrl = adInfo.imgURL ?: adInfo.imgUrl
                    }
                }
                // With no layout given, both the single-image and three-image lookups are tried,
                // and each succeeds or fails on its own.
                ImageDisplayType.Unspecified -> {
                    singleImageUrl = getCachedImageUrl(adInfo)
                    threeImageUrlList = getCachedImageUrls(adInfo)
                }
            }
        }

        // A missing or non-numeric value becomes 0, so "30" gives 30 and "abc" gives 0.
        val reportShowPercent = adInfo.reportShowPercent?.toIntOrNull() ?: 0
        val adType = if (adInfo.imgType == 1) AdType.NonAd else AdType.Ad
        // openURL is preferred, and openUrl is used only when openURL is null.
        val openUrl = adInfo.openURL ?: adInfo.openUrl
        val openAppType = when (adInfo.openURLType) {
            "gdt_app" -> OpenType.GDTApk
            "file" -> OpenType.Download
            else -> OpenType.Url
        }

        // Null supplier lists become empty lists, so these three arguments are never null.
        val dwsUrls = adInfo.supplierAdvert?.dwsUrls ?: emptyList()
        val dweUrls = adInfo.supplierAdvert?.dweUrls ?: emptyList()
        val instUrls = adInfo.supplierAdvert?.instUrls ?: emptyList()

        // The arguments are positional, so their order must match the PangolinAdData constructor.
        // The literal empty list and nulls fill slots this adapter has no data for.
        return PangolinAdData(
            id,
            adInfo.name,
            adInfo.title,
            adInfo.text,
            singleImageUrl,
            transparentImagePath,
            adInfo.imgWidth,
            adInfo.imgHeight,
            threeImageUrlList,
            imageDisplayType,
            reportShowPercent,
            showUrls,
            clickUrls,
            emptyList(),
            adInfo.supplierAdvert?.macroOpenTag,
            adInfo.supplierAdvert?.macroCloseTag,
            adInfo.userAgent,
            adType,
            showType,
            adInfo.sourceMark,
            adInfo.supplierAdvert?.adLogo,
            openUrl,
            splashVideoUrl,
            adInfo.jscript2,
            adInfo.videoURL,
            null,
            adInfo.supplierAdvert?.actionDesc,
            adInfo.supplierAdvert?.avatar,
            adInfo.supplierAdvert?.nickname,
            null,
            adInfo.supplierAdvert?.dplinkUrls,
            adInfo.supplierAdvert?.dplinkTryUrls,
            openAppType,
            adInfo.supplierAdvert?.deepLink,
            adInfo.supplierAdvert?.extraTitle,
            adInfo.supplierAdvert?.extraLogo,
            adInfo.supplierAdvert?.dspId,
            dwsUrls,
            dweUrls,
            instUrls,
            adInfo.supplierAdvert?.packageName,
            sdkAd.sdkExt,
            sdkAd.sdkScreenShot,
            advertId,
            supClickUrls,
            supShowUrls
        )
    }

    /**
     * 检查图片是否已缓存
     */
    private fun isImageCached(imageUrl: String): Boolean {
        val cachedFile = ImageLoader.getCachedFile(
            AdManager.getConfig().context,
            ImageConfig.ImageConfigBuilder()
                .url(imageUrl)
                .cacheStrategy(CacheStrategy.SOURCE)
                .build()
        )
        // The result is true only for an existing regular file, so a missing cache entry or a
        // directory counts as not cached.
        return cachedFile != null && cachedFile.exists() && cachedFile.isFile
    }

    /**
     * 检查并获取缓存的透明图片路径
     */
    private fun getCachedImagePath(adInfo: AdItem): String? {
        // imgURL is preferred over imgUrl, and the method returns null when both are null.
        val imageUrl = adInfo.imgURL ?: adInfo.imgUrl ?: return null

        val cachedFile = ImageLoader.getCachedFile(
            AdManager.getConfig().context,
            ImageConfig.ImageConfigBuilder()
                .url(imageUrl)
                .cacheStrategy(CacheStrategy.SOURCE)
                .build()
        )

        return if (cachedFile != null && cachedFile.exists() && cachedFile.isFile) {
            cachedFile.absolutePath
        } else {
            null
        }
    }

    /**
     * 获取已缓存的单张图片URL
     */
    private fun getCachedImageUrl(adInfo: AdItem): String? {
        val imageUrl = adInfo.imgURL ?: adInfo.imgUrl ?: return null
        // The remote URL, not the cached path, is returned; the cache check only decides whether
        // it is passed on.
        return if (isImageCached(imageUrl)) {
            imageUrl
        } else {
            null
        }
    }

    /**
     * 获取已缓存的三张图片URL列表
     */
    private fun getCachedImageUrls(adInfo: AdItem): List<String>? {
        val imageUrls = adInfo.supplierAdvert?.imgUrls ?: return null
        // An empty list yields null rather than an empty list.
        if (imageUrls.isEmpty()) return null

        // All-or-nothing: if even one URL is uncached, the method returns null. For example, two
        // cached images out of three give null.
        return imageUrls.all { isImageCached(it) }.takeIf { it }?.let { imageUrls }
    }
}
