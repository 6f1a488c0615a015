package com.tormeren.duobao.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView

/**
 * A card with a front and a back picture that turns about its vertical axis from one to the other.
 */
class Rotate3dWithLayoutView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private var front: Bitmap? = null
    private var back: Bitmap? = null

    var showFront = true
        private set

    fun setBitmaps(front: Bitmap?, back: Bitmap?) {
        this.front = front
        this.back = back
        setImageBitmap(if (showFront) front else back)
    }

    fun flipToFront(duration: Long) = flip(true, duration)

    fun flipToBack(duration: Long) = flip(false, duration)

    // The first half turns the card edge-on, the picture is swapped, the second half turns it back.
    private fun flip(toFront: Boolean, duration: Long) {
        showFront = toFront
        animate().cancel()
        if (duration <= 0) {
            rotationY = 0f
            setImageBitmap(if (toFront) front else back)
            return
        }
        animate().rotationY(90f).setDuration(duration / 2).withEndAction {
            setImageBitmap(if (showFront) front else back)
            rotationY = -90f
            animate().rotationY(0f).setDuration(duration / 2).start()
        }.start()
    }
}
