/*
 * Turns a server ad item into ad data. Status 0 builds a full CLAdData, status 1 yields an
 * EmptyAdData, and any other or missing status yields null. For status 0 it picks a show type and
 * an image display type, then requires the images that type needs to be present in the image
 * loader's source disk cache. A missing image usually queues a load through ImageLoader and drops
 * the ad for now, so a later parse can succeed. Tracking lists come from the supplier advert, with
 * fallbacks to the item's own fields.
 */
package com.dratetia.support.ad.data

import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.cache.ResourceManager
import com.dratetia.support.ad.model.AdItem
import com.dratetia.support.climageloader.CacheStrategy
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import java.io.File

class AdDataParser : AdFetcher {

    override fun fetchAd(id: String, adInfo: AdItem): AdData? {
        // A null status becomes -1 and falls to the else branch, which returns null.
        val status = adInfo.status ?: -1
        when (status) {
            0 -> {
                val impressionList: MutableList<String> = mutableListOf()
                val impressionUrls = adInfo.supplierAdvert?.showUrls
                // A non-null showUrls list, even an empty one, replaces showURL entirely; showURL
                // is used only when the supplier list is null.
                if (impressionUrls != null)
                    impressionList.addAll(impressionUrls)
                else
                    adInfo.showURL?.let { impressionList.add(it) }

                // 移动监测链接
                val clickList: MutableList<String> = mutableListOf()
                // Click tracking comes only from the supplier advert; without one the list stays
                // empty.
                adInfo.supplierAdvert?.clickUrls?.let {
                    clickList.addAll(it)
                }

                //videoURL有值不代表videoPath有值
                val videoPath: String? =
                    ResourceManager.getResource(adInfo.key)?.path
                // Order matters: a locally stored resource for the item's key gives SplashVideo
                // even when videoURL is also set. Otherwise a non-blank videoURL gives Video, then
                // "textlink" or "img". Any other type, including null, gives Mixed.
                val showType = when {
                    !videoPath.isNullOrBlank() -> {
                        ShowType.SplashVideo
                    }
                    !adInfo.videoURL.isNullOrBlank() -> {
                        ShowType.Video
                    }
                    adInfo.type == "textlink" -> {
                        ShowType.Text
                    }
                    adInfo.type == "img" -> {
                        ShowType.Image
                    }
                    else -> {
                        ShowType.Mixed
                    }
                }

                // A missing supplier advert or any unlisted code maps to Unspecified.
                val imageDisplayType: ImageDisplayType = when (adInfo.supplierAdvert?.displayType) {
                    "1" -> ImageDisplayType.ThreeImage
                    "2" -> ImageDisplayType.SingleImage
                    "3" -> ImageDisplayType.TransparentImage
                    else -> ImageDisplayType.Unspecified
                }

                var imageUrl: String? = null
                var imageUrls: List<String>? = null

                var localImagePath: String? = null
                //status为0的数据，视频、混合、图片类广告才有可能是图片展示
                //文字广告不会使用到大图，三图、单图
                if (showType == ShowType.Image || showType == ShowType.Mixed || showType == ShowType.Video) {

                    // Text and SplashVideo skip this block, so they need no cached image and keep
                    // all three image fields null.
                    if (imageDisplayType == ImageDisplayType.SingleImage) {
                        // Null means either no URL is set or the image is not cached yet; in the
                        // second case a load has been queued.
                        imageUrl = resolveCachedImage(adInfo)
                        if (imageUrl == null) {
                            return null
                        }
                    } else if (imageDisplayType == ImageDisplayType.ThreeImage) {
                        // Every listed URL must already be cached; a single miss drops the ad.
                        imageUrls = resolveCachedImages(adInfo)
                        if (imageUrls == null) {
                            return null
                        }
                    } else if (imageDisplayType == ImageDisplayType.TransparentImage) {
                        // Unlike the other branches, this lookup never calls ImageLoader.load, so
                        // a miss here queues no download.
                        localImagePath = resolveLocalImagePath(adInfo)
                        if (localImagePath == null) {
                            return null
                        }
                        // The remote URL is still passed on next to the local file path.
                        imageUrl = adInfo.imgURL ?: adInfo.imgUrl
                    } else if (imageDisplayType == ImageDisplayType.Unspecified) {

                        // Both lookups run and may each queue loads. The ad survives if either is
                        // ready and keeps whatever was found; for example, a cached imgURL with no
                        // imgUrls gives imageUrl set and imageUrls null.
                        imageUrl = resolveCachedImage(adInfo)
                        imageUrls = resolveCachedImages(adInfo)
                        if (imageUrl == null && imageUrls == null) {
                            return null
                        }
                    }
                }
                var playUrlList: MutableList<String> = mutableListOf()
                // Play URLs are kept only for Video; SplashVideo and the other types get an empty
                // list.
                if (showType == ShowType.Video) {
                    adInfo.supplierAdvert?.playUrls?.let {
                        playUrlList.addAll(it)
                    }
                }

                // A missing or non-numeric value, such as "50%", becomes 0.
                val percent = adInfo.reportShowPercent?.toIntOrNull() ?: 0

                // imgType 1 marks the item NonAd; null or any other value gives Ad.
                val imagType = if ((adInfo.imgType ?: 0) == 1) {
                    AdType.NonAd
                } else {
                    AdType.Ad
                }

                val openUrl = adInfo.openURL ?: adInfo.openUrl


                // A null or unknown openURLType falls back to Url.
                val openType =
                    when (adInfo.openURLType) {
                        "file" -> OpenType.Download
                        "gdt_app" -> OpenType.GDTApk
                        else -> OpenType.Url
                    }
                // These three lists become empty rather than null; the other supplier lists passed
                // below may stay null.
                val dwsUrls = adInfo.supplierAdvert?.dwsUrls ?: emptyList()
                val dweUrls = adInfo.supplierAdvert?.dweUrls ?: emptyList()
                val instUrls = adInfo.supplierAdvert?.instUrls ?: emptyList()
                // Arguments are positional, so their order must match the CLAdData constructor
                // exactly.
                return CLAdData(
                    id,
                    adInfo.name,
                    adInfo.title,
                    adInfo.text,
                    imageUrl,
                    localImagePath,
                    adInfo.imgWidth,
                    adInfo.imgHeight,
                    imageUrls,
                    imageDisplayType,
                    percent,
                    impressionList,
                    clickList,
                    playUrlList,
                    adInfo.supplierAdvert?.macroOpenTag,
                    adInfo.supplierAdvert?.macroCloseTag,
                    adInfo.userAgent,
                    imagType,
                    showType,
                    adInfo.sourceMark,
                    adInfo.supplierAdvert?.adLogo,
                    openUrl,
                    videoPath,
                    adInfo.jscript2,
                    adInfo.videoURL,
                    adInfo.supplierAdvert?.closeWait,
                    adInfo.supplierAdvert?.actionDesc,
                    adInfo.supplierAdvert?.avatar,
                    adInfo.supplierAdvert?.nickname,
                    adInfo.iconImgURL,
                    adInfo.supplierAdvert?.dplinkUrls,
                    adInfo.supplierAdvert?.dplinkTryUrls,
                    openType,
                    adInfo.supplierAdvert?.deepLink,
                    adInfo.supplierAdvert?.extraTitle,
                    adInfo.supplierAdvert?.extraLogo,
                    adInfo.supplierAdvert?.dspId,
                    dwsUrls,
                    dweUrls,
                    instUrls,
                    adInfo.supplierAdvert?.packageName
                )
            }
            1 -> {
                // This placeholder is non-null, so AdDataResolver counts it as a hit and tries no
                // later fetcher for that response.
                return EmptyAdData()
            }
            else -> {
                // Null lets AdDataResolver move on to its next fetcher.
                return null
            }
        }
    }

    /**
     * True only when the source-strategy cache file exists and is a regular file. An image not yet
     * cached is pre-downloaded into the disk cache, so a later load can show its ad.
     */
    private fun isImageCached(imageUrl: String): Boolean {

        // The same config is used for both the lookup and the load, so a successful load fills the
        // file checked here.
        val config = ImageConfig.ImageConfigBuilder().url(imageUrl)
            .cacheStrategy(CacheStrategy.SOURCE)
            .build()
        val cacheSourceImageFile: File? = ImageLoader.getCacheFile(AdManager.getConfig().context, config)

        if (cacheSourceImageFile != null && cacheSourceImageFile.exists() && cacheSourceImageFile.isFile) {
            return true
        }
        // The load's outcome is not awaited; false is returned at once, so the current parse still
        // drops the ad.
        ImageLoader.load(AdManager.getConfig().context, config)
        return false
    }

    /**
     * imgURL is preferred over imgUrl, the same order used when passing the transparent image URL
     * on.
     */
    private fun resolveCachedImage(adInfo: AdItem): String? {

        val imgUrl = adInfo.imgURL ?: adInfo.imgUrl
        if (imgUrl != null && isImageCached(imgUrl)) {
            return imgUrl
        }
        return null
    }


    /**
     * Looks up the same source-cache file as isImageCached but returns its absolute path, or null
     * if there is no URL or no file.
     */
    private fun resolveLocalImagePath(adInfo: AdItem): String? {

        val imgUrl = adInfo.imgURL ?: adInfo.imgUrl
        var localImagePath: String? = null
        if (imgUrl != null) {
            val cacheSourceImageFile: File? = ImageLoader.getCacheFile(
                AdManager.getConfig().context,
                ImageConfig.ImageConfigBuilder()
                    .url(imgUrl)
                    .cacheStrategy(CacheStrategy.SOURCE)
                    .build()
            )

            if (cacheSourceImageFile != null && cacheSourceImageFile.exists() && cacheSourceImageFile.isFile) {
                localImagePath = cacheSourceImageFile.absolutePath
            }
        }

        return localImagePath
    }

    private fun resolveCachedImages(adInfo: AdItem): List<String>? {

        val imgUrlList = adInfo.supplierAdvert?.imgUrls
        // An empty supplier list counts as missing, so it can never satisfy ThreeImage.
        if (imgUrlList.isNullOrEmpty()) {
            return null
        }

        // Checking stops at the first uncached URL, so only URLs up to that one get a load this
        // pass. For example, with [a, b, c] and b uncached, c is never checked.
        for (url in imgUrlList) {
            if (!isImageCached(url)) {
                return null
            }
        }
        return imgUrlList
    }


}
