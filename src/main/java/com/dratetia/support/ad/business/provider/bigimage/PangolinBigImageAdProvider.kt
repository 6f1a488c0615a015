/*
 * Builds the big-image ad card for the Pangolin express path from PangolinAdData. It uses the same
 * layout, 2:1 wrapper height, image load and description title as
 * GdtBigImageAdProvider.createAdView. getPreferredWidth reports in dp the width the card should
 * take.
 */
package com.dratetia.support.ad.business.provider.bigimage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.view.express.PangolinExpressAdView
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DisplayUtils

class PangolinBigImageAdProvider : PangolinExpressAdView() {

    override fun createView(container: AdFrameLayout, parent: ViewGroup, data: PangolinAdData): View {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.clad_provider_big_image_ad, parent, false)

        val ivContent = view.findViewById<AdImageWrapperView>(R.id.ivContent)
        val lp = ivContent.layoutParams
        // Only the height is set, to half of screen width less 20dp; the view is inflated against
        // parent but left for the caller to attach.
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

    override fun getPreferredWidth(context: Context): Float {
        // Converts the screen width minus 32dp from pixels back to dp; for example, a 1080px
        // screen at density 3 gives (1080 - 96) / 3 = 328dp.
        return DisplayUtils.pxToDp(
            context.resources.displayMetrics.widthPixels - DisplayUtils.dpToPx(32F)
        )
    }
}
