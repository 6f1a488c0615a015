package com.dratetia.support.ad.view

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** Shows a cached image file as the slot's "transparent" background. */
class FakeTransparentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun setImage(path: String) {
        setImageBitmap(BitmapFactory.decodeFile(path))
    }
}
