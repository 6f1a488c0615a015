/*
 * Shows a splash image ad from the clad_splash_image layout. It accepts image-type CLAdData, or
 * mixed-type data that has a non-blank icon URL. bind looks up the wrapper and image views, passes
 * the data to the wrapper, starts a Glide load of the icon URL and reports the show. attach and
 * detach cast the container to AdContainer and register it as the click and close listener, so the
 * container must be an AdContainer.
 */
package com.dratetia.support.ad.view.splash

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dratetia.support.ad.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.data.ShowType
import com.dratetia.support.ad.view.AdContainer
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.provider.AdLayoutRenderer

class SplashImageRenderer : AdLayoutRenderer() {

    override val layoutId: Int
        get() = R.layout.clad_splash_image

    private lateinit var imageWrapper: AdImageWrapperView
    private lateinit var imageView: ImageView

    override fun accepts(data: AdData): Boolean {

        // && binds tighter than ||. For example, an Image ad that is not CLAdData is rejected, and
        // a Mixed ad with a blank icon URL is also rejected.
        return (data is CLAdData && data.showType == ShowType.Image) ||
                (data.showType == ShowType.Mixed && !data.adIconUrl.isNullOrBlank())
    }

    override fun bind(container: AdFrameLayout, data: AdData) {

        // These lateinit fields are assigned only here, so they must not be read before bind runs.
        imageWrapper = container.findViewById(R.id.clad_splash_image_wrapper)
        imageView = container.findViewById(R.id.clad_splash_image)

        // Glide bypasses the memory cache, caches the source on disk, and shows a one-tenth-size
        // thumbnail while the full image loads.
        imageWrapper.setDisplayParams(3, data)
        // 加载图片
        Glide.with(container.context)
            .load(data.adIconUrl)
            .priority(Priority.HIGH)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .thumbnail(0.1F)
            .into(imageView)
        // Glide loads asynchronously, so onAdShow fires once the load has started, not when the
        // image appears.
        container.stateListener?.onAdShow(data)
    }

    override fun attach(container: AdFrameLayout, data: AdData) {
        data.setAdClickListener(container as AdContainer)
    }

    override fun detach(container: AdFrameLayout, data: AdData) {
        data.setAdCloseListener(container as AdContainer)
    }

}
