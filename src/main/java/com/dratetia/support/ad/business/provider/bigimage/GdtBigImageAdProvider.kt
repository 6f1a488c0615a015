/*
 * Builds the big-image ad card on the GDTAdView base through three hooks. createNativeAdView
 * handles SDK image ads, createMediaAdView handles SDK ads shown in a MediaView, and createAdView
 * handles GDTAdData. Each hook inflates a layout against parent without attaching it, sizes the
 * AdImageWrapperView with id ivContent and sets a title. The two SDK paths keep the picture's own
 * aspect ratio, while createAdView uses a fixed 2:1 height.
 */
package com.dratetia.support.ad.business.provider.bigimage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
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
import kotlin.collections.getOrNull

class GdtBigImageAdProvider : GDTAdView() {

    override fun createNativeAdView(
        container: AdFrameLayout,
        parent: ViewGroup,
        ad: NativeUnifiedADData
    ): View? {
        // The picture URL is picked by pattern type as in GdtTopicAdProvider: imgUrl for 1 and 4,
        // the first imgList entry for 3, and null otherwise. A null or blank result returns null
        // without inflating a view.
        val iconUrl: String?
        when (ad.adPatternType) {
            1 -> {
                iconUrl = ad.imgUrl
            }
            3 -> {
                iconUrl = ad.imgList.getOrNull(0)
            }
            4 -> {
                iconUrl = ad.imgUrl
            }
            else -> {
                iconUrl = null
            }
        }
        if (!iconUrl.isNullOrBlank()) {
            val view = LayoutInflater.from(container.context)
                .inflate(R.layout.clad_provider_big_image_ad, parent, false)
            val ivContent = view.findViewById<AdImageWrapperView>(R.id.ivContent)
            val lp = ivContent.layoutParams

            // Width is screen width less 20dp, and height keeps the pictureHeight over
            // pictureWidth ratio; for example, a 1020px width and a 1280x720 picture give 1020 *
            // 720 / 1280 = 573px.
            lp.width = AndroidUtils.getScreenWidth(view.context) - DisplayUtils.dp2px(20)
            lp.height = (lp.width * ad.pictureHeight / ad.pictureWidth.toFloat()).toInt()
            ivContent.layoutParams = lp

            val imageView = view.findViewById<ImageView>(R.id.image)
            ImageLoader.displayImage(
                imageView.context,
                ImageConfig.ImageConfigBuilder()
                    .url(iconUrl)
                    .imageView(imageView)
                    .build()
            )
            val tvAtlasTitle = view.findViewById<TextView>(R.id.tvAtlasTitle)
            tvAtlasTitle.text = ad.title
            return view
        }
        return null
    }

    override fun createMediaAdView(
        container: AdFrameLayout,
        parent: ViewGroup,
        ad: NativeUnifiedADData
    ): Pair<MediaView?, View> {
        // No image is loaded here: the method only inflates the video layout, sizes it and sets
        // the title, then returns the MediaView found by id paired with the root view.
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.provider_dialog_big_image_gdt_video, parent, false)
        val ivContent = view.findViewById<AdImageWrapperView>(R.id.ivContent)
        val mediaView = view.findViewById<MediaView>(R.id.media_view)

        val lp = ivContent.layoutParams
        // This path measures from displayMetrics.widthPixels and subtracts 32dp, not the 20dp used
        // for the image cards.
        lp.width = view.context.resources.displayMetrics.widthPixels -
                DisplayUtils.dp2px(32F)
        lp.height = (lp.width * ad.pictureHeight / ad.pictureWidth.toFloat()).toInt()
        ivContent.layoutParams = lp

        val tvAtlasTitle = view.findViewById<TextView>(R.id.tvAtlasTitle)
        tvAtlasTitle.text = ad.title
        return mediaView to view
    }

    override fun createAdView(container: AdFrameLayout, parent: ViewGroup, data: GDTAdData): View {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.clad_provider_big_image_ad, parent, false)

        val ivContent = view.findViewById<AdImageWrapperView>(R.id.ivContent)
        val lp = ivContent.layoutParams
        // Only the height changes: maxWidth * 320 / 640 is half of maxWidth, so 1020px gives
        // 510px, and the width stays as the layout defines it.
        val maxWidth = AndroidUtils.getScreenWidth(view.context) - DisplayUtils.dp2px(20)
        lp.height = maxWidth * 320 / 640
        ivContent.layoutParams = lp
        ivContent.bindAd(3, data)

        val imageView = view.findViewById<ImageView>(R.id.image)
        val imageUrl = data.adIconUrl
        ImageLoader.displayImage(
            imageView.context,
            ImageConfig.ImageConfigBuilder()
                .url(imageUrl)
                .imageView(imageView)
                .build()
        )

        val tvAtlasTitle = view.findViewById<TextView>(R.id.tvAtlasTitle)
        tvAtlasTitle.text = data.adDescription
        return view
    }

}
