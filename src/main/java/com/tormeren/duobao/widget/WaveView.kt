/*
 * Draws concentric circles that grow from a quarter to half of the measured width, fading as they
 * grow, and sends each one back to the inner radius once it passes the outer edge. onMeasure sets
 * the radii and refills the wave list, start resets it and begins a loop that advances the waves
 * every 32 ms and redraws, and detaching cancels that loop. Entries stay ordered from largest to
 * smallest, which is why only the first is checked for recycling.
 */
package com.tormeren.duobao.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.dratetia.support.clutils.utils.DisplayUtils

class WaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private var width = 0
    private var height = 0
    var mBgColor: Int = 0
    private val paint = Paint()
    var mRadiusMax: Int = 0
    var mRadiusMin: Float = 0f
    var mWaveInterval: Int = 0

    var mWaveColor = Color.parseColor("#F7D727")
    var speed: Float = 2f

    private val handler = Handler(Looper.getMainLooper())
    private val waveList = mutableListOf<Float>()

    /**
     * width is still 0 here, so both radii start at 0 until onMeasure calls resetWaves.
     */
    init {
        mRadiusMax = width / 2
        mRadiusMin = width * 2f / 3 * 2
        mWaveInterval = DisplayUtils.dp2px(20f)
        paint.color = mWaveColor
        paint.isAntiAlias = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        val modeHeight = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Only an EXACTLY spec updates the size; under any other mode the previous value, 0 at
        // first, is kept and reported.
        if (modeWidth == MeasureSpec.EXACTLY) {
            width = widthSize
        }
        if (modeHeight == MeasureSpec.EXACTLY) {
            height = heightSize
        }
        resetWaves()
        setMeasuredDimension(width, height)
    }

    private fun resetWaves() {
        mRadiusMax = width / 2
        mRadiusMin = width / 4f
        waveList.clear()
        fillWaves(waveList)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(mBgColor)
        val cx: Float = (canvas.width / 2).toFloat()
        val cy: Float = (canvas.height / 2).toFloat()
        for (i in 0 until waveList.size) {
            paint.color = mWaveColor
            paint.alpha = alphaFor(waveList[i])
            canvas.drawCircle(cx, cy, waveList[i], paint)
        }
    }

    /**
     * Does nothing while the list is empty, so a view that was never measured or started stays
     * still.
     */
    private fun startWave() {
        if (waveList.isEmpty())
            return
        handler.postDelayed(object : Runnable {
            override fun run() {
                // a wave only starts growing once the one before it is an interval away from the centre
                for (i in 0 until waveList.size) {
                    waveList[i] += speed
                    if (waveList[i] < (mRadiusMin + mWaveInterval))
                        break
                }
                // The largest wave went past the outer radius: it goes back to the inner radius
                // and moves to the end, behind the smallest one.
                if (waveList[0] > mRadiusMax) {
                    waveList[0] = mRadiusMin
                    val temp = rotateList(waveList)
                    waveList.clear()
                    waveList.addAll(temp)
                }
                invalidate()
                startWave()
            }
        }, 32)
    }

    fun start() {
        reset()
        startWave()
    }

    fun reset() {
        waveList.clear()
        handler.removeCallbacksAndMessages(null)
        fillWaves(waveList)
    }

    private fun fillWaves(list: MutableList<Float>) {
        // One wave per interval across the ring plus two: width 400 px and a 40 px interval give
        // max 200, min 100 and 100 / 40 = 2, so 4 waves.
        val count = ((mRadiusMax - mRadiusMin) / mWaveInterval).toInt() + 2
        for (i in 0 until count)
            list.add(mRadiusMin)
    }

    private fun rotateList(list: MutableList<Float>): MutableList<Float> {
        val temp = mutableListOf<Float>()
        for (i in 1 until list.size)
            temp.add(list[i])
        temp.add(list[0])
        return temp
    }

    private fun alphaFor(pos: Float): Int {
        // Fades linearly towards the outer radius: with max 200, a wave at 100 gets alpha 112 and
        // one at 200 gets 0.
        var alp = (mRadiusMax - pos) / mRadiusMax.toFloat() * 225
        return alp.toInt()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startWave()
    }
}
