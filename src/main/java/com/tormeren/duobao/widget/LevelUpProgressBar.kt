package com.tormeren.duobao.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Rounded bar showing level experience as a ratio of 0..1; past 1 it shows full, NaN shows empty.
 */
class LevelUpProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFE3C2.toInt() }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFF7A1A.toInt() }
    private val rect = RectF()
    private var progress = 0f

    fun setProgress(ratio: Float) {
        progress = if (ratio.isNaN()) 0f else ratio.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        if (progress > 0f) {
            rect.right = width * progress
            canvas.drawRoundRect(rect, radius, radius, progressPaint)
        }
    }
}
