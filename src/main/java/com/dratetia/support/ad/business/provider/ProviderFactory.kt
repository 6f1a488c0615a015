/*
 * Builds the list of ad renderers for a numeric layout type. getProviders creates a fresh list for
 * 10001 (dialog big image), 10002 or 10003, using each provider's default width.
 * getProvidersForWidth passes an explicit width, but only for 10001. Any type not handled returns
 * an empty list, so callers get nothing rather than an exception.
 */
package com.dratetia.support.ad.business.provider

import android.util.Log
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.business.feed.GdtTopicAdProvider
import com.dratetia.support.ad.business.feed.PangolinTopicAdProvider
import com.dratetia.support.ad.business.feed.TopicMainAdProvider
import com.dratetia.support.ad.business.feed.VideoAdProvider
import com.dratetia.support.ad.business.provider.bigimage.BaiduBigImageProvider
import com.dratetia.support.ad.business.provider.bigimage.CLAdBigImageProvider
import com.dratetia.support.ad.business.provider.bigimage.GDTBigImageProvider
import com.dratetia.support.ad.business.provider.bigimage.GdtBigImageAdProvider
import com.dratetia.support.ad.business.provider.bigimage.PangolinBigImageAdProvider
import com.dratetia.support.ad.business.provider.bigimage.PangolinBigImageProvider
import com.dratetia.support.ad.business.provider.bigimage.SingleImageAdProvider
import com.dratetia.support.ad.view.provider.AdProvider
import com.dratetia.support.ad.view.provider.TransparentImageRenderer

object ProviderFactory {

    @JvmStatic
    fun getProviders(type: Int): List<AdProvider> {
        // A new list is built on every call and is filled in a fixed order; an unmatched type
        // leaves it empty.
        val providers = mutableListOf<AdProvider>()
        when (type) {
            //弹框大图
            10001 -> {
                providers.add(BaiduBigImageProvider())
                providers.add(GDTBigImageProvider())
                providers.add(PangolinBigImageProvider())
                providers.add(CLAdBigImageProvider())
            }
            10002 -> {
                providers.add(GdtBigImageAdProvider())
                providers.add(PangolinBigImageAdProvider())
                providers.add(SingleImageAdProvider())
            }

            10003 -> {
                providers.add(GdtTopicAdProvider())
                providers.add(PangolinTopicAdProvider())
                providers.add(VideoAdProvider())
                providers.add(TopicMainAdProvider())
                // Sized at call time from AdManager.config.application: full screen width by 33%
                // of it, truncated. For example, 1080 px gives 1080 x 356, since 1080 * 0.33 =
                // 356.4.
                providers.add(TransparentImageRenderer(AdManager.config.application.resources.displayMetrics.widthPixels, (AdManager.config.application.resources.displayMetrics.widthPixels * 0.33F).toInt()))
            }
        }
        return providers
    }

    @JvmStatic
    fun getProvidersForWidth(type: Int, width: Int) : MutableList<AdProvider> {
        val providers = mutableListOf<AdProvider>()
        when (type) {
            //弹框大图
            10001 -> {
                // Every provider gets the same caller width in place of its default of 80% of the
                // screen width.
                providers.add(BaiduBigImageProvider(width))
                providers.add(GDTBigImageProvider(width))
                providers.add(PangolinBigImageProvider(width))
                providers.add(CLAdBigImageProvider(width))
            }
            else -> {
                // Logs with an empty tag and falls through to return an empty list.
                Log.e("","仅支持DIALOG样式设置宽度，其他样式请调用getTypeProviers(type: Int)")
            }
        }
        return providers
    }
}
