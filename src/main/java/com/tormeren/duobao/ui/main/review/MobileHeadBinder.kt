/*
 * Binds the header row of a RecyclerView list: a rotating message line, up to four bonus boxes
 * with connector progress views between them, and a reward counter that either counts down to
 * midnight, climbs over time or offers a claim. bindHead drives the messages and boxes from a
 * ReviewItem. It loads traffic stats asynchronously and inserts a usage line at the front of the
 * item's message list before the rotation starts. updateReward drives the counter and works only
 * through headHolder, which is set when the holder is created, so it does nothing before
 * createHeadHolder has run. The message rotation and the counter ticks both post to one
 * main-thread Handler, and stopLoading clears everything pending on it.
 */
package com.tormeren.duobao.ui.main.review

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.tormeren.duobao.R
import com.tormeren.duobao.model.FlowRewardModel
import com.tormeren.duobao.model.MainAccumulateInfo
import com.tormeren.duobao.model.TrafficStats2
import com.tormeren.duobao.ui.main.RewardController
import com.tormeren.duobao.ui.main.viewmodel.MobileDataViewModel
import com.tormeren.duobao.ui.main.widget.time.OnTimeListener
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.utils.TrafficUtils
import com.tormeren.duobao.widget.LoadingProgressView
import com.dratetia.support.clutils.utils.DisplayUtils

import java.util.Calendar

import kotlin.random.Random

/**
 * State lives on the binder rather than the holder, so one binder instance serves one header; the
 * fragment supplies the activity for RewardController, the ViewModel scope and the lifecycle for
 * the countdown view.
 */
class MobileHeadBinder(val fragment: Fragment) : com.dratetia.libraries.clui.multitype.ItemViewProvider<Any, RecyclerView.ViewHolder>() {

    /** 上次播报的条数下标 */
    private var messageIndex = -1
    /**
     * The single rotation loop; showMessages removes the previous one before replacing it, so two
     * loops never advance messageIndex at once.
     */
    private var switchRunnable: Runnable? = null
    /**
     * Remembers the traffic line last inserted into the message list, so a later traffic load
     * removes it before adding a fresh one instead of stacking duplicates.
     */
    private var trafficMessage: String? = null
    /**
     * The pending counter step; reassigned on every tick, so removing it in updateReward cancels
     * only the latest scheduled step.
     */
    private var progressTick: Runnable? = null
    private var bounceAnimator: ObjectAnimator? = null

    /**
     * Set only in createHeadHolder, so it points at the most recently created holder; while null,
     * every headHolder?. call in updateReward, animateProgress and stopLoading is a no-op.
     */
    private var headHolder: MainMobileHeadViewHolder? = null

    /**
     * Counter state shared by updateReward and animateProgress: amount is the target, ratio the
     * amount earned per time unit, elapsed the time units already passed, progress the current
     * float value.
     */
    private var amount = 0
    private var progress = 0f
    private var ratio = 0f
    private var elapsed = 0
    private val leftRewardViews = ArrayList<View>()
    private val skippedViews = ArrayList<View>()
    /**
     * Main-looper handler shared by the message rotation and the counter ticks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Lazy, so requireActivity runs on first use; it throws if the fragment is not attached to an
     * activity at that moment.
     */
    private val rewardHelper by lazy { RewardController(fragment.requireActivity()) }
    /**
     * Scoped to the fragment; only used to refresh data when the midnight countdown finishes.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(fragment).get(MobileDataViewModel::class.java)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, container: ViewGroup): RecyclerView.ViewHolder {
        return createHeadHolder(inflater, container)
    }

    /**
     * Both casts throw ClassCastException if this provider is registered for another item or
     * holder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val head = holder as MainMobileHeadViewHolder
        val data = item as ReviewItem
        bindHead(head, data)
    }

    /**
     * Besides inflating, stores the holder in headHolder so updateReward and stopLoading can reach
     * it later.
     */
    protected fun createHeadHolder(inflater: LayoutInflater, container: ViewGroup): MainMobileHeadViewHolder {
        val view = inflater.inflate(R.layout.item_mobile_head, container, false)
        headHolder = MainMobileHeadViewHolder(view)
        return headHolder as MainMobileHeadViewHolder
    }

    /**
     * Order matters: animation setup runs before the null check, so the box bounces even with no
     * data, while messages, reward group hiding and box states need headItem.item.
     */
    protected fun bindHead(holder: MainMobileHeadViewHolder, headItem: ReviewItem) {
        // Outside the review channel the box's own animation is stopped; the translation bounce
        // below still starts either way.
        if(!ReviewUtils.isAppReviewChannel(holder.itemView.context)) {
            holder.boxView.stopAnimation()
        }

        startBounceAnimation(holder.boxView)

        leftRewardViews.clear()
        skippedViews.clear()

        // With no item the message line, reward groups and boxes keep whatever a previous bind
        // left on them.
        if (headItem.item == null) {
            return
        }

        // 获取流量统计
        TrafficUtils.loadTrafficAsync(
            holder.itemView.context as Activity,
            object : TrafficUtils.TrafficCallback {
                // Mutates the item's own message list in place, so the list already handed to a
                // running rotation sees the change on its next tick.
                override fun onTrafficLoaded(stats: TrafficStats2) {
                    // Exceptions while building the traffic line are swallowed, so the rotation
                    // below still starts with the existing messages.
                    try {
                        trafficMessage?.let { headItem.item.message?.remove(it) }
                        // Type 1 sums today's mobile and wifi values, any other type sums the low*
                        // pair; e.g. todayMobile 12.5 and todayWifi 30 yield a line containing
                        // 42.5.
                        if (stats.type == 1) {
                            headItem.item.message?.add(0, ("累计上网使用了" + (stats.todayMobile.value.toFloat() + stats.todayWifi.value.toFloat()) + "mb流量").also { trafficMessage = it })
                        } else {
                            headItem.item.message?.add(0, ("累计上网使用了" + (stats.lowMobile.value.toFloat() + stats.lowWifi.value.toFloat()) + "mb流量").also { trafficMessage = it })
                        }
                    } catch (e: Exception) {
                    }

                    // 播报消息
                    if (headItem.item.message != null) {
                        // Called on every traffic load, which restarts the rotation without
                        // resetting messageIndex.
                        showMessages(headItem.item.message!!, holder.textSwitcher)
                    } else {
                        holder.textSwitcher.visibility = View.GONE
                    }
                }
            })

        // 隐藏奖励组中的子View
        for (count in holder.leftRewardGroup.children) {
            // Every child of the left group is collected for hiding.
            leftRewardViews.add(count)
        }
        // In the right group all children except the first are collected, so index 0 stays
        // visible.
        for ((index, count) in holder.rightRewardGroup.children.withIndex()) {
            // 跳过第一个子View
            if (index == 0) {
                continue
            }
            leftRewardViews.add(count)
        }
        for (v in skippedViews) {
            leftRewardViews.remove(v)
        }
        for (v in leftRewardViews) {
            v.visibility = View.GONE
        }

        // Only the first four entries are used; a list shorter than four leaves the remaining
        // boxes as they were.
        val boxData = headItem.item.bonus_box

        // Box n (n ≥ 2) also sets the connector before it: locked after an unlocked box gives
        // TYPE_ZHUANHUAN, locked after a locked box TYPE_JIESUAN, claimable or claimed TYPE_LEZHI.
        // E.g. statuses 1,0,-1,-1 give connectors LEZHI, ZHUANHUAN, JIESUAN.
        boxData?.forEachIndexed { index, item ->
            when (index) {
                0 -> {
                    holder.boxText1View.text = item.text
                    // The background is hidden first; only the claimable branch then hands it to
                    // RotateAnimHelper.startRotate.
                    holder.box1BgView.visibility = View.INVISIBLE
                    if (item.status == "-1") {// 不能领取
                        holder.box1View.isClickable = false
                        holder.box1View.isEnabled = false
                        holder.boxText1View.setTextColor(Color.parseColor("#333333"))
                    } else if (item.status == "0") {// 能领取
                        holder.box1View.isClickable = true
                        holder.box1View.isEnabled = true
                        holder.boxText1View.setTextColor(Color.parseColor("#F65348"))
                        // The listener carries this box's model, so a click claims this box's id.
                        holder.box1View.setOnClickListener(BoxOneClickListener(item, this, holder, boxData))
                        // 显示动画
                        RotateAnimHelper.startRotate(holder.box1BgView)
                    } else if (item.status == "1") {
                        // Already-claimed boxes stay enabled but not clickable and show grey text;
                        // a status outside the three known values leaves state from an earlier
                        // bind.
                        holder.box1View.isClickable = false
                        holder.box1View.isEnabled = true
                        holder.boxText1View.setTextColor(Color.parseColor("#999999"))
                    }
                }
                1 -> {
                    holder.boxText2View.text = item.text
                    holder.box2BgView.visibility = View.INVISIBLE
                    if (item.status == "-1") {// 不能领取
                        // boxData[0] always exists here, because index 1 means the list has at
                        // least two entries.
                        if (boxData[0].status != "-1") {
                            holder.loadAView.setType(LoadingProgressView.TYPE_ZHUANHUAN)
                        } else {
                            holder.loadAView.setType(LoadingProgressView.TYPE_JIESUAN)
                        }
                        holder.box2View.isClickable = false
                        holder.box2View.isEnabled = false
                        holder.boxText2View.setTextColor(Color.parseColor("#333333"))
                    } else if (item.status == "0") {// 能领取
                        holder.loadAView.setType(LoadingProgressView.TYPE_LEZHI)
                        holder.box2View.isClickable = true
                        holder.box2View.isEnabled = true
                        holder.boxText2View.setTextColor(Color.parseColor("#F65348"))
                        holder.box2View.setOnClickListener(BoxTwoClickListener(item, this, holder, boxData))
                        // 显示动画
                        RotateAnimHelper.startRotate(holder.box2BgView)
                    } else if (item.status == "1") {
                        holder.loadAView.setType(LoadingProgressView.TYPE_LEZHI)
                        holder.box2View.isClickable = false
                        holder.box2View.isEnabled = true
                        holder.boxText2View.setTextColor(Color.parseColor("#999999"))
                    }
                }
                2 -> {
                    holder.boxText3View.text = item.text
                    holder.box3BgView.visibility = View.INVISIBLE
                    if (item.status == "-1") {// 不能领取
                        if (boxData[1].status != "-1") {
                            holder.loadBView.setType(LoadingProgressView.TYPE_ZHUANHUAN)
                        } else {
                            holder.loadBView.setType(LoadingProgressView.TYPE_JIESUAN)
                        }
                        holder.box3View.isClickable = false
                        holder.box3View.isEnabled = false
                        holder.boxText3View.setTextColor(Color.parseColor("#333333"))
                    } else if (item.status == "0") {// 能领取
                        holder.loadBView.setType(LoadingProgressView.TYPE_LEZHI)
                        holder.box3View.isClickable = true
                        holder.box3View.isEnabled = true
                        holder.boxText3View.setTextColor(Color.parseColor("#F65348"))
                        holder.box3View.setOnClickListener(BoxThreeClickListener(item, this, holder, boxData))
                        // 显示动画
                        RotateAnimHelper.startRotate(holder.box3BgView)
                    } else if (item.status == "1") {
                        holder.loadBView.setType(LoadingProgressView.TYPE_LEZHI)
                        holder.box3View.isClickable = false
                        holder.box3View.isEnabled = true
                        holder.boxText3View.setTextColor(Color.parseColor("#999999"))
                    }
                }
                3 -> {
                    holder.boxText4View.text = item.text
                    holder.box4BgView.visibility = View.INVISIBLE
                    if (item.status == "-1") {// 不能领取
                        if (boxData[2].status != "-1") {
                            holder.loadCView.setType(LoadingProgressView.TYPE_ZHUANHUAN)
                        } else {
                            holder.loadCView.setType(LoadingProgressView.TYPE_JIESUAN)
                        }
                        holder.box4View.isClickable = false
                        holder.box4View.isEnabled = false
                        holder.boxText4View.setTextColor(Color.parseColor("#333333"))
                    } else if (item.status == "0") {// 能领取
                        holder.loadCView.setType(LoadingProgressView.TYPE_LEZHI)
                        holder.box4View.isClickable = true
                        holder.box4View.isEnabled = true
                        holder.boxText4View.setTextColor(Color.parseColor("#F65348"))
                        holder.box4View.setOnClickListener(BoxFourClickListener(item, this, holder, boxData))
                        // 显示动画
                        RotateAnimHelper.startRotate(holder.box4BgView)
                    } else if (item.status == "1") {
                        holder.loadCView.setType(LoadingProgressView.TYPE_LEZHI)
                        holder.box4View.isClickable = false
                        holder.box4View.isEnabled = true
                        holder.boxText4View.setTextColor(Color.parseColor("#999999"))
                    }
                }
            }
        }
    }

    /**
     * messageIndex is not reset, so a restarted rotation continues where the last one stopped.
     * E.g. with three messages and messageIndex at -1, the first run shows message 0, then 1, 2, 0
     * every 3 s.
     */
    private fun showMessages(messages: List<String>, switcher: ViewSwitcher) {
        switcher.visibility = View.VISIBLE
        if (messages.isNotEmpty()) {
            mainHandler.removeCallbacks(switchRunnable)
            switchRunnable = object : Runnable {
                override fun run() {
                    messageIndex += 1
                    val index = messageIndex % messages.size
                    val text = messages[messageIndex % messages.size]
                    // Text goes into the hidden child before showNext, so the switch reveals the
                    // new message; both switcher children need a view with id switcher_text.
                    val textView: TextView = switcher.nextView.findViewById(R.id.switcher_text)
                    // Messages are parsed as HTML, so markup in a message is rendered rather than
                    // shown literally.
                    textView.text = Html.fromHtml(text)
                    switcher.showNext()
                    // Reposts itself indefinitely; the loop stops only through removeCallbacks in
                    // a later showMessages call or stopLoading.
                    mainHandler.postDelayed(this, 3000)
                }
            }
            switcher.visibility = View.VISIBLE
            switchRunnable?.run()
        } else {
            switcher.visibility = View.GONE
        }
    }

    /**
     * Each of the four box listeners only forwards the model it was built with to claimBonus.
     */
    private class BoxOneClickListener(
        private val data: FlowRewardModel,
        private val binder: MobileHeadBinder,
        private val holder: MainMobileHeadViewHolder,
        private val boxData: List<FlowRewardModel>) : View.OnClickListener {

        override fun onClick(view: View) {
           binder.claimBonus(view.context, data)
        }
    }

    private class BoxTwoClickListener(
        private val data: FlowRewardModel,
        private val binder: MobileHeadBinder,
        private val holder: MainMobileHeadViewHolder,
        private val boxData: List<FlowRewardModel>) : View.OnClickListener {
        override fun onClick(v: View) {
            binder.claimBonus(v.context, data)
        }
    }

    private class BoxThreeClickListener(
        private val data: FlowRewardModel,
        private val binder: MobileHeadBinder,
        private val holder: MainMobileHeadViewHolder,
        private val boxData: List<FlowRewardModel>) : View.OnClickListener {
        override fun onClick(v: View) {
            binder.claimBonus(v.context, data)
        }
    }

    private class BoxFourClickListener(
        private val data: FlowRewardModel,
        private val binder: MobileHeadBinder,
        private val holder: MainMobileHeadViewHolder,
        private val boxData: List<FlowRewardModel>) : View.OnClickListener {
        override fun onClick(v: View) {
            binder.claimBonus(v.context, data)
        }
    }

    /**
     * Passes the box id to RewardController.requestAction with action code 3.
     */
    private fun claimBonus(context: Context, data: FlowRewardModel) {
        rewardHelper.requestAction(3, data.id)
    }

    /**
     * Three outcomes: no amount shows a countdown to the next local midnight; elapsed time at or
     * past total shows the claimable amount; otherwise the counter climbs through animateProgress.
     */
    fun updateReward(info: MainAccumulateInfo?) {
        headHolder?.boxView?.reset()
        // Clears any pending progress tick; the message rotation keeps running.
        progressTick?.let { mainHandler.removeCallbacks(it) }
        // True both when info is null and when it has no amount.
        if (info?.amount == null) {
            headHolder?.dataView?.visibility = View.GONE
            headHolder?.countDownView?.visibility = View.VISIBLE
            headHolder?.gainGroup?.visibility = View.VISIBLE
            headHolder?.accumulateGroup?.visibility = View.GONE
            headHolder?.waveView?.start()
            headHolder?.dataIntroView?.setTextColor(Color.WHITE)
            headHolder?.dataIntroView?.text = "领取分红"
            headHolder?.countDownView?.setBackgroundResource(R.drawable.shap_tran_yellow_rounded_rectangle)
            headHolder?.countDownView?.setSymbolTipColor(Color.WHITE)
            headHolder?.countDownView?.setTextColor(Color.WHITE)
            headHolder?.countDownView?.setTextSize(14f)
            headHolder?.countDownView?.setDayTextVisible(View.GONE)
            // 倒计时到次日零点
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.MILLISECOND, 0)
                add(Calendar.DAY_OF_YEAR, 1)
            }
            // Epoch milliseconds divided by 1000, so the view receives seconds.
            headHolder?.countDownView?.setTime(calendar.time.time / 1000)
            headHolder?.countDownView?.bindLifecycle(fragment)
            headHolder?.countDownView?.setOnTimeListener(object : OnTimeListener {
                override fun onFinish() {
                    // When the countdown reaches midnight the ViewModel reloads, which leads to
                    // new data for this header.
                    viewModel.refreshSource()
                }
            })
            return
        }

        headHolder?.dataView?.visibility = View.VISIBLE
        headHolder?.countDownView?.visibility = View.GONE

        // A missing total falls back to 1.
        val totalTime = info.total_time ?: 1
        amount = info.amount ?: 0
        // time is treated as the remaining part of total_time. E.g. total 3600 and time 600 give
        // elapsed 3000; a missing time means nothing has elapsed.
        elapsed = info.time?.let { totalTime - it } ?: 0

        // The listener is attached in both branches, but the layout is clickable only when the
        // reward is ready or once the counter reaches amount.
        headHolder?.dataContentLayout?.setOnClickListener {
            rewardHelper.requestAction(1)
        }

        if (elapsed >= totalTime) {
            headHolder?.gainGroup?.visibility = View.VISIBLE
            headHolder?.accumulateGroup?.visibility = View.GONE
            headHolder?.dataView?.setTextColor(Color.WHITE)
            headHolder?.dataIntroView?.setTextColor(Color.WHITE)
            headHolder?.dataIntroView?.text = "领取分红"

            headHolder?.dataContentLayout?.setClickable(true)
            headHolder?.dataView?.text = amount.toString()
            headHolder?.waveView?.start()
        } else {
            headHolder?.dataContentLayout?.setClickable(false)
            headHolder?.accumulateGroup?.visibility = View.VISIBLE
            headHolder?.gainGroup?.visibility = View.GONE
            headHolder?.dataView?.setTextColor(Color.parseColor("#FF6A6A"))
            headHolder?.dataIntroView?.setTextColor(Color.parseColor("#FF6A6A"))
            headHolder?.dataIntroView?.text = "累计中"
            RotateAnimHelper.startRotate(headHolder?.accumulateBg2View)

            // E.g. amount 120 over 3600 units with 3000 elapsed: ratio ≈ 0.0333, progress = 100,
            // and the counter starts at "100".
            ratio = amount.toFloat() / totalTime
            progress = elapsed * ratio
            headHolder?.dataView?.text = progress.toInt().toString()
            animateProgress()
        }
    }

    /**
     * Runs as a chain: each call either finishes at amount and switches to the claim state, or
     * schedules one tick that adds ratio × second, animates the text and calls this method again.
     */
    private fun animateProgress() {
        if (progress >= amount) {
            headHolder?.dataContentLayout?.setClickable(true)
            headHolder?.dataView?.text = amount.toString()
            headHolder?.waveView?.start()
            headHolder?.gainGroup?.visibility = View.VISIBLE
            headHolder?.accumulateGroup?.visibility = View.GONE
            headHolder?.dataView?.setTextColor(Color.WHITE)
            headHolder?.dataIntroView?.setTextColor(Color.WHITE)
            headHolder?.dataIntroView?.text = "领取分红"
            // Here the claim action is also attached to dataView itself, in addition to the layout
            // listener set in updateReward.
            headHolder?.dataView?.setOnClickListener {
                rewardHelper.requestAction(1)
            }
            return
        }

        // Upper bound is exclusive, so each tick waits 2 to 5 seconds, and the same value scales
        // the increment.
        val second = Random.nextInt(2, 6)

        progressTick = object : Runnable {
            override fun run() {
                // Captured before the increment so the 500 ms animation counts up from the old
                // value.
                val start = progress
                progress += ratio * second
                // The step is truncated to Int for display. With ratio 0.0333 and second 3 the
                // step is 0.1, so the animator runs 0→0 and the shown number only changes once the
                // float progress crosses a whole number.
                ValueAnimator.ofInt(0, (ratio * second).toInt()).apply {
                    addUpdateListener {
                        headHolder?.dataView?.text = (start + (it.animatedValue as Int)).toInt().toString()
                        // Keeps the shown number from passing amount when the last step
                        // overshoots.
                        if (start + (it.animatedValue as Int) >= amount) {
                            headHolder?.dataView?.text = amount.toString()
                        }
                    }
                    duration = 500
                    interpolator = LinearInterpolator()
                    start()
                }
                // Called right after the animator starts, not when it ends, so the next tick is
                // scheduled immediately.
                animateProgress()
            }
        }
        // Delay in milliseconds matches the randomly chosen seconds.
        mainHandler.postDelayed(progressTick!!, second * 1000L)
    }

    private fun startBounceAnimation(view: View) {
        // Moves the view down and back over 3 s and repeats forever. Each bind replaces the
        // previous animator on the view.
        bounceAnimator?.cancel()
        val moveAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f, DisplayUtils.dp2pxFloat(10f), 0f)
        moveAnimator.duration = 3000
        moveAnimator.repeatCount = ObjectAnimator.INFINITE
        moveAnimator.interpolator = LinearInterpolator()
        moveAnimator.start()
        bounceAnimator = moveAnimator
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending post on mainHandler, stopping both the
     * message rotation and the counter ticks; running animators such as the bounce are not
     * cancelled here, and the rotation restarts only on the next traffic load in bindHead.
     */
    fun stopLoading() {
        headHolder?.loadAView?.stopAnimation()
        headHolder?.loadBView?.stopAnimation()
        headHolder?.loadCView?.stopAnimation()
        mainHandler.removeCallbacksAndMessages(null)
    }
}
