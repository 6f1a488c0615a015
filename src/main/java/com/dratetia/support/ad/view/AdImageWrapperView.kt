package com.dratetia.support.ad.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdType
import com.dratetia.support.ad.data.CLAdData

/**
 * Wraps an ad image and marks it: an ad (AdType.Ad) gets the source mark, or "广告", in a corner;
 * style 3 (splash) puts it at the bottom left, other styles at the bottom right.
 */
class AdImageWrapperView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val mark = TextView(context).apply {
        setTextColor(Color.WHITE)
        setBackgroundColor(0x99000000.toInt())
        textSize = 10f
        setPadding(6, 2, 6, 2)
    }

    fun bind(style: Int, data: AdData) {
        if (mark.parent == null) addView(mark)
        mark.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or if (style == 3) Gravity.START else Gravity.END)
        mark.text = (data as? CLAdData)?.sourceMark?.takeIf { it.isNotBlank() } ?: "广告"
        mark.visibility = if (data.adType == AdType.Ad) VISIBLE else GONE
        mark.bringToFront()
    }

    fun bindAd(style: Int, data: AdData) = bind(style, data)

    fun bindData(style: Int, data: AdData) = bind(style, data)

    fun setDisplayParams(style: Int, data: AdData) = bind(style, data)
}
