/*
 * Base class for renderers that fill an inflated view. bind is left empty, so subclasses do their
 * work in bindView, which also receives that view.
 */
package com.dratetia.support.ad.view.provider

import android.view.View
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdFrameLayout

/**
 * 具备 View 视图的渲染器，不支持单独使用，需要提供 [AdProvider.getLayoutId]
 */
abstract class ViewBindingRenderer : AdProvider() {

    abstract fun bindView(container: AdFrameLayout, view: View, data: AdData)

    override fun bind(container: AdFrameLayout, data: AdData) {
    }

}
