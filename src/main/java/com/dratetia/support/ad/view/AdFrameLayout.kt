/*
 * Serves as the base FrameLayout for ad slots. It sizes itself from a width-to-height scale and
 * records where each touch went down and up. It tracks whether it is on screen through a
 * VisibilityDetector. Lifecycle callbacks arrive through AdLifecycleListener once bindLifecycle
 * has been called. Subclasses supply hideIfEmpty and pauseCounter, which the start, pause and
 * screen callbacks call.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.lifecycle.LifecycleOwner
import com.dratetia.support.ad.lifecycle.AdLifecycleListener
import com.dratetia.support.ad.lifecycle.LifecycleBinder
import com.dratetia.support.ad.utils.screenDetector.AppBarVisibilityDetector
import com.dratetia.support.ad.utils.screenDetector.OnScreenListener
import com.dratetia.support.ad.utils.screenDetector.VisibilityDetector

/**
 * 广告基类
 */
abstract class AdFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdLifecycleListener, OnScreenListener, AdContainer {
    /**
     * Created on first use with this view.
     */
    val lifecycleBinder by lazy(LazyThreadSafetyMode.NONE) { LifecycleBinder(this) }

    /**
     * 长宽计算比例
     * 高 = 宽 * scale
     */
    var scale = 0f


    /** 用户点击广告时，按下的x坐标，相对整个屏幕 */
    var actionDownX = 0
        private set

    /** 用户点击广告时，按下的y坐标，相对整个屏幕 */
    var actionDownY = 0
        private set

    /** 用户点击广告时，松开的x坐标 ，相对整个屏幕*/
    var actionUpX = 0
        private set

    /** 用户点击广告时，松开的y坐标 ，相对整个屏幕*/
    var actionUpY = 0
        private set

    /** 用户点击广告时，按下的x坐标 ，以广告位左上角为原点*/
    var relativeDownX = 0
        private set

    /** 用户点击广告时，按下的y坐标 ，以广告位左上角为原点*/
    var relativeDownY = 0
        private set

    /** 用户点击广告时，松开的x坐标 ，以广告位左上角为原点*/
    var relativeUpX = 0
        private set

    /** 用户点击广告时，松开的y坐标 ，以广告位左上角为原点*/
    var relativeUpY = 0
        private set

    /** 广告位的宽 */
    var adWidth = 0
        private set

    /** 广告位的高 */
    var adHeight = 0
        private set

    /**
     * These four values are per-mille of the slot size. For example, a press 270 px from the left
     * of a 1080 px wide slot gives 250.
     */
    var percentDownX = 0
        private set

    var percentDownY = 0
        private set

    var percentUpX = 0
        private set

    var percentUpY = 0
        private set

    val isLifecycleActive: Boolean
        get() = lifecycleBinder.isBound()

    /**
     * 绑定生命周期, 页面及组件获取对应生命周期
     */
    fun bindLifecycle(owner: LifecycleOwner) {
        lifecycleBinder.bind(owner)
    }

    var stateListener: AdStateListener? = null

    var onScreenListener: OnScreenListener? = null

    protected var onScreenDetector: VisibilityDetector = AppBarVisibilityDetector(this, this)

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // adWidth and adHeight stay 0 until the first layout pass.
        adWidth = this.width
        adHeight = this.height
        onScreenDetector?.updateVisibility()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A GONE slot measures 0 by 0. When scale is positive, the height becomes width times
        // scale, and the children are measured to exactly that size. For example, a width of 1080
        // and a scale of 0.5 give a height of 540.
        if (visibility != View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            if (scale > 0 && measuredWidth > 0) {
                val realHeight = (measuredWidth * scale).toInt()
                setMeasuredDimension(measuredWidth, realHeight)
                measureChildren(
                    MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY)
                )
            }
        } else {
            setMeasuredDimension(0, 0)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // The raw values are screen coordinates, and x and y are relative to the slot's
                // top-left corner.
                actionDownX = ev.rawX.toInt()
                actionDownY = ev.rawY.toInt()
                relativeDownX = ev.x.toInt()
                relativeDownY = ev.y.toInt()

                percentDownX = (relativeDownX / adWidth.toDouble() * 1000).toInt()
                percentDownY = (relativeDownY / adHeight.toDouble() * 1000).toInt()
            }
            MotionEvent.ACTION_UP -> {
                actionUpX = ev.rawX.toInt()
                actionUpY = ev.rawY.toInt()
                relativeUpX = ev.x.toInt()
                relativeUpY = ev.y.toInt()

                percentUpX = (relativeUpX / adWidth.toDouble() * 1000).toInt()
                percentUpY = (relativeUpY / adHeight.toDouble() * 1000).toInt()
            }
        }
        // Only records the coordinates and never consumes the event.
        return super.dispatchTouchEvent(ev)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Hiding the slot resets the detector's on-screen state.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            onScreenDetector?.reset()
        }
    }

    /**
     * 不同的 View 需根据各自的特点，选择性重写以下方法
     */
    override fun onStart() {
        hideIfEmpty()
    }

    override fun onResume() { /* 子类是否需要按需重写 */ }

    override fun onPause() {
        // Pausing the page pauses all ad counters.
        pauseCounter()
    }

    override fun onStop() { /* 子类是否需要按需重写 */ }

    override fun onDestroy() { /* 子类是否需要按需重写 */ }

    override fun onRestart() { /* 子类是否需要按需重写 */ }

    override fun onCreate() {
        // onCreate only unbinds the detector here, and subclasses add their own teardown on top of
        // it.
        onScreenDetector?.unbind()
    }

    fun setOnScreenDetectorListener(listener: OnScreenListener) {
        this.onScreenListener = listener
    }

    fun isOnScreen() = onScreenDetector.isVisible()

    override fun onScreenEnter() {
        // Entering the screen first hides an empty slot and then forwards the event to the
        // optional listener.
        hideIfEmpty()

        onScreenListener?.onScreenEnter()
    }

    override fun onScreenExit() {
        // Leaving the screen pauses the counters before forwarding the event.
        pauseCounter()

        onScreenListener?.onScreenExit()
    }

}
