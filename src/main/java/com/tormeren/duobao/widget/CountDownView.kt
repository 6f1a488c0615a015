/*
 * Shows a "remaining N seconds" badge that ticks down once per second on the main thread, then
 * calls countDownEnd and turns into a close button. The end action is kept in a field so
 * setDoneClickable can attach it after the countdown has finished. If clickable is false when zero
 * is reached, nothing is attached.
 */
package com.tormeren.duobao.widget

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.tormeren.duobao.R
import com.dratetia.support.clutils.utils.DisplayUtils

// 用来显示倒计时
class CountDownView(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val label = TextView(context)
    /**
     * Uses the main looper whatever thread constructs the view.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var remainingSeconds = 3

    var countDownEnd: (() -> Unit)? = null
    var end: (() -> Unit)? = null

    init {
        setPadding(
            DisplayUtils.dp2px(30f),
            DisplayUtils.dp2px(10f),
            DisplayUtils.dp2px(10f),
            0
        )
        setBackgroundColor(Color.WHITE)
        label.layoutParams = LayoutParams(DisplayUtils.dp2px(50f), LayoutParams.WRAP_CONTENT)
        label.setTextColor(Color.parseColor("#ffffff"))
        label.setPadding(
            0,
            DisplayUtils.dp2px(3f),
            0,
            DisplayUtils.dp2px(3f)
        )
        label.textSize = 10f
        label.gravity = Gravity.CENTER
        label.setBackgroundResource(R.drawable.shape_round_gray)
        label.text = "剩余" + remainingSeconds + "秒"

        addView(label)
    }

    fun startCountDown(end:() -> Unit) {
        this.end = end
        countDown(end)
    }

    private fun countDown(end: () -> Unit) {
        // Starting from 3, the labels read 3, 2, 1 seconds and the close label appears about three
        // seconds after start; the counter is never reset.
        if (remainingSeconds <= 0) {
            countDownEnd?.invoke()
            label.text = "关闭"
            if (clickable) label.setOnClickListener {
                end()
            }
            return
        }
        label.text = "剩余" + remainingSeconds + "秒"
        handler.postDelayed(
            {
                remainingSeconds--
                countDown(end)
            }, 1000
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacksAndMessages(null)
    }

    fun setDoneClickable(c: Boolean) {
        clickable = c
        // Attaches a listener only once the countdown is over; before that, countDown reads
        // clickable when it reaches zero.
        if (remainingSeconds <= 0) if (clickable) label.setOnClickListener {
            end?.invoke()
        }
    }

    private var clickable = true
}
