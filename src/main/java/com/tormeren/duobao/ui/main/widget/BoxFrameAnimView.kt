/*
 * Plays a frame animation from bitmaps in the app's assets, drawing the current frame stretched to
 * fill the view. Callers supply frame paths with setImgPathList and setEndImg, then call
 * startAnimation. It shows the first frame, then steps a ValueAnimator over the frame indices for
 * 1.5 seconds, decoding each frame on demand and calling the end callback once at the last frame.
 * The single bitmap field is shared between the animator and onDraw, and is recycled when the view
 * detaches.
 */
package com.tormeren.duobao.ui.main.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import java.io.IOException
import java.io.InputStream

class BoxFrameAnimView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private var measuredWidth: Int = 0
    private var measuredHeight: Int = 0

    private val imgPaths = arrayListOf<String>()
    private var bitmap: Bitmap? = null
    private val paint = Paint()
    private val matrix: Matrix = Matrix()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Only exact specs set a size; other modes keep the last stored value, which is zero
        // before any exact measure.
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        bitmap?.let {
            drawFrame(canvas, it)
        }
    }

    private fun drawFrame(canvas: Canvas?, bitmap: Bitmap) {
        val bitWid = bitmap.width.toFloat()
        val bitHig = bitmap.height.toFloat()
        // Each axis is scaled separately, so the aspect ratio is not kept: a 200x100 frame in a
        // 400x400 view gets scaleX 2 and scaleY 4.
        val scaleX = measuredWidth / bitWid
        val scaleY = measuredHeight / bitHig
        matrix.reset()
        matrix.setScale(scaleX, scaleY)
        matrix.postTranslate(0f, 0f)
        canvas?.drawBitmap(bitmap, matrix, paint)
    }

    fun setEndImg(path: String) {
        // Appends to the current list, so call it after setImgPathList when this frame should come
        // last.
        imgPaths.add(path)
    }

    fun setImgPathList(listImgPaths: List<String>) {
        imgPaths.clear()
        imgPaths.addAll(listImgPaths)
    }

    fun startAnimation(delay: Long, end: () -> Unit) {
        // Needs at least one path, since an empty list throws IndexOutOfBoundsException here.
        bitmap = loadBitmap(context, imgPaths[0])
        postInvalidate()

        // With five paths the animator runs from 0 to 4, and the flag lets end run only once when
        // index 4 is reached.
        val animator = ValueAnimator.ofInt(0, imgPaths.size - 1)
        var ended = false
        animator.addUpdateListener {
            val index = it.animatedValue as Int
            val path = imgPaths[index]
            bitmap = loadBitmap(context, path)
            if (index == imgPaths.size - 1 && !ended) {
                ended = true
                end.invoke()
            }
            postInvalidate()
        }
        animator.duration = 1500
        animator.startDelay = delay
        animator.start()
    }

    private fun loadBitmap(context: Context, path: String): Bitmap? {
        var bitmap: Bitmap? = null
        val assets = context.resources.assets
        var `is`: InputStream
        try {
            `is` = assets.open(path)
            bitmap = BitmapFactory.decodeStream(`is`)
            `is`.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bitmap
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        bitmap?.recycle()
        bitmap = null
    }

}
