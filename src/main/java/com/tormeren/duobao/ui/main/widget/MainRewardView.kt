/*
 * Displays a bonus that either counts down to the next local midnight or grows toward a coin
 * amount and then becomes claimable. setBonusView clears pending handler work and picks the mode.
 * When there is no amount, it hides the whole view while configuring the countdown. In the growing
 * mode, updateProgress reschedules itself every 1 or 2 seconds on the main-thread handler, adds
 * rate per elapsed second and animates the shown number. Callback.onClaim fires on taps once the
 * bonus is full, and Callback.onTimeUp fires when the countdown ends.
 */
package com.tormeren.duobao.ui.main.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.tormeren.duobao.R
import com.tormeren.duobao.model.MainAccumulateInfo
import com.tormeren.duobao.ui.main.widget.time.CountDownViewNoDay
import com.tormeren.duobao.ui.main.widget.time.OnTimeListener
import com.tormeren.duobao.widget.WaveView
import java.util.Calendar
import kotlin.random.Random

class MainRewardView(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {

    private var amount: Int = 0
    /**
     * Seconds already accumulated in the current cycle, derived as total_time minus the remaining
     * info.time.
     */
    private var elapsedTime = 0
    private var currentValue: Float= 0.0f
    private var rate: Float = 0.0f

    private var callBack: Callback? = null

    private val handler = Handler(Looper.getMainLooper())

    private var rotationAnimator: ObjectAnimator? = null

    interface Callback {
        fun onClaim()
        fun onTimeUp()
    }

    private val itemView: View = LayoutInflater.from(context).inflate(
        R.layout.item_main_suspend_reward, this, true
    )

    private val dataView: TextView = itemView.findViewById(R.id.data_view)
    private val countDownView: CountDownViewNoDay = itemView.findViewById(R.id.cd_view)

    private val dataIntroView: TextView = itemView.findViewById(R.id.data_intro_view)
    private val waveView: WaveView = itemView.findViewById(R.id.wave_view)
    private val bgImage: ImageView = itemView.findViewById(R.id.iv_main_accumulate_bg_2)
    private val dataContent: LinearLayout = itemView.findViewById(R.id.data_content)
    private val gainGroup: Group = itemView.findViewById(R.id.group_gain)
    private val accumulateGroup: Group = itemView.findViewById(R.id.group_accumulate)

    fun setCallBack(callBack: Callback?) {
        this.callBack = callBack
    }

    fun setBonusView(info: MainAccumulateInfo?) {
        // Removing pending callbacks first stops an earlier updateProgress loop from continuing to
        // change the texts after rebinding.
        handler.removeCallbacksAndMessages(null)
        if (info == null || info.amount == null) { // 倒计时
            visibility = View.GONE
            dataView.visibility = View.GONE
            countDownView.visibility = View.VISIBLE
            gainGroup.visibility = View.VISIBLE
            accumulateGroup.visibility = View.GONE
            waveView.start()
            // 更新UI
            dataIntroView.setTextColor(-0x1)
            dataIntroView.text = "领取分红"
            countDownView.setBackgroundResource(R.drawable.shap_tran_yellow_rounded_rectangle)
            countDownView.setSymbolTipColor(-0x1)
            countDownView.setTextColor(-0x1)
            countDownView.setTextSize(14f)
            countDownView.setDayTextVisible(View.GONE)
            // Today at 00:00:00.000 plus one day gives the next midnight in the default time zone,
            // and setTime receives it in epoch seconds.
            val timeCalendar = Calendar.getInstance()
            timeCalendar[Calendar.HOUR_OF_DAY] = 0
            timeCalendar[Calendar.SECOND] = 0
            timeCalendar[Calendar.MINUTE] = 0
            timeCalendar[Calendar.MILLISECOND] = 0
            timeCalendar.add(Calendar.DAY_OF_YEAR, 1) // 要倒计时到明天00:00:00
            countDownView.setTime(timeCalendar.time.time / 1000)
            countDownView.setOnTimeListener(object : OnTimeListener{
                override fun onFinish() {
                    callBack?.onTimeUp()
                }
            })
            return
        }
        visibility = View.VISIBLE
        dataView.visibility = View.VISIBLE
        countDownView.visibility = View.GONE
        // A null total_time counts as 1 second.
        val totalTime = info.total_time ?: 1
        amount = info.amount ?: 0
        // Example: total_time 3600 and time 600 give elapsedTime 3000; a null time gives 0, so
        // growth starts from empty.
        elapsedTime = info.time?.let { totalTime - it } ?: 0
        dataContent.setOnClickListener {
            callBack?.onClaim()
        }
        if (elapsedTime >= totalTime) { // 金币已累充满, 停止增长
            dataContent.isClickable = true
            dataView.text = amount.toString()
            waveView.start()
            gainGroup.visibility = View.VISIBLE
            accumulateGroup.visibility = View.GONE
            dataView.setTextColor(-0x1)
            dataIntroView.setTextColor(-0x1)
            dataIntroView.text = "领取分红"
        } else {
            dataContent.isClickable = false
            startRotation(bgImage)
            gainGroup.visibility = View.GONE
            accumulateGroup.visibility = View.VISIBLE
            dataView.setTextColor(Color.parseColor("#FF6A6A"))
            dataIntroView.setTextColor(Color.parseColor("#FF6A6A"))
            dataIntroView.text = "累计中"
            // Example: amount 600 and totalTime 3600 give a rate of about 0.1667 coins per second;
            // with elapsedTime 3000, currentValue is 500 and the text shows 500.
            rate = amount.toFloat() / totalTime // 每秒增长的金币数
            currentValue = rate * elapsedTime // 累计到当前时间的金币数
            dataView.text = currentValue.toInt().toString()
            updateProgress()
        }
    }

    private fun updateProgress() {


        if (currentValue >= amount) {
            // 金币累计完毕
            dataContent.isClickable = true
            dataView.text = amount.toString()
            waveView.start()
            gainGroup.visibility = View.VISIBLE
            accumulateGroup.visibility = View.GONE
            dataView.setTextColor(-0x1)
            dataIntroView.setTextColor(-0x1)
            dataIntroView.text = "领取分红"
            // Reaching the amount here adds a tap listener on dataView, alongside the dataContent
            // listener set in setBonusView.
            dataView.setOnClickListener {
                callBack?.onClaim()
            }
            return
        }

        // nextInt(1, 3) yields 1 or 2, so each step waits that many seconds and adds rate times
        // it. With rate 0.5 and delay 1, the step adds 0.5. The animator then runs from 0 to 0
        // because the whole-coin part is truncated, so the text stays at prevValue truncated until
        // later steps.
        val delaySeconds = Random.nextInt(1, 3)
        handler.postDelayed({
            val prevValue = currentValue

            currentValue += (rate*delaySeconds )

            // Counts up the whole-coin part of this step from prevValue over 500 ms. The step that
            // fills the bonus shows amount.
            val animator = ValueAnimator.ofInt(0, (rate*delaySeconds).toInt())
            animator.addUpdateListener {
                dataView.text = (prevValue + it.animatedValue as Int).toInt().toString()
                if (currentValue >= amount) {
                    dataView.text = amount.toString()
                }
            }
            animator.duration = 500
            animator.interpolator = LinearInterpolator()
            animator.start()
            // Called after the animator starts, this schedules the next step; the loop ends only
            // when currentValue reaches amount or setBonusView clears the handler.
            updateProgress()

        }, (delaySeconds * 1000).toLong())

    }

    private fun startRotation(view: View?) {
        view ?: return
        view.visibility = View.VISIBLE
        // Cancelling the previous animator before replacing it keeps one repeating 1.5-second
        // rotation on the background per view instance.
        rotationAnimator?.cancel()
        val animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f)
        rotationAnimator = animator
        animator.duration = 1500
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

}
