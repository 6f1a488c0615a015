/*
 * Shows the user's coin balance beside a coin icon: a placeholder from AppStatusPrefs when logged
 * out, otherwise the stored balance. A click opens login when logged out, otherwise records a
 * tracking event and opens the coin detail screen. The lifecycle-aware constructor also wires two
 * LifecycleEventHelper callbacks that share displayedCoins, animating and the overlay.
 * onUserUpdate refreshes the text and saves the old value as the count-up start. onCoinAnim flies
 * coin icons from a given point into the icon, via flyCoinTo, and rolls the number up to the
 * stored balance.
 */
package com.tormeren.duobao.ui.main.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.tormeren.duobao.R
import com.tormeren.duobao.app.AppStatusPrefs
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.model.user.UserPrefs as CLUserPrefs
import com.tormeren.duobao.ui.list.ListInfoActivity
import com.tormeren.duobao.ui.login.LoginActivity
import com.dratetia.support.clutils.utils.DisplayUtils
import cn.branonex.user.storage.UserPrefs

class CoinNumberView : FrameLayout {
    private val mainView: View
    /**
     * Main-thread handler used for the delayed overlay cleanup; it is also handed to the lifecycle
     * helper.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val numberView: TextView
    private val coinView: ImageView
    private var lifecycleObserver: LifecycleEventHelper? = null
    private var overlayLayout: FrameLayout? = null
    /**
     * Set when a coin animation starts and cleared only by the delayed cleanup, so calls that
     * arrive in between start no new animation.
     */
    private var animating = false
    /**
     * Start value of the count-up: the number animates from here to the stored balance.
     */
    private var displayedCoins = 0

    constructor(context: Context) : super(context) {
        mainView = LayoutInflater.from(context).inflate(R.layout.widget_coin_number, this, true)
        setPadding(0, 0, DisplayUtils.dpToPx(16f), 0)
        numberView = mainView.findViewById(R.id.number)
        coinView = mainView.findViewById(R.id.coin)

        if (!UserPrefs.isLoggedIn(context)) {
            numberView.text = AppStatusPrefs.resolveContext(context)
        } else {
            numberView.text =
                CLUserPrefs.getStringValue(context, CLUserPrefs.PREFS_FORTUNE_COIN)
        }

        setOnClickListener {
            // 点击去登录
            if (!UserPrefs.isLoggedIn(it.context)) {
                LoginActivity.start(it.context)
                return@setOnClickListener
            }

            EventTracker.trackEvent(it.context, "db_page_click", "右上角流量币明细")
            ListInfoActivity.startCoinDetail(context)
        }
    }

    fun setNumberColor(color: Int) {
        numberView.setTextColor(color)
    }

    /**
     * @param context        Context，为Activity时才会显示金币飞入动画
     * @param lifecycleOwner 用于创建 LifecycleEventHelper，接收用户信息更新和金币动画的回调
     */
    constructor(context: Context, lifecycleOwner: LifecycleOwner) : super(context) {
        mainView = LayoutInflater.from(context).inflate(R.layout.widget_coin_number, this, true)
        setPadding(0, 0, DisplayUtils.dpToPx(16f), 0)
        numberView = mainView.findViewById(R.id.number)
        coinView = mainView.findViewById(R.id.coin)

        if (!UserPrefs.isLoggedIn(context)) {
            numberView.text = AppStatusPrefs.resolveContext(context)
        } else {
            numberView.text =
                CLUserPrefs.getStringValue(context, CLUserPrefs.PREFS_FORTUNE_COIN)
        }

        setOnClickListener {
            // 点击去登录
            if (!UserPrefs.isLoggedIn(it.context)) {
                LoginActivity.start(it.context)
                return@setOnClickListener
            }

            EventTracker.trackEvent(it.context, "db_page_click", "右上角流量币明细")
            ListInfoActivity.startCoinDetail(context)
        }

        // Only this constructor creates the helper, so only views built with a LifecycleOwner
        // react to user updates and coin events.
        lifecycleObserver = LifecycleEventHelper(lifecycleOwner)
        lifecycleObserver?.handler = handler
        // 添加当前的金币数
        try {
            if (UserPrefs.isLoggedIn(context)) {
                val fortuneCoinStr = CLUserPrefs.getStringValue(context, CLUserPrefs.PREFS_FORTUNE_COIN)
                // Non-numeric stored text throws, is caught below, and leaves the start value at
                // 0.
                displayedCoins = fortuneCoinStr.toInt()
            }
        } catch (e: Exception) {
        }

        lifecycleObserver?.onUserUpdate = {
            if (!UserPrefs.isLoggedIn(context)) {
                numberView.text = AppStatusPrefs.resolveContext(context)
            } else {
                // 同步一下金币数
                val originNum = numberView.text
                if (!originNum.isNullOrBlank()) {
                    try {
                        val origin = numberView.text.toString().toInt()
                        val latestStr =
                            CLUserPrefs.getStringValue(context, CLUserPrefs.PREFS_FORTUNE_COIN)
                        val latest = latestStr.toInt()
                        // Only a rise moves the start value. For example, shown 100 and stored 130
                        // gives displayedCoins 100, the text then reads 130, and the coin event
                        // counts 100 to 130.
                        if (origin < latest) {
                            displayedCoins = origin
                        }
                    } catch (e: Exception) {
                    }
                }
                numberView.text =
                    CLUserPrefs.getStringValue(context, CLUserPrefs.PREFS_FORTUNE_COIN)
            }
        }

        // pair holds the pixel position, in overlay coordinates, that the coins fly from.
        lifecycleObserver?.onCoinAnim = { pair ->
            handler.postDelayed({
                overlayLayout?.removeAllViews()
                animating = false
            }, 1500L)
            if (!animating) {
                animating = true
                // Flying coins need an Activity to host the overlay; the number count-up below
                // runs for any Context.
                if (context is Activity) {
                    // The overlay is created once and reused. It spans the whole content area, so
                    // children are placed in pixels relative to the content area.
                    if (overlayLayout == null) {
                        overlayLayout = FrameLayout(context)
                        context.addContentView(
                            overlayLayout,
                            WindowManager.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        )
                    }

                    val locations = IntArray(2)
                    coinView.getLocationInWindow(locations)
                    val overlayLocations = IntArray(2)
                    overlayLayout?.getLocationInWindow(overlayLocations)
                    // Turns the icon's window position into a position inside the overlay, which
                    // is where the coins' x and y are measured.
                    locations[0] -= overlayLocations[0]
                    locations[1] -= overlayLocations[1]

                    // Paired by index with ys as dp offsets from the start point; index 0 is (0,
                    // 0), so the first coin starts exactly at pair.
                    val xs = arrayListOf(
                        0, 20, 25, -10, -32, 51,
                        56, -60, -44, 80, -90, 50, -90
                    )
                    val ys =
                        arrayListOf(0, 35, -23, 23, -30, 60, -49, 56, -61, 72, 55, -80, -75)
                    // 添加 1 + 12 个控件 到overlay里
                    for (i in 0..12) {
                        val temp = ImageView(context)
                        val params = LayoutParams(
                            DisplayUtils.dpToPx(15f),
                            DisplayUtils.dpToPx(15f)
                        )
                        // Offsets are subtracted, so a positive xs value places that coin to the
                        // left of the start point and a positive ys value places it above.
                        temp.x = (pair.first - DisplayUtils.dpToPx(xs[i])).toFloat()
                        temp.y = (pair.second - DisplayUtils.dpToPx(ys[i])).toFloat()
                        temp.layoutParams = params
                        temp.setImageResource(R.drawable.icon_coins)
                        overlayLayout?.addView(temp)
                        flyCoinTo(temp, locations, i)
                    }
                }

                try {
                    // 数字向上滚动，时长 1500ms
                    val fortuneCoinStr =
                        CLUserPrefs.getStringValue(context, CLUserPrefs.PREFS_FORTUNE_COIN)
                    val fortuneCoin = fortuneCoinStr.toInt()
                    val animator =
                        ValueAnimator.ofInt(0, fortuneCoin - displayedCoins)
                    animator.addUpdateListener {
                        val current = displayedCoins + (it.animatedValue as Int)
                        // Caps the shown value at the stored balance.
                        if (current >= fortuneCoin) {
                            numberView.text = fortuneCoin.toString()
                        } else {
                            numberView.text = current.toString()
                        }
                    }
                    animator.duration = 1500
                    animator.interpolator = AccelerateInterpolator()
                    animator.start()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * 从初始位置飞到金币图标的位置
     */
    private fun flyCoinTo(view: View, num: IntArray, index: Int) {
        // A target at or before the overlay origin on either axis is not flown to. The coin is
        // removed immediately instead.
        if (num[0] <= 0 || num[1] <= 0) {
            overlayLayout?.removeView(view)
            return
        }

        // Moves the coin's top-left corner to the icon's top-left corner while shrinking it from
        // double size to normal.
        val xa = ObjectAnimator.ofFloat(view, "x", num[0].toFloat())
        val ya = ObjectAnimator.ofFloat(view, "y", num[1].toFloat())
        val sxa = ObjectAnimator.ofFloat(view, "scaleX", 2f, 1f)
        val sya = ObjectAnimator.ofFloat(view, "scaleY", 2f, 1f)
        val animator = AnimatorSet()
        animator.playTogether(xa, ya, sxa, sya)
        // Later coins land sooner: index 0 takes 1500 ms and index 12 takes 300 ms, so all land
        // within the 1500 ms cleanup window.
        animator.duration = (1500 - index * 100).toLong()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // Keeps the coin visible while it flies.
                view.visibility = VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Hides the coin and removes it from the overlay on landing, so the overlay does
                // not keep spent coins.
                view.visibility = INVISIBLE
                overlayLayout?.removeView(view)
            }
        })
        animator.interpolator = AccelerateInterpolator()
        animator.start()
    }
}
