/*
 * Runs the head card of a RecyclerView list. The card has a rotating message line, up to five
 * floating operation entries, a row of four bonus boxes joined by progress connectors, and a
 * counter that climbs toward a claimable amount. onCreateViewHolder inflates the card and
 * remembers the newest holder. bindHead fills that holder from the list item. updateProgress is
 * called separately with accumulation data and works only on the remembered holder. One
 * main-thread Handler drives both the message rotation and the counter ticks, so
 * stopLoadingAnimations clears both at once.
 */
package com.tormeren.duobao.ui.main.provider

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
import com.tormeren.duobao.model.FlowOperation
import com.tormeren.duobao.model.FlowRewardModel
import com.tormeren.duobao.model.MainAccumulateInfo
import com.tormeren.duobao.model.TrafficStats2
import com.tormeren.duobao.ui.main.RewardController
import com.tormeren.duobao.ui.main.viewmodel.MobileDataViewModel
import com.tormeren.duobao.ui.main.widget.MainOperateView
import com.tormeren.duobao.ui.main.widget.time.OnTimeListener
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.utils.TrafficUtils
import com.tormeren.duobao.widget.LoadingProgressView
import com.dratetia.libraries.clui.multitype.ItemViewProvider
import com.dratetia.support.clutils.utils.DisplayUtils

import java.util.Calendar

import kotlin.random.Random

/**
 * Keeps per-card state between binds and progress updates. updateProgress and
 * stopLoadingAnimations can only reach the most recently inflated holder, held in headHolder.
 */
class MobileHeadProvider(val fragment: Fragment) : ItemViewProvider<Any, RecyclerView.ViewHolder>() {
    /**
     * Replaced on every inflate and read with safe calls, so updateProgress does nothing visible
     * until a holder exists.
     */
    private var headHolder: MainMobileHeadViewHolder? = null
    /**
     * The one active message-rotation task. startSwitcher removes it from the handler before it
     * builds a new one, so rotations do not pile up.
     */
    private var switchRunnable: Runnable? = null
    /**
     * Target value of the counter; the counter stops and becomes claimable once displayedAmount
     * reaches it.
     */
    private var amount = 0
    /**
     * Kept as a float because it grows by progressRatio per second, which is usually fractional;
     * the text shows only its integer part.
     */
    private var displayedAmount = 0f
    /**
     * Amount gained per second of accumulation time, amount divided by total_time.
     */
    private var progressRatio = 0f
    /**
     * Seconds of the accumulation period already passed, taken as total_time minus the remaining
     * time.
     */
    private var elapsed = 0

    /**
     * Created on first use, so the fragment must be attached by then; requireActivity fails
     * otherwise.
     */
    private val rewardHelper: RewardController by lazy {
        RewardController(fragment.requireActivity())
    }

    /**
     * Scoped to the fragment; here it is only used to refresh the data when the midnight countdown
     * finishes.
     */
    private val viewModel: MobileDataViewModel by lazy {
        ViewModelProviders.of(fragment).get(MobileDataViewModel::class.java)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        return inflateHeadView(inflater, parent)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: Any) {
        // The item must be a ProviderItem and the holder one made by inflateHeadView, or the casts
        // throw.
        bindHead(viewHolder as MainMobileHeadViewHolder, item as ProviderItem)
    }

    protected fun inflateHeadView(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): MainMobileHeadViewHolder {
        val inflate = inflater.inflate(
            R.layout.item_mobile_head,
            parent, false
        )
        // Every new holder replaces the stored one, so later progress updates go to the newest
        // card.
        headHolder =
            MainMobileHeadViewHolder(
                inflate
            )
        return headHolder as MainMobileHeadViewHolder
    }

    /**
     * Main-looper handler shared by the message rotation and the progress ticks;
     * stopLoadingAnimations clears it as a whole.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Slot list in 1-based order; after a bind it holds only the slots that ended up hidden.
     */
    private val leftRewardViews = ArrayList<View>()
    /**
     * Slots taken by an operation during the current bind, removed from leftRewardViews so they
     * stay visible.
     */
    private val activeOperateViews = ArrayList<View>()
    /**
     * Floating animators of the operation entries, cancelled on the next bind that has data.
     */
    private val entryAnimators = ArrayList<ObjectAnimator>()
    /**
     * At most one float animation runs on the box view; startCarAnimation cancels the old one
     * first.
     */
    private var boxAnimator: ObjectAnimator? = null
    /**
     * Latest scheduled counter tick, kept so updateProgress can cancel it.
     */
    private var progressTick: Runnable? = null

    protected fun bindHead(
        holder: MainMobileHeadViewHolder,
        item: ProviderItem
    ) {
        // Outside the review channel the box stays hidden until the head has data; updateProgress
        // shows it. A later rebind (the video rows arriving) leaves it as it is.
        if (!ReviewUtils.isAppReviewChannel(holder.itemView.context) && item.item == null) {
            holder.boxView.hide()
        }
        // Runs before the data check, so the box floats even while the item is still empty.
        startCarAnimation(holder.boxView)
        leftRewardViews.clear()
        activeOperateViews.clear()
        // An item without data stops here, after the slot lists have been emptied.
        val data = item.item ?: return
        // Cancelled first so that rebinding does not stack several float animations on the same
        // entry views.
        entryAnimators.forEach { it.cancel() }
        entryAnimators.clear()
        // The holder's context is cast to Activity, so the card must be inflated with an activity
        // context.
        TrafficUtils.loadTrafficAsync(
            holder.itemView.context as Activity,
            object : TrafficUtils.TrafficCallback {
                override fun onTrafficLoaded(traffic: TrafficStats2) {
                    // Inserted at position 0 so the traffic line is shown first. Each completed
                    // load replaces the earlier traffic entry in the list. Any exception is dropped so
                    // the switcher below still starts.
                    try {
                        data.message?.removeAll { it.startsWith("累计上网使用了") }
                        // Type 1 adds the today mobile and wifi values, any other type adds the
                        // low values. For example, 12.5 and 30 give "…42.5mb…".
                        if (traffic.type == 1) {
                            data.message?.add(
                                0,
                                "累计上网使用了${traffic.todayMobile.value.toFloat() + traffic.todayWifi.value.toFloat()}mb流量"
                            )
                        } else {
                            data.message?.add(
                                0,
                                "累计上网使用了${traffic.lowMobile.value.toFloat() + traffic.lowWifi.value.toFloat()}mb流量"
                            )
                        }
                    } catch (_: Exception) {

                    }
                    // The switcher starts only after the traffic line is in place; a null message
                    // list hides it instead.
                    data.message?.let {
                        startSwitcher(it, holder.textSwitcher)
                    } ?: run {
                        holder.textSwitcher.visibility = View.GONE
                    }
                }
            })
        // Builds the slot numbering: all left-group children come first, then the right-group
        // children except the first. For example, 3 left and 3 right children give slots 1–3 on
        // the left and 4–5 for the right group's second and third children.
        holder.leftCountGroup.children.forEach {
            leftRewardViews.add(it)
        }
        holder.rightCountGroup.children.forEachIndexed { index, child ->
            if (index != 0) {
                leftRewardViews.add(child)
            }
        }
        // Holds the first operation of type "5". It is set before the slot lookup in the same
        // loop, so entries before it receive null, while that entry and all later ones receive it.
        var flowOperation: FlowOperation? = null
        data.flow_operation?.let {
            it.forEachIndexed { index, operation ->
                if (operation.type == "5" && null == flowOperation) {
                    flowOperation = operation
                }
                // Only the first five operations are placed, and any with a null index is skipped.
                if (index < 5) {
                    operation.index?.let { position ->
                        val entryNuance =
                            leftRewardViews[position.toInt() - 1] as MainOperateView
                        entryNuance.setActivityFlow(flowOperation)
                        activeOperateViews.add(entryNuance)
                        entryNuance.visibility = View.VISIBLE
                        entryNuance.bind(operation, rewardHelper)
                        // 每个入口的浮动周期略有不同
                        val carAnimator = ObjectAnimator.ofFloat(entryNuance, "translationY", 0f, DisplayUtils.dp2pxFloat(10f), 0f)
                        // Periods differ by entry: index 0 takes 3000 ms and index 4 takes 2600
                        // ms.
                        carAnimator.duration = 3000L - index * 100
                        carAnimator.repeatCount = ValueAnimator.INFINITE
                        carAnimator.interpolator = LinearInterpolator()
                        carAnimator.start()
                        entryAnimators.add(carAnimator)
                    }
                }
            }
        }
        // Whatever remains in leftRewardViews after this removal had no operation and is hidden.
        activeOperateViews.forEach {
            leftRewardViews.remove(it)
        }
        leftRewardViews.forEach {
            it.visibility = View.GONE
        }
        // Each of the first four entries fills one box by position, and further entries are
        // ignored. A status other than "-1", "0" or "1" leaves that box as an earlier bind set it.
        data.bonus_box?.let { it ->
            it.forEachIndexed { index, flow ->
                when (index) {
                    0 -> {
                        holder.boxText1.text = flow.text
                        // Hidden for every status; only status "0" then calls startRotation on it.
                        holder.boxBg1View.visibility = View.INVISIBLE
                        // "-1" disables the box, "0" makes it claimable with a red label, and "1"
                        // keeps it enabled but not clickable with a grey label.
                        if (flow.status == "-1") {
                            holder.box1View.isClickable = false
                            holder.box1View.isEnabled = false
                            holder.boxText1.setTextColor(Color.parseColor("#333333"))
                        } else if (flow.status == "0") {
                            holder.box1View.isClickable = true
                            holder.box1View.isEnabled = true
                            holder.boxText1.setTextColor(Color.parseColor("#F65348"))
                            // A listener is only attached for status "0". For the other statuses
                            // clickable is false, so a listener left from an earlier bind does not
                            // fire on touch.
                            holder.box1View.setOnClickListener(
                                BoxOneClickListener(
                                    flow,
                                    this,
                                    holder,
                                    it
                                )
                            )
                            startRotation(holder.boxBg1View)
                        } else if (flow.status == "1") {
                            holder.box1View.isClickable = false
                            holder.box1View.isEnabled = true
                            holder.boxText1.setTextColor(Color.parseColor("#999999"))
                        }
                    }
                    1 -> {
                        holder.boxText2.text = flow.text
                        holder.boxBg2View.visibility = View.INVISIBLE
                        if (flow.status == "-1") {
                            // The connector before this box depends on two boxes. If both this box
                            // and the previous one are "-1", it uses one type; if only this box is
                            // "-1", it uses another; if this box is "0" or "1", it uses
                            // TYPE_LEZHI.
                            if (it[0].status == "-1") {
                                holder.loadA.setType(LoadingProgressView.TYPE_JIESUAN)
                            } else {
                                holder.loadA.setType(LoadingProgressView.TYPE_ZHUANHUAN)
                            }
                            holder.box2View.isClickable = false
                            holder.box2View.isEnabled = false
                            holder.boxText2.setTextColor(Color.parseColor("#333333"))
                        } else if (flow.status == "0") {
                            holder.loadA.setType(LoadingProgressView.TYPE_LEZHI)
                            holder.box2View.isClickable = true
                            holder.box2View.isEnabled = true
                            holder.boxText2.setTextColor(Color.parseColor("#F65348"))
                            holder.box2View.setOnClickListener(
                                BoxTwoClickListener(
                                    flow,
                                    this,
                                    holder,
                                    it
                                )
                            )
                            startRotation(holder.boxBg2View)
                        } else if (flow.status == "1") {
                            holder.loadA.setType(LoadingProgressView.TYPE_LEZHI)
                            holder.box2View.isClickable = false
                            holder.box2View.isEnabled = true
                            holder.boxText2.setTextColor(Color.parseColor("#999999"))
                        }
                    }
                    2 -> {
                        holder.boxText3.text = flow.text
                        holder.boxBg3View.visibility = View.INVISIBLE
                        if (flow.status == "-1") {
                            if (it[1].status == "-1") {
                                holder.loadB.setType(LoadingProgressView.TYPE_JIESUAN)
                            } else {
                                holder.loadB.setType(LoadingProgressView.TYPE_ZHUANHUAN)
                            }
                            holder.box3View.isClickable = false
                            holder.box3View.isEnabled = false
                            holder.boxText3.setTextColor(Color.parseColor("#333333"))
                        } else if (flow.status == "0") {
                            holder.loadB.setType(LoadingProgressView.TYPE_LEZHI)
                            holder.box3View.isClickable = true
                            holder.box3View.isEnabled = true
                            holder.boxText3.setTextColor(Color.parseColor("#F65348"))
                            holder.box3View.setOnClickListener(
                                BoxThreeClickListener(
                                    flow,
                                    this,
                                    holder,
                                    it
                                )
                            )
                            startRotation(holder.boxBg3View)
                        } else if (flow.status == "1") {
                            holder.loadB.setType(LoadingProgressView.TYPE_LEZHI)
                            holder.box3View.isClickable = false
                            holder.box3View.isEnabled = true
                            holder.boxText3.setTextColor(Color.parseColor("#999999"))
                        }
                    }
                    3 -> {
                        holder.boxText4.text = flow.text
                        holder.boxBg4View.visibility = View.INVISIBLE
                        if (flow.status == "-1") {
                            if (it[2].status == "-1") {
                                holder.loadC.setType(LoadingProgressView.TYPE_JIESUAN)
                            } else {
                                holder.loadC.setType(LoadingProgressView.TYPE_ZHUANHUAN)
                            }
                            holder.box4View.isClickable = false
                            holder.box4View.isEnabled = false
                            holder.boxText4.setTextColor(Color.parseColor("#333333"))
                        } else if (flow.status == "0") {
                            holder.loadC.setType(LoadingProgressView.TYPE_LEZHI)
                            holder.box4View.isClickable = true
                            holder.box4View.isEnabled = true
                            holder.boxText4.setTextColor(Color.parseColor("#F65348"))
                            holder.box4View.setOnClickListener(
                                BoxFourClickListener(
                                    flow,
                                    this,
                                    holder,
                                    it
                                )
                            )
                            startRotation(holder.boxBg4View)
                        } else if (flow.status == "1") {
                            holder.loadC.setType(LoadingProgressView.TYPE_LEZHI)
                            holder.box4View.isClickable = false
                            holder.box4View.isEnabled = true
                            holder.boxText4.setTextColor(Color.parseColor("#999999"))
                        }
                    }
                }
            }
        }
    }

    /**
     * Not reset between calls, so a new message list carries on from the last position instead of
     * restarting.
     */
    private var flowIndex = -1
    private fun startSwitcher(list: List<String>, switcher: ViewSwitcher) {
        switcher.visibility = View.VISIBLE
        // With an empty list the else branch only hides the switcher.
        if (list.isNotEmpty()) {
            handler.removeCallbacks(this.switchRunnable)
            switchRunnable = object : Runnable {
                override fun run() {
                    flowIndex++
                    val position = flowIndex % list.size
                    // The modulo uses the list's size at each tick. The list is the same object
                    // the traffic callback edits, so additions show up on the next tick. For
                    // example, with 3 messages and flowIndex starting at -1, the ticks show 0, 1,
                    // 2, 0, and so on.
                    val broadcastRecord = list[(flowIndex % list.size)]
                    // Text goes into the hidden view before showNext, so the new message appears
                    // already filled in.
                    switcher.nextView.findViewById<TextView>(R.id.switcher_text)
                        .text = Html.fromHtml(broadcastRecord)
                    switcher.showNext()
                    // Re-posts itself every 3 seconds until the handler's callbacks are removed.
                    handler.postDelayed(this, 3000)
                }
            }
            switcher.visibility = View.VISIBLE
            // The first message shows at once instead of after 3 seconds.
            this.switchRunnable?.run()
        } else {
            switcher.visibility = View.GONE
        }
    }

    /**
     * The four box listeners all forward their box to claimBoxReward; they differ only in which
     * box view they are attached to.
     */
    private class BoxOneClickListener(
        val box: FlowRewardModel,
        private val provider: MobileHeadProvider,
        private val holder: MainMobileHeadViewHolder,
        private val list: List<FlowRewardModel>
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            provider.claimBoxReward(v.context, box)
        }

    }

    private class BoxTwoClickListener(
        val box: FlowRewardModel,
        private val provider: MobileHeadProvider,
        private val holder: MainMobileHeadViewHolder,
        private val list: List<FlowRewardModel>
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            provider.claimBoxReward(v.context, box)
        }
    }

    private class BoxThreeClickListener(
        val box: FlowRewardModel,
        private val provider: MobileHeadProvider,
        private val holder: MainMobileHeadViewHolder,
        private val list: List<FlowRewardModel>
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            provider.claimBoxReward(v.context, box)
        }
    }

    private class BoxFourClickListener(
        val box: FlowRewardModel,
        private val provider: MobileHeadProvider,
        private val holder: MainMobileHeadViewHolder,
        private val list: List<FlowRewardModel>
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            provider.claimBoxReward(v.context, box)
        }
    }

    private fun claimBoxReward(context: Context, flow: FlowRewardModel) {
        // Action 3 with the box id claims a bonus box, while action 1 claims the accumulated
        // amount.
        rewardHelper.requestAction(3, flow.id)
    }

    fun updateProgress(data: MainAccumulateInfo?) {
        headHolder?.dataIntroView?.visibility = View.VISIBLE
        headHolder?.dataTextView?.visibility = View.VISIBLE
        headHolder?.boxView?.show()
        // Cancels pending progress ticks before new ones start.
        progressTick?.let { handler.removeCallbacks(it) }
        // Without an amount, the card shows a countdown to the next local midnight in place of the
        // counter.
        if (data?.amount == null) {
            this.headHolder?.dataTextView?.visibility = View.GONE
            this.headHolder?.countDownView?.visibility = View.VISIBLE
            this.headHolder?.gainGroup?.visibility = View.VISIBLE
            this.headHolder?.accumulateGroup?.visibility = View.GONE
            this.headHolder?.waveView?.start()
            this.headHolder?.dataIntroView?.setTextColor(Color.WHITE)
            this.headHolder?.dataIntroView?.text = "领取分红"
            this.headHolder?.countDownView?.setBackgroundResource(R.drawable.shap_tran_yellow_rounded_rectangle)
            this.headHolder?.countDownView?.setSymbolTipColor(Color.WHITE)
            this.headHolder?.countDownView?.setTextColor(Color.WHITE)
            this.headHolder?.countDownView?.setTextSize(14f)
            this.headHolder?.countDownView?.setDayTextVisible(View.GONE)
            // 倒计时到次日零点
            val calendar: Calendar = Calendar.getInstance()
            // Clearing hour, minute, second and millisecond gives today's 00:00, and adding one
            // day gives the next midnight. For example, at 15:20 the target is 00:00 tomorrow.
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.MILLISECOND] = 0
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            // setTime receives seconds since the epoch, not milliseconds.
            this.headHolder?.countDownView?.setTime(calendar.time.time / 1000)
            this.headHolder?.countDownView?.bindLifecycle(fragment)
            this.headHolder?.countDownView?.setOnTimeListener(object : OnTimeListener {
                override fun onFinish() {
                    // When midnight arrives, the data is reloaded so the card can move to its next
                    // state.
                    viewModel.refreshSource()
                }
            })
        } else {
            this.headHolder?.dataTextView?.visibility = View.VISIBLE
            this.headHolder?.countDownView?.visibility = View.GONE
            this.amount = data.amount ?: 0
            // A null total_time becomes 1, so the division below never uses a missing value.
            val totalTime = data.total_time ?: 1
            // time is the remaining part of the period, and a null remaining time counts as
            // nothing elapsed.
            this.elapsed = data.time?.let { totalTime - it } ?: 0
            // The listener is set before isClickable below. setOnClickListener makes the view
            // clickable, so the later line decides whether taps work.
            this.headHolder?.dataContent?.setOnClickListener {
                rewardHelper.requestAction(1)
            }
            // Period already over: show the full amount at once as claimable.
            if (elapsed >= totalTime) {
                this.headHolder?.dataContent?.isClickable = true
                this.headHolder?.dataTextView?.text = this.amount.toString()
                this.headHolder?.waveView?.start()
                this.headHolder?.gainGroup?.visibility = View.VISIBLE
                this.headHolder?.accumulateGroup?.visibility = View.GONE
                this.headHolder?.dataTextView?.setTextColor(Color.WHITE)
                this.headHolder?.dataIntroView?.setTextColor(Color.WHITE)
                headHolder?.dataIntroView?.text = "领取分红"
            } else {
                this.headHolder?.dataContent?.isClickable = false
                startRotation(headHolder?.accumulateBgView)
                this.headHolder?.gainGroup?.visibility = View.GONE
                this.headHolder?.accumulateGroup?.visibility = View.VISIBLE
                this.headHolder?.dataTextView?.setTextColor(Color.parseColor("#FF6A6A"))
                this.headHolder?.dataIntroView?.setTextColor(Color.parseColor("#FF6A6A"))
                headHolder?.dataIntroView?.text = "累计中"
                // For example, amount 600, total_time 3600 and time 1800 give elapsed 1800, a
                // ratio of about 0.167 per second, and 300 shown at the start.
                this.progressRatio = this.amount.toFloat() / totalTime
                this.displayedAmount = progressRatio * elapsed
                this.headHolder?.dataTextView?.text = this.displayedAmount.toInt().toString()
                animateProgress()
            }
        }
    }

    private fun animateProgress() {
        // Ends the tick chain: shows the full amount and makes both the container and the number
        // claim with action 1.
        if (displayedAmount >= amount) {
            headHolder?.dataContent?.isClickable = true
            headHolder?.dataTextView?.text = amount.toString()
            this.headHolder?.waveView?.start()
            this.headHolder?.gainGroup?.visibility = View.VISIBLE
            this.headHolder?.accumulateGroup?.visibility = View.GONE
            this.headHolder?.dataTextView?.setTextColor(Color.WHITE)
            this.headHolder?.dataIntroView?.setTextColor(Color.WHITE)
            headHolder?.dataIntroView?.text = "领取分红"
            headHolder?.dataTextView?.setOnClickListener {
                rewardHelper.requestAction(1)
            }
            return
        }
        // Waits 2 to 5 seconds between ticks; the upper bound 6 is excluded.
        val seconds = Random.nextInt(2, 6)
        val tick = Runnable {
            val startValue = displayedAmount
            // Advances by the ratio times the wait, so over time the counter tracks real elapsed
            // seconds.
            val endValue = startValue + progressRatio * seconds
            displayedAmount = endValue
            // 使用 ValueAnimator 实现平滑动画
            val animator = ValueAnimator.ofInt(0, (progressRatio * seconds).toInt()).apply {
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Int
                    headHolder?.dataTextView?.text = (startValue + value).toInt().toString()
                    // Keeps the shown number from going above the target during the last step.
                    if (startValue + value >= amount) {
                        headHolder?.dataTextView?.text = amount.toString()
                    }
                }
                duration = 500 // 动画持续时间
                interpolator = LinearInterpolator() // 匀速动画
            }
            animator.start()
            // Called inside the tick, so it either schedules the next tick or switches to the
            // final claimable state right away.
            animateProgress()
        }
        // Updated on every tick, so updateProgress always cancels the one still pending.
        progressTick = tick
        handler.postDelayed(tick, seconds * 1000L)
    }

    private fun startCarAnimation(bgView: View) {
        // Cancelled first, so rebinding replaces the float instead of adding a second one on the
        // box.
        boxAnimator?.cancel()
        val carAnimator = ObjectAnimator.ofFloat(bgView, "translationY", 0f, DisplayUtils.dp2pxFloat(10f), 0f)
        carAnimator.duration = 3000
        carAnimator.repeatCount = ValueAnimator.INFINITE
        carAnimator.interpolator = LinearInterpolator()
        carAnimator.start()
        boxAnimator = carAnimator
    }

    fun stopLoadingAnimations() {
        headHolder?.loadA?.stopAnimation()
        headHolder?.loadB?.stopAnimation()
        headHolder?.loadC?.stopAnimation()
        // Clears every pending task on the handler, which stops both the message rotation and the
        // counter ticks; the float animators keep running.
        handler.removeCallbacksAndMessages(null)
    }
}
