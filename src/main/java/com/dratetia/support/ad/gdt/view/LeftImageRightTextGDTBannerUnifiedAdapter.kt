/*
 * Builds a banner page with the image on the left and the title and description on the right from
 * GDT unified native ad data, for GDTBannerUnifiedAdapter to show. The image URL is chosen by
 * adPatternType: types 1 and 4 use imgUrl, and type 3 uses the first entry of imgList. Any other
 * type, or a blank URL, gives no view.
 */
package com.dratetia.support.ad.gdt.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.gdt.R
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.qq.e.ads.nativ.NativeUnifiedADData

/**
 * 广点通banner广告 左图右文字适配器
 */
open class LeftImageRightTextGDTBannerUnifiedAdapter : GDTBannerUnifiedAdapter() {

    override fun createAdView(ad: GDTAdData, data: NativeUnifiedADData, parent: ViewGroup): View? {
        val image: String? = when (data.adPatternType) {
            1 -> data.imgUrl
            4 -> data.imgUrl
            3 -> {
                val list = data.imgList
                // getOrNull returns null for an empty list, so that case ends at the blank check
                // below.
                list.getOrNull(0)
            }
            else -> null
        }
        if (image.isNullOrBlank()) {
            return null
        }
        val view = LayoutInflater.from(context).inflate(R.layout.clad_gdt_banner_left_image_right_text, parent, false)
        view.findViewById<TextView>(R.id.clad_gdt_ad_title).text = data.title
        view.findViewById<TextView>(R.id.clad_gdt_ad_content).text = data.desc
        val config = ImageConfig.ImageConfigBuilder()
                .url(image)
                .imageView(view.findViewById<ImageView>(R.id.clad_gdt_ad_image))
                .build()
        // Loads with the builder's defaults, with no cache strategy or corner rounding set.
        ImageLoader.displayImage(context, config)
        return view
    }
}
