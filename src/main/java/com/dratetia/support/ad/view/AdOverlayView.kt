package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader

/**
 * A strip of image ads laid over a page, side by side; its height is scale times its width. Each
 * ad reports its exposure when shown and its click when tapped.
 */
class AdOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AdFrameLayout(context, attrs, defStyleAttr) {

    private val row = LinearLayout(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    var ads: List<AdData> = emptyList()
        set(value) {
            field = value
            row.removeAllViews()
            value.forEach { ad ->
                val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
                val wrapper = AdImageWrapperView(context).apply { addView(image) }
                row.addView(wrapper, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
                wrapper.bind(2, ad)
                ImageLoader.load(context, ImageConfig.ImageConfigBuilder().url(ad.adIconUrl).target(image).build())
                wrapper.setOnClickListener {
                    ad.setAdClickListener(this)
                    stateListener?.onAdClick(ad)
                }
                ad.setAdExposureListener(this)
                stateListener?.onAdShow(ad)
            }
        }

    override fun getCurrentAd(): AdData? = ads.firstOrNull()

    override fun hideIfEmpty() {
        if (ads.isEmpty()) visibility = GONE
    }

    override fun pauseCounter() {}

    /** Drops the ads and the page's lifecycle. */
    fun release() {
        ads = emptyList()
        onCreate()
        lifecycleBinder.unbind()
    }
}
