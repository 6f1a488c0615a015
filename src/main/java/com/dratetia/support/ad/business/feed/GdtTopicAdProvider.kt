/*
 * Builds the topic-feed ad card on the GDTAdView base through two hooks. createNativeAdView turns
 * an SDK NativeUnifiedADData into a card. createAdView builds the same kind of card from a
 * GDTAdData. Both inflate a layout against parent without attaching it, look up child views by id,
 * pass image URLs to ImageLoader and fill the text fields. The native path can return null, while
 * the data path always returns a view.
 */
package com.dratetia.support.ad.business.feed

import android.graphics.Color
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
import com.qq.e.ads.nativ.NativeUnifiedADData
import kotlin.collections.getOrNull

class GdtTopicAdProvider : GDTAdView() {

    override fun createNativeAdView(
        container: AdFrameLayout,
        parent: ViewGroup,
        ad: NativeUnifiedADData
    ): View? {
        // Despite its name, iconUrl holds the main picture: pattern types 1 and 4 read imgUrl,
        // type 3 takes the first entry of imgList, and every other type gets null.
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
        // A null or blank picture URL skips all view work and returns null, so the white
        // background and 16dp padding are applied to container only when a card is built.
        if (!iconUrl.isNullOrBlank()) {
            container.setBackgroundColor(Color.WHITE)
            val padding = DisplayUtils.dp2px(16F)
            container.setPadding(padding, padding, padding, padding)
            val view =  LayoutInflater.from(container.context)
                .inflate(R.layout.clad_provider_topic_gdt_ad, parent, false)
            val ivAd = view.findViewById<ImageView>(R.id.clcom_ad_img)
            ImageLoader.displayImage(
                ivAd.context,
                ImageConfig.ImageConfigBuilder()
                    .url(iconUrl)
                    .imageView(ivAd)
                    .build()
            )
            val ivLogo = view.findViewById<ImageView>(R.id.clcom_ad_uimg)
            val tvName = view.findViewById<TextView>(R.id.clcom_ad_name)
            val advertiserName = getAdvertiserName(ad)
            val logoUrl = ad.iconUrl
            // The logo falls back to the bundled drawable and the fixed label whenever either the
            // logo URL or the advertiser name is blank, so a logo image is loaded only when both
            // are present.
            if (!logoUrl.isNullOrBlank()) {
                if (advertiserName.isNullOrBlank()) {
                    ivLogo.setImageResource(R.drawable.clad_gdt)
                    tvName.text = "广点通优量汇"
                } else {
                    ImageLoader.displayImage(
                        ivLogo.context,
                        ImageConfig.ImageConfigBuilder()
                            .url(ad.iconUrl)
                            .imageView(ivLogo)
                            .circleCrop()
                            .build()
                    )
                    tvName.text = advertiserName
                }
            } else {
                ivLogo.setImageResource(R.drawable.clad_gdt)
                tvName.text = "广点通优量汇"
            }
            val tvTitle = view.findViewById<TextView>(R.id.clcom_ad_title)
            tvTitle.text = ad.title
            return view
        }
        return null
    }

    override fun createAdView(container: AdFrameLayout, parent: ViewGroup, data: GDTAdData): View {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.clad_provider_topic_main_ad, parent, false)

        val ivLogo = view.findViewById<ImageView>(R.id.clcom_ad_uimg)
        ImageLoader.displayImage(
            ivLogo.context,
            ImageConfig.ImageConfigBuilder()
                .url(data.adCreativeUrl)
                .imageView(ivLogo)
                .circleCrop()
                .build()
        )
        val tvName = view.findViewById<TextView>(R.id.clcom_ad_name)
        tvName.text = data.adLogo
        val tvTitle = view.findViewById<TextView>(R.id.clcom_ad_title)
        tvTitle.text = data.adDescription

        // Card width is screen width less 32dp. Height uses adTemplateId over adStatus when both
        // exist and adStatus is non-zero, otherwise width * 9 / 16; for example, a 984px width
        // gives 984 * 9 / 16 = 553px.
        val clwidth = AndroidUtils.getScreenWidth(view.context) - DisplayUtils.dp2px(32)
        val ivWimg = view.findViewById<AdImageWrapperView>(R.id.clcom_ad_wrapper_view)
        val wlp = ivWimg.layoutParams
        val templateId = data.adTemplateId
        val status = data.adStatus
        wlp.width = clwidth
        wlp.height = if (templateId != null && status != null && status != 0) {
            clwidth * templateId / status
        } else {
            clwidth * 9 / 16
        }
        ivWimg.layoutParams = wlp
        // Layout params are written back before bindAd runs, so the wrapper already holds the
        // computed size when the ad is bound to it.
        ivWimg.bindAd(3, data)

        val ivImg = view.findViewById<ImageView>(R.id.clcom_ad_img)
        ImageLoader.displayImage(
            ivImg.context,
            ImageConfig.ImageConfigBuilder()
                .url(data.adIconUrl)
                .imageView(ivImg)
                .build()
        )
        val tvAction = view.findViewById<TextView>(R.id.clcom_ad_action)
        tvAction.text = data.adExtraInfo
        return view
    }
}
