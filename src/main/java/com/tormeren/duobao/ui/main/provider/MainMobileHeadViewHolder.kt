/*
 * Holds the views of the main list's head item and sets up its decoration. Two car images scroll
 * across the screen in a loop, and a person image plays a frame animation. Once it is laid out,
 * the data area posts its screen bounds over EventBus. All of this happens in the init block, so
 * binding code only fills the public fields. runOnlyWhileAttached ties the two car animators to
 * the item's attach state.
 */
package com.tormeren.duobao.ui.main.provider

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.event.GuideTarget
import com.tormeren.duobao.ui.main.widget.MainBoxView
import com.tormeren.duobao.ui.main.widget.time.CountDownViewNoDay
import com.tormeren.duobao.utils.AnimationFrames
import com.tormeren.duobao.utils.ImageUtils
import com.tormeren.duobao.widget.LoadingProgressView
import com.tormeren.duobao.widget.WaveView
import org.greenrobot.eventbus.EventBus

/**
 * Looks up the head item's views and starts all its animations once, at construction; they keep
 * running for the life of this holder, not per bind, though the car loops pause while detached.
 */
class MainMobileHeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The car and person views are private and animated only here; the other fields are public for
     * the binding code.
     */
    private val startCarView = itemView.findViewById<View>(R.id.bg_2)
    private val endCarView = itemView.findViewById<View>(R.id.bg_2_extra)
    private val personView = itemView.findViewById<ImageView>(R.id.person_view)
    val dataTextView = itemView.findViewById<TextView>(R.id.data_view)
    val countDownView = itemView.findViewById<CountDownViewNoDay>(R.id.cd_view)
    val dataIntroView = itemView.findViewById<TextView>(R.id.data_intro_view)
    val leftCountGroup = itemView.findViewById<FrameLayout>(R.id.left_count_group)
    val boxView = itemView.findViewById<MainBoxView>(R.id.mb_view)
    val rightCountGroup = itemView.findViewById<FrameLayout>(R.id.right_count_group)
    val waveView = itemView.findViewById<WaveView>(R.id.wave_view)
    val accumulateBgView = itemView.findViewById<ImageView>(R.id.iv_main_accumulate_bg_2)
    val dataContent = itemView.findViewById<LinearLayout>(R.id.data_content)
    val gainGroup = itemView.findViewById<Group>(R.id.group_gain)
    val accumulateGroup = itemView.findViewById<Group>(R.id.group_accumulate)
    /**
     * The four box images start disabled, and nothing in this holder enables them again.
     */
    val box1View = itemView.findViewById<ImageView>(R.id.box_1).apply {
        isEnabled = false
    }
    val box2View = itemView.findViewById<ImageView>(R.id.box_2).apply {
        isEnabled = false
    }
    val box3View = itemView.findViewById<ImageView>(R.id.box_3).apply {
        isEnabled = false
    }
    val box4View = itemView.findViewById<ImageView>(R.id.box_4).apply {
        isEnabled = false
    }

    val boxBg1View = itemView.findViewById<ImageView>(R.id.box_bg_1)
    val boxBg2View = itemView.findViewById<ImageView>(R.id.box_bg_2)
    val boxBg3View = itemView.findViewById<ImageView>(R.id.box_bg_3)
    val boxBg4View = itemView.findViewById<ImageView>(R.id.box_bg_4)

    val boxText1 = itemView.findViewById<TextView>(R.id.box_text_1)
    val boxText2 = itemView.findViewById<TextView>(R.id.box_text_2)
    val boxText3 = itemView.findViewById<TextView>(R.id.box_text_3)
    val boxText4 = itemView.findViewById<TextView>(R.id.box_text_4)

    val loadA = itemView.findViewById<LoadingProgressView>(R.id.box_load_a)
    val loadB = itemView.findViewById<LoadingProgressView>(R.id.box_load_b)
    val loadC = itemView.findViewById<LoadingProgressView>(R.id.box_load_c)

    val textSwitcher = itemView.findViewById<ViewSwitcher>(R.id.text_switcher)

    init {

        // Report the on-screen bounds of the data area once it is laid out
        dataContent.post {
            // Posting defers this until after layout, so width and height are measured;
            // getLocationOnScreen fills ll with x then y in screen pixels.
            val ll = intArrayOf(0, 0)
            dataContent.getLocationOnScreen(ll)
            // The first GuideTarget argument, 1, tags these bounds as the head area; the traffic
            // holder sends 2 for its own area.
            EventBus.getDefault().post(
                GuideTarget(
                    1,
                    ll[0],
                    ll[1],
                    dataContent.width,
                    dataContent.height
                )
            )
        }
        dataTextView.typeface =
            Typeface.createFromAsset(itemView.context.assets, "ccnumbers_regular.ttf")

        // Both cars move by the full screen width over 5000 ms in step. On a 1080 px screen at
        // 2500 ms, the start car sits at translationX 540 and the end car at -540. So one copy
        // slides in from the right while the other slides out to the left, then both jump back.
        val width = itemView.context.resources.displayMetrics.widthPixels.toFloat()
        val startCarAnimator = ObjectAnimator.ofFloat(startCarView, "translationX", width, 0f).apply {
            duration = 5000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }

        val endCarAnimator = ObjectAnimator.ofFloat(endCarView, "translationX", 0f, -width).apply {
            duration = 5000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }

        // Both animators repeat forever. On first attach they are already started, so only a later
        // reattach restarts them.
        itemView.runOnlyWhileAttached(startCarAnimator, endCarAnimator)

        // 小人动画
        AnimationDrawable().apply {
            // Each frame shows for 20 ms, and every frame image is loaded from assets at
            // construction. Unlike the cars, this drawable is not tied to attach state.
            AnimationFrames.getHomemanImages().forEach {
                addFrame(ImageUtils.loadAssetDrawable(itemView.context, it), 20)
            }
            personView.setImageDrawable(this)
            isOneShot = false
            start()
        }

        // 简单切视图动画
        textSwitcher.apply {
            // The switcher starts hidden. setFactory builds its two children at once, inflating
            // them with attachToRoot false because the switcher adds them itself.
            visibility = View.GONE
            setInAnimation(context, R.anim.switcher_in_anim)//自定义的效果
            setOutAnimation(context, R.anim.switcher_out_anim)
            setFactory {
                LayoutInflater.from(context).inflate(
                    R.layout.widget_switcher_view_single_text, textSwitcher, false
                )
            }
        }
    }
}

/** Cancels the animators while the view is detached and starts them again when it is reattached. */
internal fun View.runOnlyWhileAttached(vararg animators: Animator) {
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // cancel clears isStarted, so after a detach each animator starts again from its first
            // value.
            animators.forEach { if (!it.isStarted) it.start() }
        }

        override fun onViewDetachedFromWindow(v: View) {
            animators.forEach { it.cancel() }
        }
    })
}
