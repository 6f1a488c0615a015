/*
 * Renders CLAdData into the dialog big-image layout. It does not inflate anything itself:
 * getLayoutId names the layout, and bind finds its views inside adContainer. This means it relies
 * on that layout already being in the container when bind runs. Sizing, image loading and title
 * follow the same rules as the other big-image providers.
 */
package com.dratetia.support.ad.business.provider.bigimage

import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.provider.AdProvider
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DisplayUtils

class CLAdBigImageProvider(
    private val width: Int = (AndroidUtils.getScreenWidth(AdManager.config.application) * 0.8F).toInt()
) : AdProvider() {

    override fun accepts(data: AdData): Boolean {
        // Only CLAdData is handled; any other AdData is refused.
        return data is CLAdData
    }

    override fun getLayoutId(): Int = R.layout.provider_dialog_big_image_ad

    override fun bind(adContainer: AdFrameLayout, adData: AdData) {

        val adImageView = adContainer.findViewById<AdImageWrapperView>(R.id.ivContent)
        val lp =
            adImageView.layoutParams
        val defaultWidth = width - DisplayUtils.dp2px(32F)
        lp.width = defaultWidth
        // Height is defaultWidth * adTemplateId / adStatus when both are set and adStatus is
        // non-zero. Otherwise it is half the width.
        lp.height = if (adData.adTemplateId != null && adData.adStatus != null && adData.adStatus != 0) {
            defaultWidth * adData.adTemplateId!! / adData.adStatus!!
        } else {
            defaultWidth * 320 / 640
        }
        adImageView.layoutParams = lp

        // Binding happens after the layout params are set, using the same value 3 as the other
        // providers.
        adImageView.bindAd(3, adData)
        val image = adContainer.findViewById<ImageView>(R.id.image)
        val adp = adData.adIconUrl

        ImageLoader.load(
            image.context,
            ImageConfig.ImageConfigBuilder()
                .url(adp)
                .target(image)
                .build()
        )

        val tvTitle = adContainer.findViewById<TextView>(R.id.tvAtlasTitle)
        tvTitle.text = adData.adDescription
    }

}
