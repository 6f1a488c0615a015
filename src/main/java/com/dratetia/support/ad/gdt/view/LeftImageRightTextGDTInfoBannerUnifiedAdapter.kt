/*
 * Shows an info-style page instead of the plain banner image: createItemView inflates a message
 * layout with an icon, a title, an optional content line and a source label, filled from AdData.
 * It returns null when the ad has no icon URL, so nothing is added for that page. A click only
 * hands adOverlay to the ad as its click and exposure listener.
 */
package com.dratetia.support.ad.gdt.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdType
import com.dratetia.support.ad.gdt.R
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader

class LeftImageRightTextGDTInfoBannerUnifiedAdapter : LeftImageRightTextGDTBannerUnifiedAdapter() {

    override fun createItemView(ad: AdData, container: ViewGroup): View? {
        if (ad.adIconUrl.isNullOrEmpty()) {
            return null
        }
        val itemView = LayoutInflater.from(container.context)
                .inflate(R.layout.clad_gdt_info_item, container, false)
        val adWrapper = itemView.findViewById<AdImageWrapperView>(R.id.cl_msg_wrapper)
        val adIcon = itemView.findViewById<ImageView>(R.id.clmsg_iv)
        val mTvTitle = itemView.findViewById<TextView>(R.id.cl_msg_title)
        val mTvContent = itemView.findViewById<TextView>(R.id.cl_msg_cotent)
        val mTvSource = itemView.findViewById<TextView>(R.id.cl_msg_source)

        // 有描述时以描述为标题，标题较短时再显示内容行
        if (ad.adDescription.isNullOrBlank()) {
            mTvTitle.text = ad.adImageUrl
        } else {
            mTvTitle.text = ad.adDescription
            // Shows the content line only for a title shorter than 20 characters, e.g. 12
            // characters shows it and 25 hides it; without a description, the content line keeps
            // the visibility set in its layout.
            if (mTvTitle.length() < 20) {
                mTvContent.visibility = View.VISIBLE
                mTvContent.text = ad.adImageUrl
            } else {
                mTvContent.visibility = View.GONE
            }
        }

        adWrapper.bind(2, ad)

        val config = ImageConfig.ImageConfigBuilder()
                .url(ad.adIconUrl)
                .imageView(adIcon)

        ImageLoader.displayImage(itemView.context, config.build())

        // Prefers the ad's own source, then "广告" for AdType.Ad, and otherwise leaves the label
        // empty.
        mTvSource.text = if (!ad.adSource.isNullOrBlank()) {
            ad.adSource
        } else if (ad.adType == AdType.Ad) {
            "广告"
        } else {
            ""
        }


        itemView.setOnClickListener {
            ad.setAdClickListener(adOverlay)
            ad.setAdExposureListener(adOverlay)
        }

        return itemView
    }
}
