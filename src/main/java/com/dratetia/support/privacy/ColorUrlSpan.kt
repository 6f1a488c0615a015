/*
 * A link span that draws its text in the color field without underline and, on click, opens its
 * URL in the "browser" page of the "main" module through Courier, with extra_type 1.
 */
package com.dratetia.support.privacy

import android.os.Bundle
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

import com.dratetia.support.courier.Courier
import com.dratetia.support.courier.CourierRequest

/**
 * 包裹自定义URLSpan，重写updateDrawState方法，设置字体颜色并去掉下划线
 */
internal class ColorUrlSpan(url: String?) : URLSpan(url) {

    /**
     * Used as an ARGB int; the default 0 is fully transparent, so set it before the text is drawn.
     */
    var color = 0

    override fun updateDrawState(tp: TextPaint) {
        super.updateDrawState(tp)
        tp.color = color //此处设置字体颜色
        tp.isUnderlineText = false //去掉下划线
    }

    override fun onClick(widget: View) {
        val bundle = Bundle()
        bundle.putInt("extra_type", 1)
        bundle.putString("news_url", url)
        Courier.getInstance().startActivity(
            widget.context,
            CourierRequest.Builder().module("main").page("browser")
                .extras(bundle).build()
        )
    }
}
