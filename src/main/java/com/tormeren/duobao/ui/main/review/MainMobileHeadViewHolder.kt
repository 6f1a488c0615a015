/*
 * Builds the mobile home header row: at construction it looks up every child view, disables the
 * four box images, sets a numeric font and starts the looping decorations. Two background layers
 * slide by one screen width every 5000 ms, and both animators are passed to runOnlyWhileAttached.
 * A frame-by-frame person animation is built from asset images, and the text switcher is prepared
 * hidden, with its in and out animations and its view factory. Binding code reads the public view
 * fields; the private background and person views are driven only from this constructor.
 */
package com.tormeren.duobao.ui.main.review

import android.animation.ObjectAnimator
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
import com.tormeren.duobao.ui.main.provider.runOnlyWhileAttached
import com.tormeren.duobao.ui.main.widget.MainBoxView
import com.tormeren.duobao.ui.main.widget.time.CountDownViewNoDay
import com.tormeren.duobao.utils.AnimationFrames
import com.tormeren.duobao.utils.ImageUtils
import com.tormeren.duobao.widget.LoadingProgressView
import com.tormeren.duobao.widget.WaveView

class MainMobileHeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val bg2View = itemView.findViewById<View>(R.id.bg_2)
    private val bg2ExtraView = itemView.findViewById<View>(R.id.bg_2_extra)
    private val personView = itemView.findViewById<ImageView>(R.id.person_view)
    val dataView = itemView.findViewById<TextView>(R.id.data_view)
    val countDownView = itemView.findViewById<CountDownViewNoDay>(R.id.cd_view)
    val dataIntroView = itemView.findViewById<TextView>(R.id.data_intro_view)
    val leftRewardGroup = itemView.findViewById<FrameLayout>(R.id.left_count_group)
    val boxView = itemView.findViewById<MainBoxView>(R.id.mb_view)
    val rightRewardGroup = itemView.findViewById<FrameLayout>(R.id.right_count_group)
    val waveView = itemView.findViewById<WaveView>(R.id.wave_view)
    val accumulateBg2View = itemView.findViewById<ImageView>(R.id.iv_main_accumulate_bg_2)
    val dataContentLayout = itemView.findViewById<LinearLayout>(R.id.data_content)
    val gainGroup = itemView.findViewById<Group>(R.id.group_gain)
    val accumulateGroup = itemView.findViewById<Group>(R.id.group_accumulate)
    val box1View = itemView.findViewById<ImageView>(R.id.box_1)
    val box2View = itemView.findViewById<ImageView>(R.id.box_2)
    val box3View = itemView.findViewById<ImageView>(R.id.box_3)
    val box4View = itemView.findViewById<ImageView>(R.id.box_4)
    val box1BgView = itemView.findViewById<ImageView>(R.id.box_bg_1)
    val box2BgView = itemView.findViewById<ImageView>(R.id.box_bg_2)
    val box3BgView = itemView.findViewById<ImageView>(R.id.box_bg_3)
    val box4BgView = itemView.findViewById<ImageView>(R.id.box_bg_4)
    val boxText1View = itemView.findViewById<TextView>(R.id.box_text_1)
    val boxText2View = itemView.findViewById<TextView>(R.id.box_text_2)
    val boxText3View = itemView.findViewById<TextView>(R.id.box_text_3)
    val boxText4View = itemView.findViewById<TextView>(R.id.box_text_4)
    val loadAView = itemView.findViewById<LoadingProgressView>(R.id.box_load_a)
    val loadBView = itemView.findViewById<LoadingProgressView>(R.id.box_load_b)
    val loadCView = itemView.findViewById<LoadingProgressView>(R.id.box_load_c)
    val textSwitcher = itemView.findViewById<ViewSwitcher>(R.id.text_switcher)

    init {
        // The four box images start disabled, so they ignore clicks until something sets isEnabled
        // back to true.
        box1View.isEnabled = false
        box2View.isEnabled = false
        box3View.isEnabled = false
        box4View.isEnabled = false

        //数字字体
        dataView.typeface = Typeface.createFromAsset(itemView.context.assets, "ccnumbers_regular.ttf")

        // Screen width is the travel distance. bg_2 moves from widthPixels to 0 while bg_2_extra
        // moves from 0 to -widthPixels, so the two layers stay exactly one width apart. On a 1080
        // px screen, each moves 1080 px every 5000 ms.
        val widthPixels = itemView.context.resources.displayMetrics.widthPixels
        val bg2Animator = ObjectAnimator.ofFloat(bg2View, "translationX", widthPixels.toFloat(), 0f).apply {
            duration = 5000
            // With the default RESTART mode, each cycle jumps back to the start value. The linear
            // interpolator keeps the speed constant across the whole cycle.
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
        val bg2ExtraAnimator = ObjectAnimator.ofFloat(bg2ExtraView, "translationX", 0f, -widthPixels.toFloat()).apply {
            duration = 5000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
        // Both animators are already started before this call, so they run from construction,
        // before the item view is first attached.
        itemView.runOnlyWhileAttached(bg2Animator, bg2ExtraAnimator)

        // Each frame shows for 20 ms, so one cycle lasts the frame count times 20 ms; for example,
        // 50 frames loop once per second.
        val animationDrawable = AnimationDrawable()
        val images = AnimationFrames.getHomemanImages()
        images.forEach {
            // Every frame is loaded from assets each time a holder is created.
            animationDrawable.addFrame(ImageUtils.loadAssetDrawable(itemView.context, it), 20)
        }
        personView.setImageDrawable(animationDrawable)
        // isOneShot false makes the frames loop, and the animation starts right after being set on
        // personView.
        animationDrawable.isOneShot = false
        animationDrawable.start()

        // The switcher starts hidden. The factory inflates widget_switcher_view_single_text with
        // attachToRoot false because ViewSwitcher adds the views it gets from the factory itself.
        textSwitcher.visibility = View.GONE
        textSwitcher.setInAnimation(textSwitcher.context, R.anim.switcher_in_anim)
        textSwitcher.setOutAnimation(textSwitcher.context, R.anim.switcher_out_anim)
        textSwitcher.setFactory {
            LayoutInflater.from(textSwitcher.context)
                    .inflate(R.layout.widget_switcher_view_single_text, textSwitcher, false)
        }


    }
}
