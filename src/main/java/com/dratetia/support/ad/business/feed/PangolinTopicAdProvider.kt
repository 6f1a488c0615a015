/*
 * Supplies the topic-feed layouts for an express ad view. wrapView places an already rendered view
 * inside a frame that has a fixed header icon and a fixed advertiser name. createView inflates a
 * native layout and fills it from PangolinAdData: the avatar, the name, the title, the image, and
 * the action text. The image area spans the screen width less 32 dp and keeps the image's aspect
 * ratio, or 16:9 when the size is unknown. getPreferredWidth reports that same width, but in dp
 * rather than px.
 */
package com.dratetia.support.ad.business.feed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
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

class PangolinTopicAdProvider : PangolinExpressAdView() {

    override fun wrapView(view: View?): View? {
        // A null view is passed back as null, and no frame is inflated for it.
        if (view == null) return view
        // Inflating with a null root ignores the layout params declared on the layout's root
        // element.
        val adView = LayoutInflater.from(view.context)
            .inflate(R.layout.clad_provider_topic_pangolin_ad, null)
        val header = adView.findViewById<ImageView>(R.id.clcom_ad_uimg)
        header.setImageResource(R.drawable.clad_pango)
        val name = adView.findViewById<TextView>(R.id.clcom_ad_name)
        name.text = "穿山甲巨量引擎"
        val container = adView.findViewById<FrameLayout>(R.id.fl_content)
        // The given view becomes a child of fl_content, so it must not already have a parent;
        // otherwise addView throws.
        container.addView(view)
        return adView
    }

    override fun createView(container: AdFrameLayout, parent: ViewGroup, data: PangolinAdData): View {
        // attachToRoot is false, so parent only supplies layout params, and the returned face is
        // not yet added to it.
        val face = LayoutInflater.from(container.context).inflate(
            R.layout.clad_provider_topic_main_ad,
            parent,
            false
        )

        //头图
        val header = face.findViewById<ImageView>(R.id.clcom_ad_uimg)
        ImageLoader.load(
            header.context,
            ImageConfig.Builder()
                .url(data.avatarUrl)
                .into(header)
                .centerCrop()
                .build()
        )
        //名字
        val name = face.findViewById<TextView>(R.id.clcom_ad_name)
        name.text = data.advertiserName
        //标题
        val title = face.findViewById<TextView>(R.id.clcom_ad_title)
        title.text = data.title

        //图片视图
        val imgContainer = face.findViewById<AdImageWrapperView>(R.id.clcom_ad_wrapper_view)
        val layoutParams = imgContainer.layoutParams
        // This is the width in px the image may use: the screen width minus a 32 dp margin. For
        // example, 1080 px at density 3 gives 1080 - 96 = 984.
        val screenWidth = AndroidUtils.getScreenWidth(face.context) - DisplayUtils.dp2px(32)
        val imageWidth = data.imageWidth
        val imageHeight = data.imageHeight
        // The height is scaled from the image's own size. It multiplies before dividing so integer
        // truncation happens only once. For example, a 600x400 image at width 984 gives
        // 400*984/600 = 656. Without a size, the fallback is 9*984/16 = 553.
        val actualImgHeight = if (imageWidth != null && imageHeight != null) {
            imageHeight * screenWidth / imageWidth
        } else {
            9 * screenWidth / 16
        }
        layoutParams.width = screenWidth
        layoutParams.height = actualImgHeight
        imgContainer.layoutParams = layoutParams
        imgContainer.bind(3, data)

        //底图
        val img = face.findViewById<ImageView>(R.id.clcom_ad_img)
        ImageLoader.load(
            img.context,
            ImageConfig.Builder()
                .url(data.imageUrl)
                .into(img)
                .build()
        )

        //操作按钮
        val action = face.findViewById<TextView>(R.id.clcom_ad_action)
        action.text = data.actionText

        return face
    }

    override fun getPreferredWidth(context: Context): Float {
        // This is the same 32 dp margin as createView, but expressed in dp. For example, 1080 px
        // at density 3 is 360 dp, giving 328f.
        return DisplayUtils.px2dp(context.resources.displayMetrics.widthPixels) - 32f
    }

}
