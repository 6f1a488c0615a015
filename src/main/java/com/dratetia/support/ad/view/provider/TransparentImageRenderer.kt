/*
 * Renders an ad whose image display type is TransparentImage, using the
 * clad_single_transparent_item layout. bind sizes the wrapper view to the width and height given
 * to the constructor and passes the data to the wrapper. It then finds the FakeTransparentView
 * once, caching it as a tag on the wrapper, and gives it the ad source, or hides the whole
 * container when there is no source. The lifecycle hooks are empty.
 */
package com.dratetia.support.ad.view.provider

import android.view.View
import com.dratetia.support.ad.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.data.ImageDisplayType
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.FakeTransparentView

/**
 * 透明广告图片渲染器
 */
class TransparentImageRenderer(
    private val width: Int,
    private val height: Int
) : AdProvider() {


    override fun getLayoutId(): Int
        = R.layout.clad_single_transparent_item

    override fun accepts(data: AdData): Boolean {

        return data.imageDisplayType == ImageDisplayType.TransparentImage

    }

    override fun bind(container: AdFrameLayout, data: AdData) {

        val wrapperView = container.findViewById<AdImageWrapperView>(R.id.clad_ad_wrapper)
        // The qualified this@ is needed because LayoutParams has its own width and height fields,
        // which would otherwise shadow the constructor values. Reassigning the params makes the
        // view take the new size.
        wrapperView.layoutParams = wrapperView.layoutParams.apply {
            this.width = this@TransparentImageRenderer.width
            this.height = this@TransparentImageRenderer.height
        }
        wrapperView.setDisplayParams(2, data)

        // On the first bind this falls back to findViewById and stores the result as a tag. Later
        // binds on the same wrapper reuse the tag and skip the lookup.
        val fakeTransparentView =
            wrapperView.getTag(R.id.clad_fake_transparent_view) as? FakeTransparentView
                ?: container.findViewById<FakeTransparentView>(R.id.clad_fake_transparent_view)
                    .also { wrapperView.setTag(R.id.clad_fake_transparent_view, it) }

        // The run branch executes only when getAdSource() returns null, because also returns its
        // non-null receiver.
        data.getAdSource()?.also {
            // Data that is not CLAdData, or whose viewId is null, leaves the view with View.NO_ID.
            fakeTransparentView.id = (data as? CLAdData)?.viewId ?: View.NO_ID
            fakeTransparentView.setImage(it)
            container.visibility = View.VISIBLE
        } ?: run {
            container.visibility = View.GONE
        }

    }

    override fun onShow() {
    }

    override fun onHide() {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun onRecycle() {
    }

}
