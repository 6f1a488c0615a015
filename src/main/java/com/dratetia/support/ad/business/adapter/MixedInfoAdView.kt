/*
 * Fills a MixedBannerView page with an info-style layout: an icon image, a title, optional content
 * text, a source label, and a click handler that registers the container's listeners on the ad. An
 * ad without an icon URL gets an empty placeholder view instead.
 */
package com.dratetia.support.ad.business.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdType
import com.dratetia.support.ad.view.AdContainer
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader

class MixedInfoAdView(context: Context) : MixedBannerView(context) {

    override fun addBannerView(ad: AdData): View {
        // The placeholder is returned without being added to this layout.
        if (ad.adIconUrl.isNullOrEmpty()) {
            return View(context)
        }
        // Inflated without attaching to the parent; it is added explicitly at the end.
        val inflate = LayoutInflater.from(context).inflate(R.layout.clad_mixed_info_item, this, false).apply {

            val clMsgWrapper = findViewById<AdImageWrapperView>(R.id.cl_msg_wrapper)
            val clMsgIv = findViewById<ImageView>(R.id.clmsg_iv)
            val clMsgTitle = findViewById<TextView>(R.id.cl_msg_title)
            val clContent = findViewById<TextView>(R.id.cl_msg_cotent)
            val clSource = findViewById<TextView>(R.id.cl_msg_source)

            // A blank description puts adImageUrl in the title. Otherwise the description is the
            // title, and adImageUrl appears as content only when that title is under 20
            // characters. E.g. a 12-character description shows the content; a 25-character one
            // hides it.
            when {
                ad.adDescription.isNullOrBlank() -> {
                    clMsgTitle.text = ad.adImageUrl
                }
                else -> {
                    clMsgTitle.text = ad.adDescription
                    if (clMsgTitle.length() < 20) {
                        clContent.visibility = View.VISIBLE
                        clContent.text = ad.adImageUrl
                    } else {
                        clContent.visibility = View.GONE
                    }
                }
            }

            clMsgWrapper.bindAd(2, ad)
            ImageLoader.displayImage(context, ImageConfig.ImageConfigBuilder().url(ad.adIconUrl).imageView(clMsgIv).build())

            // Shows the deep link if it is present, "广告" for CSJ ads, and nothing otherwise.
            clSource.text = when {
                !ad.adDeepLink.isNullOrBlank() -> {
                    ad.adDeepLink
                }
                ad.adType == AdType.Ad.CSJ -> {
                    "广告"
                }
                else -> ""
            }

            // This view's adContainer must be an AdContainer for the casts in this listener.
            setOnClickListener {
                ad.setAdClickListener(adContainer as AdContainer)
                ad.setAdExposureListener(adContainer as AdContainer)
            }
        }
        addView(inflate)
        return inflate
    }
}
