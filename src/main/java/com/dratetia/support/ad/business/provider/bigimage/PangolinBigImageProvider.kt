/*
 * Renders Pangolin express ads into the dialog big-image layout from PangolinAdData. createView
 * sizes the image box, binds the wrapper, loads the icon URL through ImageLoader and sets the
 * description as title. getPreferredWidth reports the provider width in dp.
 */
package com.dratetia.support.ad.business.provider.bigimage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.view.express.PangolinExpressAdView
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DisplayUtils

/**
 * Defaults to 80% of the screen width in pixels.
 */
class PangolinBigImageProvider (
    private val width: Int = (AndroidUtils.getScreenWidth(AdManager.config.application) * 0.8F).toInt()
) : PangolinExpressAdView() {

    /**
     * Inflates into parent without attaching, so the caller adds the returned view.
     */
    override fun createView(container: AdFrameLayout, parent: ViewGroup, data: PangolinAdData): View {
        val adView = LayoutInflater.from(container.context)
            .inflate(R.layout.provider_dialog_big_image_ad, parent, false)
        val adImageView = adView.findViewById<AdImageWrapperView>(R.id.ivContent)
        val lp = adImageView.layoutParams
        // A 32dp margin is taken off the provider width, for example 864 px at density 3 gives
        // 768.
        val defaultWidth = width - DisplayUtils.dp2px(32F)
        lp.width = defaultWidth
        // Same sizing rule as the other providers: width * adTemplateId / adStatus when both are
        // set and adStatus is non-zero, else a 2:1 box.
        lp.height = if (data.adTemplateId != null && data.adStatus != null && data.adStatus != 0) {
            defaultWidth * data.adTemplateId!! / data.adStatus!!
        } else {
            defaultWidth * 320 / 640
        }
        adImageView.layoutParams = lp
        // Binds the wrapper with the value 3, the same call the other providers make after sizing.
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

        adView.findViewById<TextView>(R.id.tvAtlasTitle).text = data.adDescription
        return adView
    }

    /**
     * Converts the full width, not the 32dp-reduced box width, from px to dp. For example, 864 px
     * at density 3 gives 288.
     */
    override fun getPreferredWidth(context: Context): Float {
        return DisplayUtils.pxToDp(width).toFloat()
    }
}
