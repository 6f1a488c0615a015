/*
 * A Fresco pipeline controller that starts an animated image as soon as its final image is set, so
 * callers need not start the Animatable themselves. Constructor arguments pass straight to
 * PipelineDraweeController. Each initialize call runs the normal setup and then attaches one
 * shared listener, which performs the start.
 */
package com.tormeren.duobao.extra.animation

import android.content.res.Resources
import android.graphics.drawable.Animatable

import com.facebook.cache.common.CacheKey
import com.facebook.common.internal.ImmutableList
import com.facebook.common.internal.Supplier
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener
import com.facebook.drawee.components.DeferredReleaser
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.cache.MemoryCache
import com.facebook.imagepipeline.drawable.DrawableFactory
import com.facebook.imagepipeline.image.CloseableImage

import java.util.concurrent.Executor

/**
 * 图片加载成功后，在 AutoStartDraweeController 内部自动进行播放
 */
class AutoStartDraweeController(
    resources: Resources?,
    deferredReleaser: DeferredReleaser?,
    animatedDrawableFactory: DrawableFactory?,
    uiThreadExecutor: Executor?,
    memoryCache: MemoryCache<CacheKey, CloseableImage?>?,
    drawableFactories: ImmutableList<DrawableFactory?>?
) : PipelineDraweeController(
    resources,
    deferredReleaser,
    animatedDrawableFactory,
    uiThreadExecutor,
    memoryCache,
    drawableFactories
) {
    companion object {
        /**
         * One stateless listener shared by all controllers; static images report a null Animatable
         * and are left as they are.
         */
        private val autoStartListener: BaseControllerListener<Any> =
            object : BaseControllerListener<Any>() {
                override fun onFinalImageSet(
                    id: String?,
                    imageInfo: Any?,
                    animatable: Animatable?
                ) {
                    animatable?.start()
                }
            }
    }

    override fun initialize(
        infiniteDataSourceSupplier: Supplier<DataSource<CloseableReference<CloseableImage?>?>?>?,
        id: String?,
        cacheKey: CacheKey?,
        callerContext: Any?,
        customDrawableFactories: ImmutableList<DrawableFactory?>?,
        imageOriginListener: ImageOriginListener?
    ) {
        super.initialize(
            infiniteDataSourceSupplier,
            id,
            cacheKey,
            callerContext,
            customDrawableFactories,
            imageOriginListener
        )
        // Added after super.initialize has set up the controller for this request.
        addControllerListener(autoStartListener)
    }
}
