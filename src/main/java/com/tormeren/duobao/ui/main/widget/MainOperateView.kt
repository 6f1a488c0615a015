/*
 * Shows one floating operation entry: an icon, optional text and an optional amount. Its
 * visibility and click action are chosen from the FlowOperation type code on each bind.
 * setActivityFlow stores a second FlowOperation that only the coin type's click reads.
 */
package com.tormeren.duobao.ui.main.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.branonex.user.storage.UserPrefs
import com.tormeren.duobao.R
import com.tormeren.duobao.app.AppStatusPrefs
import com.tormeren.duobao.model.FlowOperation
import com.tormeren.duobao.ui.CommonBrowserActivity
import com.tormeren.duobao.ui.login.LoginActivity
import com.tormeren.duobao.ui.main.RewardController
import com.tormeren.duobao.utils.ReviewUtils
import com.facebook.drawee.view.SimpleDraweeView
import kotlin.random.Random

class MainOperateView(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {

    private val mainView: View = LayoutInflater.from(context).inflate(
        R.layout.widget_main_operate, this, true
    )

    private val operateIcon: SimpleDraweeView = mainView.findViewById(R.id.operate_view)
    private val operateText: TextView = mainView.findViewById(R.id.operate_text)
    private val amountText: TextView = mainView.findViewById(R.id.amount_text)
    /**
     * Read only inside the COIN_ACTIVITY click handler, where its time and url decide whether the
     * flow page opens instead of a reward request.
     */
    private var activityFlow: FlowOperation? = null

    /**
     * Type codes are compared against model.type as strings; any other value leaves the view's
     * earlier click listener and visibility in place.
     */
    companion object {
        const val FLOW_ACTIVITY = "5"
        const val COIN_ACTIVITY = "3"
        const val LOGIN = "1"
        const val REVIEW = "4"
        const val NORMAL_DIALOG = "2"
    }

    fun setActivityFlow(flow: FlowOperation?) {
        activityFlow = flow
    }

    fun bind(model: FlowOperation, helper: RewardController) {
        // Null or blank text hides the label instead of showing it empty, and the same rule
        // applies to amount below.
        if (model.text.isNullOrBlank().not()) {
            operateText.visibility = View.VISIBLE
            operateText.text = model.text
        } else {
            operateText.visibility = View.GONE
        }
        operateIcon.setImageURI(model.icon)
        if (model.amount.isNullOrBlank().not()) {
            amountText.visibility = View.VISIBLE
            amountText.text = model.amount
        } else {
            amountText.visibility = View.GONE
        }
        when (model.type) {
            LOGIN -> {
                setOnClickListener {
                    if (!UserPrefs.isLoggedIn(context)) {
                        LoginActivity.start(context)
                    }
                }
            }
            REVIEW -> {
                // In the review channel the whole view is hidden and no listener is set.
                if (ReviewUtils.isAppReviewChannel(context)) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        if (!UserPrefs.isLoggedIn(context)) {
                            LoginActivity.start(context)
                        } else {
                            // The shared EventPostRunnable posts TabSelectEvent(1) one second
                            // after this click, while the browser page is started right away.
                            Handler(Looper.getMainLooper()).postDelayed(
                                EventPostRunnable,
                                1000
                            )
                            CommonBrowserActivity.startWithUrl(it.context, model.url)
                        }
                    }
                }
            }
            NORMAL_DIALOG -> {
                setOnClickListener {
                    CommonBrowserActivity.startWithUrl(it.context, model.url)
                }
            }
            COIN_ACTIVITY -> {
                setOnClickListener {
                    // random is 1..99 because the upper bound is exclusive, and rate is model.rate
                    // as an Int, or -1 when it is null or blank. With rate 30, the flow branch is
                    // taken for draws 1..30; rate 0 or -1 never takes it.
                    val random = Random.nextInt(1, 100)
                    val rate = model.rate?.let { r -> if (r.isNotBlank()) r.toInt() else -1 } ?: -1
                    if (rate >= random) {//流量
                        // The flow page opens only when activityFlow and its time are set and the
                        // stored state counts as expired; otherwise this falls back to the same
                        // reward request as the coin path.
                        if (activityFlow?.time?.let { t -> AppStatusPrefs.isFlowActivityExpired(it.context, t.toLong()) } == true) {
                            // Recorded before the page opens, matching the FLOW_ACTIVITY click
                            // below.
                            AppStatusPrefs.recordFlowActivityShown(it.context)
                            CommonBrowserActivity.startWithUrl(it.context, activityFlow?.url)
                        } else {
                            helper.requestAction(9, model.id)
                        }
                    } else {//金币
                        helper.requestAction(9, model.id)
                    }

                }
            }
            FLOW_ACTIVITY -> {//如果是浮窗，需要控制浮窗展示逻辑
                val time = model.time
                // With a null or blank time the visibility is left as it was; otherwise time is
                // parsed as a Long and the view shows only while expired.
                if (!time.isNullOrBlank()) {
                    if (AppStatusPrefs.isFlowActivityExpired(context, time.toLong())) {
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }
                this@MainOperateView.setOnClickListener {
                    AppStatusPrefs.recordFlowActivityShown(context)
                    CommonBrowserActivity.startWithUrl(it.context, model.url)

                }

            }
        }

    }

}
