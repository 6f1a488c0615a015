/*
 * Underlined grey link-style text that stays invisible until bindEnd is called, then appears after
 * three seconds and runs the given action when clicked.
 */
package com.tormeren.duobao.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.dratetia.support.clutils.utils.DisplayUtils

class CountDownTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private val handler = Handler()

    init {
        setTextColor(Color.parseColor("#CFCFCF"))
        textSize = 12f
        gravity = Gravity.CENTER
        setPadding(
            DisplayUtils.dp2px(20f),
            DisplayUtils.dp2px(2f),
            DisplayUtils.dp2px(20f),
            DisplayUtils.dp2px(2f)
        )
        // setFlags replaces all paint flags with underline alone, which is why anti-aliasing is
        // switched back on next.
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG)
        paint.setAntiAlias(true);
        visibility = INVISIBLE
    }

    fun bindEnd(end: () -> Unit) {
        setOnClickListener {
            end()
        }
        showLater(end)
    }

    private fun showLater(end: () -> Unit) {
        handler.postDelayed({
            visibility = VISIBLE
        }, 3000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the pending reveal if the view leaves the window first.
        handler.removeCallbacksAndMessages(null)
    }
}
