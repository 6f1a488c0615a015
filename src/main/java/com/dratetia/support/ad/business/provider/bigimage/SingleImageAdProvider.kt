/*
 * Binds generic AdData whose image display type is SingleImage into the big-image layout that
 * getLayoutId supplies, and finds each view inside container by id. bind sizes the image wrapper
 * and binds the ad to it. It then loads the main image from adIconUrl and shows adDescription as
 * the title.
 */
package com.dratetia.support.ad.business.provider.bigimage

import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.ImageDisplayType
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.provider.AdProvider
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DisplayUtils

class SingleImageAdProvider : AdProvider() {

    private val layoutId: Int = R.layout.clad_provider_big_image_ad

    override fun getLayoutId(): Int = layoutId

    override fun accepts(data: AdData): Boolean =
        data.imageDisplayType == ImageDisplayType.SingleImage

    override fun bind(container: AdFrameLayout, data: AdData) {
            // 大图广告
        val ivContent = container.findViewById<AdImageWrapperView>(R.id.ivContent)
        val lp = ivContent.layoutParams
        // maxWidth is screen width less 20dp; only the wrapper's height is changed, and the width
        // stays as the layout defines it.
        val maxWidth = AndroidUtils.getScreenWidth(container.context) - DisplayUtils.dp2px(20)
        val templateId = data.adTemplateId
        val height = data.adStatus
        // The height comes from the data only when both adTemplateId and adStatus are present and adStatus is non-zero.
        // Multiplying before dividing keeps Int truncation to one step.
        lp.height = if (templateId != null && height != null && height != 0) {
            // For example, a 1020px maxWidth with adTemplateId 9 and adStatus 16 gives 1020 * 9 /
            // 16 = 573px.
            maxWidth * templateId / height
        } else {
            // Without a known image size, fall back to a 2:1 ratio
            maxWidth * 320 / 640
        }
        ivContent.layoutParams = lp
        // Layout params are written back before bindAd, so the wrapper already has its height when
        // the ad is bound.
        ivContent.bindAd(3, data)

        val imageView = container.findViewById<ImageView>(R.id.image)
        val imageUrl = data.adIconUrl
        ImageLoader.displayImage(
            imageView.context,
            ImageConfig.ImageConfigBuilder()
                .url(imageUrl)
                .imageView(imageView)
                .build()
        )

        val tvAtlasTitle = container.findViewById<TextView>(R.id.tvAtlasTitle)
        tvAtlasTitle.text = data.adDescription
    }

}
