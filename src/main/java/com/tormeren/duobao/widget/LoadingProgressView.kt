/*
 * Shows the image views inside ll_group as a loading indicator, either static with the third child
 * highlighted or animated so the highlight steps through the first three children every 500 ms.
 * setType picks the mode and first cancels any pending step, so switching modes never leaves the
 * old cycle running. Attaching re-applies the last type and detaching cancels the cycle, so the
 * animation only runs while the view is in a window.
 */
package com.tormeren.duobao.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import com.tormeren.duobao.R

class LoadingProgressView(context: Context?,attr: AttributeSet?) : FrameLayout(context,attr) {

    private val handler = Handler(Looper.getMainLooper())
    private var type = TYPE_LEZHI
    private val group: LinearLayout
    /**
     * Child index that the next animation step highlights; it wraps to 0 after 2.
     */
    private var currentIndex = 2

    companion object {
        const val TYPE_ZHUANHUAN = 1
        const val TYPE_LEZHI = 2
        const val TYPE_JIESUAN = 3
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.loading_anim_view,this,true)
        group = findViewById(R.id.ll_group)
        currentIndex = 2
    }

    /**
     * Every child of ll_group must be an ImageView, since each branch casts them; a type outside
     * the three constants only stops the animation.
     */
    fun setType(type: Int) {
        this@LoadingProgressView.type = type
        handler.removeCallbacksAndMessages(null)
        when (type) {
            TYPE_ZHUANHUAN -> {
                animateNext()
            }
            TYPE_LEZHI -> {
                group.children.forEachIndexed { index, view ->
                    val imageView = view as ImageView
                    if (2 == index)
                        imageView.setImageResource(R.drawable.img_load_a_select)
                    else
                        imageView.setImageResource(R.drawable.img_load_a)
                }
            }
            TYPE_JIESUAN -> {
                group.children.forEachIndexed { index, view ->
                    val imageView = view as ImageView
                    if (2 == index)
                        imageView.setImageResource(R.drawable.img_load_b_select)
                    else
                        imageView.setImageResource(R.drawable.img_load_b)
                }
            }
        }
    }

    /**
     * Schedules one step 500 ms ahead that highlights child currentIndex, advances it and
     * reschedules itself, so the loop runs until the handler's callbacks are removed. Starting
     * from 2, the steps light children 2, 0, 1, 2 and so on.
     */
    private fun animateNext() {
        if (currentIndex > 2)
            currentIndex = 0
        handler.postDelayed(object : Runnable {
            override fun run() {
                group.children.forEachIndexed { index, view ->
                    val imageView = view as ImageView
                    if (currentIndex == index)
                        imageView.setImageResource(R.drawable.img_load_b_select)
                    else
                        imageView.setImageResource(R.drawable.img_load_b)
                }
                currentIndex++
                animateNext()
            }

        },500)
    }

    override fun onAttachedToWindow() {
        setType(type)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    fun stopAnimation() {
        handler.removeCallbacksAndMessages(null)
    }
}
