/*
 * Shows a dividend box in one of three states, chosen from a MainAccumulateInfo. With no amount,
 * it runs a countdown to the next local midnight and asks the shared view model to refresh when it
 * ends. With an amount whose period has elapsed, it shows the claimable total. Otherwise it
 * simulates accumulation, with a self-rescheduling handler loop adding a per-second share every
 * few seconds until the total is reached. Each call to setBonusView clears pending handler work
 * first, so only the latest data drives the loop.
 */
package com.tormeren.duobao.ui.main.widget

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.tormeren.duobao.R
import com.tormeren.duobao.model.MainAccumulateInfo
import com.tormeren.duobao.ui.main.RewardController
import com.tormeren.duobao.ui.main.viewmodel.MobileDataViewModel
import com.tormeren.duobao.ui.main.widget.time.CountDownViewNoDay
import com.tormeren.duobao.ui.main.widget.time.OnTimeListener
import com.tormeren.duobao.widget.LoadingProgressView
import com.tormeren.duobao.widget.WaveView
import java.util.Calendar
import kotlin.random.Random

/**
 * 分红视图：无分红时显示到次日零点的倒计时，有分红时显示累计中或可领取的金额
 */
open class BonusBoxView : FrameLayout {

    protected constructor() : super(null)

    /**
     * The cast requires the view's context to be a FragmentActivity; any other host throws
     * ClassCastException on first use.
     */
    private val rewardHelper by lazy {
        RewardController(context as FragmentActivity)
    }

    /**
     * Scoped to the host activity, so the view shares this view model instance with anything else
     * in that activity.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(context as FragmentActivity).get(MobileDataViewModel::class.java)
    }

    /**
     * Must be initialised before setBonusView runs, otherwise the first access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var handler: Handler
    private var bonusAmount = 0
    /**
     * Amount earned per second, derived as bonusAmount divided by total_time.
     */
    private var progressRatio = 0f
    /**
     * Running float total; the text shows it truncated to an Int.
     */
    private var accumulatedAmount = 0f
    /**
     * Holds total_time minus time, or 0 when time is null; it multiplies progressRatio to seed
     * accumulatedAmount.
     */
    private var remainingTime = 0

    /**
     * Exposed read-only, and every use is a safe call, so a null reference is skipped rather than
     * failing.
     */
    var bg2View: View? = null
        private set
    var bg2ExtraView: View? = null
        private set
    var personView: ImageView? = null
        private set
    var dataTextView: TextView? = null
        private set
    var cdView: CountDownViewNoDay? = null
        private set
    var dataIntroTextView: TextView? = null
        private set
    var leftRewardGroup: FrameLayout? = null
        private set
    var rightRewardGroup: FrameLayout? = null
        private set
    var boxView: MainBoxView? = null
        private set
    var waveView: WaveView? = null
        private set
    var animAccBgView: ImageView? = null
        private set
    var box2View: ImageView? = null
        private set
    var groupGain: Group? = null
        private set
    var dataContent: LinearLayout? = null
        private set
    var groupaAccumulate: Group? = null
        private set
    var box1View: ImageView? = null
        private set
    var box4View: ImageView? = null
        private set
    var box3View: ImageView? = null
        private set
    var box1BgView: ImageView? = null
        private set
    var box2BgView: ImageView? = null
        private set
    var box4BgView: ImageView? = null
        private set
    var box3BgView: ImageView? = null
        private set
    var boxText1View: TextView? = null
        private set
    var boxText2View: TextView? = null
        private set
    var boxLoadAView: LoadingProgressView? = null
        private set
    var boxLoadBView: LoadingProgressView? = null
        private set
    var boxLoadCView: LoadingProgressView? = null
        private set
    var textSwitcher: ViewSwitcher? = null
        private set
    var boxText3View: TextView? = null
        private set
    var boxText4View: TextView? = null
        private set

    private fun setBonusView(mainBonusInfo: MainAccumulateInfo?) {
        boxView?.reset()
        // Drops any pending count-up tick so an earlier loop cannot keep updating the text after
        // new data arrives.
        handler.removeCallbacksAndMessages(null)

        if (mainBonusInfo?.amount == null) {
            dataTextView?.visibility = View.GONE
            cdView?.visibility = View.VISIBLE
            groupGain?.visibility = View.VISIBLE
            groupaAccumulate?.visibility = View.GONE
            waveView?.start()
            dataIntroTextView?.setTextColor(Color.WHITE)
            dataIntroTextView?.text = "领取分红"
            cdView?.setBackgroundResource(R.drawable.shap_tran_yellow_rounded_rectangle)
            cdView?.setSymbolTipColor(Color.WHITE)
            cdView?.setTextColor(Color.WHITE)
            cdView?.setTextSize(14f)
            cdView?.setDayTextVisible(View.GONE)
            // Builds the next local midnight; at 15:20 today this gives 00:00:00.000 tomorrow,
            // passed to setTime in epoch seconds.
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.MILLISECOND] = 0
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            cdView?.setTime(calendar.time.time / 1000)
            cdView?.bindLifecycle(context as FragmentActivity)
            cdView?.setOnTimeListener(object : OnTimeListener {
                override fun onFinish() {
                    viewModel.refreshSource()
                }
            })
            return
        }

        dataTextView?.visibility = View.VISIBLE
        cdView?.visibility = View.GONE

        // A null total_time falls back to 1, which keeps the later division defined.
        val maxTime = mainBonusInfo.total_time ?: 1
        bonusAmount = mainBonusInfo.amount ?: 0
        // Example: total_time 3600 and time 600 give 3000; a null time gives 0.
        remainingTime = mainBonusInfo.time?.let { maxTime - it } ?: 0

        dataContent?.setOnClickListener { rewardHelper.requestAction(1) }

        // Reached when time is zero or negative, so the full amount is shown and the box becomes
        // clickable.
        if (remainingTime >= maxTime) {
            dataContent?.isClickable = true
            dataTextView?.text = bonusAmount.toString()
            waveView?.start()
            groupGain?.visibility = View.VISIBLE
            groupaAccumulate?.visibility = View.GONE
            dataTextView?.setTextColor(Color.WHITE)
            dataIntroTextView?.setTextColor(Color.WHITE)
            dataIntroTextView?.text = "领取分红"
        } else {
            dataContent?.isClickable = false
            CoinSpinAnimator.startSpinning(animAccBgView)
            groupGain?.visibility = View.GONE
            groupaAccumulate?.visibility = View.VISIBLE
            dataTextView?.setTextColor(Color.parseColor("#FF6A6A"))
            dataIntroTextView?.setTextColor(Color.parseColor("#FF6A6A"))
            dataIntroTextView?.text = "累计中"

            // Example: amount 360 over 3600 gives a ratio of 0.1; with remainingTime 3000 the
            // starting display is 300.
            progressRatio = bonusAmount.toFloat() / maxTime
            accumulatedAmount = progressRatio * remainingTime

            dataTextView?.text = accumulatedAmount.toInt().toString()
            startCountUp()
        }
    }

    /**
     * 每隔 2~5 秒累加一次金额并以动画显示，达到总额后切换为可领取状态
     */
    private fun startCountUp() {
        // Stops the loop once the total is reached and switches to the claimable look; the click
        // action is also attached to the amount text.
        if (accumulatedAmount >= bonusAmount) {
            dataContent?.isClickable = true
            dataTextView?.text = bonusAmount.toString()
            waveView?.start()
            groupGain?.visibility = View.VISIBLE
            groupaAccumulate?.visibility = View.GONE
            dataTextView?.setTextColor(Color.WHITE)
            dataIntroTextView?.setTextColor(Color.WHITE)
            dataIntroTextView?.text = "领取分红"
            dataTextView?.setOnClickListener {
                rewardHelper.requestAction(1)
            }
            return
        }

        // The upper bound is exclusive, so the delay is 2, 3, 4 or 5 seconds.
        val delay = Random.nextInt(2, 6)
        handler.postDelayed({
            // Captures the value before the increment so the animation counts up from the
            // previously shown amount.
            val lastAccumulatedAmount = accumulatedAmount
            accumulatedAmount += progressRatio * delay
            // The step is truncated, so a ratio of 0.1 with a 3-second delay animates 0 to 0 even
            // though accumulatedAmount grows by 0.3.
            val animator = ValueAnimator.ofInt(0, (progressRatio * delay).toInt())
            animator.addUpdateListener {
                val value = it.animatedValue as Int
                dataTextView?.text = (lastAccumulatedAmount + value).toInt().toString()
                // Caps the displayed text at bonusAmount when the last step would overshoot it.
                if (lastAccumulatedAmount + value >= bonusAmount) {
                    dataTextView?.text = bonusAmount.toString()
                }
            }
            animator.setDuration(500)
            animator.interpolator = LinearInterpolator()
            animator.start()
            // Schedules the next tick right after starting this one's animation, and recursion
            // continues until the check at the top ends it.
            startCountUp()
        }, (delay * 1000).toLong())
    }
}
