/*
 * Binds a topic-feed ad card from generic AdData into a container that already holds the layout
 * returned by getLayoutId, since bind finds every child view inside container by id. accepts takes
 * any ad whose image display type is not TransparentImage and whose show type is not Video. bind
 * loads the circular logo and the main image through ImageLoader, fills the name, title and action
 * text, and sizes the image wrapper.
 */
package com.dratetia.support.ad.business.feed

import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.ImageDisplayType
import com.dratetia.support.ad.data.ShowType
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.provider.AdProvider
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DisplayUtils

class TopicMainAdProvider : AdProvider() {

    private val layoutId = R.layout.clad_provider_topic_main_ad

    override fun getLayoutId(): Int = layoutId

    override fun accepts(data: AdData): Boolean =
        data.imageDisplayType != ImageDisplayType.TransparentImage
                &&data.showType != ShowType.Video

    override fun bind(container: AdFrameLayout, data: AdData) {
        val ivLogo = container.findViewById<ImageView>(R.id.clcom_ad_uimg)
        ImageLoader.displayImage(
            ivLogo.context,
            ImageConfig.ImageConfigBuilder()
                .url(data.adCreativeUrl)
                .imageView(ivLogo)
                .circleCrop()
                .build()
        )
        val tvName = container.findViewById<TextView>(R.id.clcom_ad_name)
        tvName.text = data.adLogo
        val tvTitle = container.findViewById<TextView>(R.id.clcom_ad_title)
        tvTitle.text = data.adDescription

        // The wrapper is screen width less 30dp with a fixed 16:9 shape, with no data-driven ratio
        // as in GdtTopicAdProvider.createAdView; for example, 1080px at density 3 gives 990px wide
        // and 990 * 9 / 16 = 556px high.
        val clwidth = AndroidUtils.getScreenWidth(container.context) - DisplayUtils.dp2px(30)
        val ivWimg = container.findViewById<AdImageWrapperView>(R.id.clcom_ad_wrapper_view)
        val wlp = ivWimg.layoutParams
        wlp.width = clwidth
        wlp.height = clwidth * 9/16
        ivWimg.layoutParams = wlp
        ivWimg.bindAd(3, data)

        val ivImg = container.findViewById<ImageView>(R.id.clcom_ad_img)
        ImageLoader.displayImage(
            ivImg.context,
            ImageConfig.ImageConfigBuilder()
                .url(data.adIconUrl)
                .imageView(ivImg)
                .build()
        )
        val tvAction = container.findViewById<TextView>(R.id.clcom_ad_action)
        tvAction.text = data.adExtraInfo
    }

    override fun onRecycle() {
    }

    override fun onAttach() {
    }

    override fun onDetach() {
    }

    override fun onExpose() {
    }

    override fun onClick() {
    }
}
