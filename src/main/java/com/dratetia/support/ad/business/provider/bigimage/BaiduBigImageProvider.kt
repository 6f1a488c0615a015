/*
 * Renders Baidu ads into the dialog big-image layout, either from an SDK feed response
 * (createFeedView) or from BaiduAdData (createFallbackView). Both paths size the image box to the
 * provider width minus 32dp. The height comes from a width/height pair when one is usable, or
 * falls back to half the width. Both then load the image through ImageLoader and set the title
 * text.
 */
package com.dratetia.support.ad.business.provider.bigimage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.branonex.ce.SkyDexFeedNetworkResponse
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.baidu.BaiduAdData
import com.dratetia.support.ad.baidu.provider.BaiduSingleAdItem
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.climageloader.CacheStrategy
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DisplayUtils

/**
 * Defaults to 80% of the screen width, truncated, so a 1080 px screen gives 864.
 */
class BaiduBigImageProvider(
    private val width: Int = (AndroidUtils.getScreenWidth(AdManager.config.application) * 0.8F).toInt()
) : BaiduSingleAdItem() {
    override fun createFeedView(adContainer: AdFrameLayout, adDto: SkyDexFeedNetworkResponse): View {

        val adView =
            LayoutInflater.from(adContainer.context)
                .inflate(R.layout.provider_dialog_big_image_ad, parent, false)
        val adImageView = adView.findViewById<AdImageWrapperView>(R.id.ivContent)
        val adLogo = adView.findViewById<ImageView>(R.id.ad_logo)
        val lp =
            adImageView.layoutParams
        // Leaves a 32dp margin. For example, 864 px at density 3 gives 864 - 96 = 768.
        lp.width = width - DisplayUtils.dp2px(32F)
        // Both getters must be positive, which rules out dividing by zero. Integer math truncates:
        // 768 * 500 / 1000 = 384. Otherwise the box falls back to 2:1, which is 384 for 768.
        lp.height = if (adDto.O00000o() > 0 && adDto.O00000o0() > 0) {
            lp.width * adDto.O00000o() / adDto.O00000o0()
        } else {
            lp.width * 320 / 640
        }
        adImageView.layoutParams = lp
        // Prefers the single URL when it is not blank, then the first list entry, then an empty
        // string.
        val adp =
            if (!adDto.O00000Oo().isNullOrBlank()) adDto.O00000Oo()
            else if (adDto.O00000oo().isNotEmpty()) adDto.O00000oo()[0]
            else ""
        val image = adView.findViewById<ImageView>(R.id.image)
        ImageLoader.load(
            image.context,
            ImageConfig.ImageConfigBuilder()
                .url(adp)
                .target(image)
                .build()
        )
        adView.findViewById<TextView>(R.id.tvAtlasTitle).text = adDto.O000000o()

        // Hides the logo when its URL is null or blank. Otherwise it loads the logo with
        // CacheStrategy.SOURCE, unlike the main image, which uses the loader's default strategy.
        if (adDto.O00000oO().isNullOrBlank()) {
            adLogo.visibility = View.GONE
        } else {
            adLogo.visibility = View.VISIBLE
            ImageLoader.load(
                adContainer.context,
                ImageConfig.ImageConfigBuilder()
                    .url(adDto.O00000oO())
                    .cacheStrategy(CacheStrategy.SOURCE)
                    .target(adLogo)
                    .build()
            )
        }
        return adView
    }

    /**
     * Same layout and sizing as the feed path, but the ratio comes from adTemplateId / adStatus on
     * BaiduAdData.
     */
    override fun createFallbackView(adContainer: AdFrameLayout, parent: ViewGroup,data: BaiduAdData): View {
        val adView = LayoutInflater.from(adContainer.context)
            .inflate(R.layout.provider_dialog_big_image_ad, parent, false)
        val adImageView = adView.findViewById<AdImageWrapperView>(R.id.ivContent)
        val lp =
            adImageView.layoutParams
        val defaultWidth = width - DisplayUtils.dp2px(32F)
        lp.width = defaultWidth
        // The non-zero check on adStatus guards the division. For example, 768 * 9 / 16 = 432. If
        // either value is null, the height is half the width.
        lp.height = if (data.adTemplateId != null && data.adStatus != null && data.adStatus != 0) {
            defaultWidth * data.adTemplateId!! / data.adStatus!!
        } else {
            defaultWidth * 320 / 640
        }

        adImageView.layoutParams = lp
        // Binds the wrapper to this data with the value 3, the same call every data-driven
        // provider here makes.
        adImageView.bindAd(3, data)

        val image = adView.findViewById<ImageView>(R.id.image)
        // The main image comes from adIconUrl and the title from adDescription.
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
}
