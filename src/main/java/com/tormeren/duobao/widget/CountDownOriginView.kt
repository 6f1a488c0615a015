/*
 * Text view that counts down from 3 once per second after startCountDown, then calls countDownEnd,
 * shows a cross and runs the supplied end action on click.
 */
package com.tormeren.duobao.widget

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.tormeren.duobao.R

/**
 * 倒计时
 */
class CountDownOriginView(context: Context?, attrs: AttributeSet?) : TextView(context, attrs) {
    var countDownEnd: (() -> Unit)? = null
    private val handler = Handler()
    private var remainingSeconds = 3

    init {
        text = remainingSeconds.toString()
        setTextColor(Color.parseColor("#999999"))
        textSize = 16f
        gravity = Gravity.CENTER
        includeFontPadding = false
        setBackgroundResource(R.drawable.shape_999_round_line)
    }

    fun startCountDown(end:() -> Unit) {
        countDown(end)
    }

    /**
     * Starting from 3, the text reads 3, 2, 1 and reaches 0 about three seconds later; the counter
     * is never reset, so a later call goes straight to the finished state.
     */
    private fun countDown(end: () -> Unit) {
        if (remainingSeconds <= 0) {
            countDownEnd?.invoke()
            text = "×"
            setOnClickListener {
                end()
            }
            return
        }
        text = remainingSeconds.toString()
        handler.postDelayed(
            {
                remainingSeconds--
                countDown(end)
            }, 1000
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels pending ticks, so a detached view stops counting and does not resume when
        // reattached.
        handler.removeCallbacksAndMessages(null)
    }
}
