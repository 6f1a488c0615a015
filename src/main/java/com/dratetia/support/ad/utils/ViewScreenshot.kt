package com.dratetia.support.ad.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ViewScreenshot {
    /** Draws the view into a bitmap of its size; null when it has no size yet. */
    fun capture(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
