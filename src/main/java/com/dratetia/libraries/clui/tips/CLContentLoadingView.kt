/*
 * Shows an animated loading indicator only after a delay, and hides it at once. show() clears
 * hidden and posts showRunnable after showDelay. hide() cancels that callback, stops the animation
 * and sets the view GONE on the spot. The flags hidden and showPending are shared between the
 * public calls, the runnables and the attach/detach callbacks, so a hide() before the delay ends
 * keeps the view gone. Below API 24 the delayed callbacks go to a main-looper Handler instead of
 * the view's own queue, and an end-of-animation callback restarts the drawable so it loops.
 */
package com.dratetia.libraries.clui.tips

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.dratetia.libraries.clui.R
import com.dratetia.support.clutils.utils.DisplayUtils

class CLContentLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Milliseconds between show() and the view becoming visible; a hide() inside this window
     * cancels the show.
     */
    private val showDelay: Long = 500

    private val minShowTime: Long = 500

    /**
     * 是否要隐藏加载指示器
     */
    private var hidePending = false

    /**
     * 是否要显示加载指示器
     */
    private var showPending = false

    /**
     * 加载动画
     */
    private val loadingDrawable =
        AnimatedVectorDrawableCompat.create(context, R.drawable.clui_svg_anim_loading)!!

    /**
     * API 24 以下使用主线程 Handler 处理延迟回调
     */
    private val legacyAnimation = Build.VERSION.SDK_INT < 24

    /**
     * 当前加载指示器显示的时间
     */
    private var shownAtMillis = -1L

    /**
     * 加载指示器是否已经隐藏
     */
    private var hidden = true

    /**
     * Starts GONE so nothing appears until show() runs; in edit mode it stays visible so layout
     * previews can render it. The 8dp padding is converted to pixels first.
     */
    init {
        setImageDrawable(loadingDrawable)
        setBackgroundResource(R.drawable.clui_shape_loading_bg)
        val padding = DisplayUtils.dpToPx(8f)
        setPadding(padding, padding, padding, padding)
        if (!isInEditMode) {
            visibility = GONE
        }
    }

    /**
     * Shows after showDelay, unless hide() comes first.
     */
    @Synchronized
    fun show() {
        hidden = false
        // hidden is cleared before this check, so a repeated show() still counts as a show
        // request. Returning early avoids posting showRunnable twice.
        if (showPending || visibility == VISIBLE) return
        showPending = true
        // Posts to the same queue that cancelPendingCallbacks() removes from; mixing the two
        // queues would leave a callback that cannot be cancelled.
        if (legacyAnimation) delayedHandler.postDelayed(showRunnable, showDelay) else postDelayed(showRunnable, showDelay)
    }

    @Synchronized
    fun hide() {
        hidden = true
        cancelPendingCallbacks()
        showPending = false
        hidePending = false
        stopAnimation()
        shownAtMillis = -1
        visibility = GONE
    }

    /**
     * Detaching cancels callbacks and stops the animation. On reattach a visible indicator
     * restarts its animation, and a pending show is posted again with the full delay.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!hidden && !showPending) {
            startAnimation()
        } else if (showPending) {
            if (legacyAnimation) delayedHandler.postDelayed(showRunnable, showDelay) else postDelayed(showRunnable, showDelay)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // showPending is left as it is, so onAttachedToWindow can post the show again.
        cancelPendingCallbacks()
        stopAnimation()
    }

    /**
     * 清除所有的回调消息
     */
    private fun cancelPendingCallbacks() {
        if (legacyAnimation) {
            delayedHandler.removeCallbacks(hideRunnable)
            delayedHandler.removeCallbacks(showRunnable)
        } else {
            removeCallbacks(hideRunnable)
            removeCallbacks(showRunnable)
        }
    }

    private val hideRunnable = Runnable {
        hidePending = false
        shownAtMillis = -1
        visibility = GONE
        stopAnimation()
    }

    /**
     * The hidden check stops the view from appearing if hide() ran but this callback still fires.
     */
    private val showRunnable = Runnable {
        showPending = false
        if (!hidden) {
            shownAtMillis = System.currentTimeMillis()
            visibility = VISIBLE
            startAnimation()
        }
    }

    private val startRunnable by lazy(LazyThreadSafetyMode.NONE) {
        Runnable {
            loadingDrawable.start()
        }
    }

    /**
     * Restarts the drawable each time it ends so the animation loops. Below API 24 the restart is
     * posted instead of being called directly inside the callback.
     */
    private val loadingAnimationCallback = object : Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
            if (Build.VERSION.SDK_INT >= 24) {
                loadingDrawable.start()
            } else post(startRunnable)
        }
    }

    private val delayedHandler by lazy(LazyThreadSafetyMode.NONE) {
        Handler(Looper.getMainLooper())
    }

    /**
     * The callback is registered before start so the first end is caught. stopAnimation
     * unregisters it before stop, so no end event can restart it.
     */
    private fun startAnimation() {
        loadingDrawable.registerAnimationCallback(loadingAnimationCallback)
        loadingDrawable.start()
    }

    private fun stopAnimation() {
        loadingDrawable.unregisterAnimationCallback(loadingAnimationCallback)
        loadingDrawable.stop()
    }
}
