/*
 * Renders GDT ads into the dialog big-image layouts through three entry points. createNativeAdView
 * takes image-based SDK ads, createMediaAdView takes video ads, and createAdView takes GDTAdData.
 * Each sizes the image box to the provider width minus 32dp. The SDK paths take their height from
 * the SDK picture size; the data path uses the adTemplateId / adStatus ratio or a 2:1 default.
 */
package com.dratetia.support.ad.business.provider.bigimage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.gdt.view.GDTAdView
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DisplayUtils
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeUnifiedADData

class GDTBigImageProvider(
    private val width: Int = (AndroidUtils.getScreenWidth(AdManager.config.application) * 0.8F).toInt()
) : GDTAdView() {

    override fun createNativeAdView(
        container: AdFrameLayout,
        parent: ViewGroup,
        ad: NativeUnifiedADData
    ): View? {
        // pick the cover image according to the ad pattern type
        val image = when (ad.adPatternType) {
            // Patterns 1 and 4 use imgUrl and pattern 3 uses the first imgList entry, which is
            // null when the list is empty. Every other pattern yields null.
            1 -> ad.imgUrl
            3 -> ad.imgList.getOrNull(0)
            4 -> ad.imgUrl
            else -> null
        }

        // Returns null before inflating anything when no usable image URL was found.
        if (image.isNullOrBlank()) {
            return null
        }

        val adView = LayoutInflater.from(container.context)
            .inflate(R.layout.provider_dialog_big_image_ad, parent, false)
        val adImageView = adView.findViewById<AdImageWrapperView>(R.id.ivContent)

        val lp = adImageView.layoutParams
        lp.width = width - DisplayUtils.dp2px(32F)
        // Keeps the SDK picture's aspect ratio with float division, then truncates. For example,
        // 768 * 720 / 1280 = 432.
        lp.height = (lp.width * ad.pictureHeight / ad.pictureWidth.toFloat()).toInt()
        adImageView.layoutParams = lp

        val imageView = adView.findViewById<ImageView>(R.id.image)
        ImageLoader.load(
            imageView.context,
            ImageConfig.ImageConfigBuilder()
                .url(image)
                .target(imageView)
                .build()
        )
        adView.findViewById<TextView>(R.id.tvAtlasTitle).text = ad.title
        return adView
    }

    /**
     * Inflates the separate video layout and sizes it by the same picture ratio. It returns the
     * MediaView together with the root view and loads no image here.
     */
    override fun createMediaAdView(
        container: AdFrameLayout,
        parent: ViewGroup,
        ad: NativeUnifiedADData
    ): Pair<MediaView, View> {
        val adView = LayoutInflater.from(container.context)
            .inflate(R.layout.provider_dialog_big_image_gdt_video, parent, false)
        val adImageView = adView.findViewById<AdImageWrapperView>(R.id.ivContent)
        val mediaView = adView.findViewById<MediaView>(R.id.media_view)
        val lp = adImageView.layoutParams
        lp.width = width - DisplayUtils.dp2px(32F)
        lp.height = (lp.width * ad.pictureHeight / ad.pictureWidth.toFloat()).toInt()
        adImageView.layoutParams = lp
        adView.findViewById<TextView>(R.id.tvAtlasTitle).text = ad.title
        return Pair(mediaView, adView)
    }

    /**
     * Builds from GDTAdData: icon URL as image, description as title, and the same adTemplateId /
     * adStatus sizing as the other data paths.
     */
    override fun createAdView(
        container: AdFrameLayout,
        parent: ViewGroup,
        data: GDTAdData
    ): View {
        val adView = LayoutInflater.from(container.context)
            .inflate(R.layout.provider_dialog_big_image_ad, parent, false)
        val adImageView = adView.findViewById<AdImageWrapperView>(R.id.ivContent)
        val lp = adImageView.layoutParams
        val defaultWidth = width - DisplayUtils.dp2px(32F)
        lp.width = defaultWidth
        // The non-zero adStatus check prevents dividing by zero. Integer math truncates, and a
        // missing value gives half the width.
        lp.height = if (data.adTemplateId != null && data.adStatus != null && data.adStatus != 0) {
            defaultWidth * data.adTemplateId!! / data.adStatus!!
        } else {
            defaultWidth * 320 / 640
        }
        adImageView.layoutParams = lp
        // Binds the wrapper with the value 3 after sizing, as the other providers do.
        adImageView.bindAd(3, data)
        val image = adView.findViewById<ImageView>(R.id.image)
        val adp = data.adIconUrl
        ImageLoader.load(
            image.context,
            ImageConfig.ImageConfigBuilder()
                .url(adp)
                .target(image)
                .build()
        )

        val tvTitle = adView.findViewById<TextView>(R.id.tvAtlasTitle)
        tvTitle.text = data.adDescription
        return adView
    }

}
