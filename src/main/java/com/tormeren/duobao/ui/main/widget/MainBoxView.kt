/*
 * Shows a claimable-box button driven by the activity's GainCoinsViewModel. bindData triggers a
 * box-info load and observes the result, and each result picks either a box that can be opened now
 * or the one with the shortest countdown. A ready box shows the text label and a click handler
 * that requires login and then plays a reward video; on a rewarded close it logs an event and asks
 * RewardController to grant the box. A waiting box shows a ticking countdown with clicks disabled,
 * and when the countdown ends a new box-info load re-runs the same observer. The view starts
 * hidden and only the observer makes it visible; every lazy helper casts the context to
 * FragmentActivity.
 */
package com.tormeren.duobao.ui.main.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.branonex.user.storage.UserPrefs
import com.tormeren.duobao.R
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.model.main.MainBoxModel
import com.tormeren.duobao.ui.RewardVideoPresenter
import com.tormeren.duobao.ui.login.LoginActivity
import com.tormeren.duobao.ui.main.RewardController
import com.tormeren.duobao.ui.main.widget.time.CountDownViewNoDay
import com.tormeren.duobao.ui.main.widget.time.OnTimeListener
import com.tormeren.duobao.viewmodel.GainCoinsViewModel
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.ad.business.AdBusiness.RewardListener
import com.dratetia.support.clutils.utils.DisplayUtils
import kotlin.LazyThreadSafetyMode

class MainBoxView : FrameLayout {
    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        mainView = LayoutInflater.from(context).inflate(R.layout.widget_main_operate_box, this, true)
        operateView = mainView.findViewById(R.id.operate_view)
        operateText = mainView.findViewById(R.id.operate_text)
        cdView = mainView.findViewById(R.id.cd_view)
        visibility = View.GONE
    }

    private val mainView: View

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(context as FragmentActivity).get(GainCoinsViewModel::class.java)
    }

    private val rewardHelper by lazy {
        RewardController(context as FragmentActivity)
    }

    private val videoWrapper: RewardVideoPresenter by lazy(LazyThreadSafetyMode.NONE) {
        RewardVideoPresenter(context as FragmentActivity)
    }


    private var operateView: ImageView
    private val operateText: TextView
    private val cdView: CountDownViewNoDay

    /**
     * Keeps bindData from triggering a second initial load and registering a second observer on
     * boxInfoResult, which would run the box selection twice for each result.
     */
    private var hasBound: Boolean = false

    fun bindData() {
        if (hasBound) {
            return
        }

        hasBound = true

        viewModel.triggerLoadBoxInfo()
        // Observed with the activity as lifecycle owner, so results stop arriving once it is
        // destroyed; if the list is null or empty, nothing below runs and the view keeps its
        // previous state.
        viewModel.boxInfoResult.observe(context as FragmentActivity, Observer {
            var readyItem: MainBoxModel? = null
            var best: MainBoxModel? = null

            // A box without a countdown can be claimed now; otherwise keep the one that opens soonest
            it?.data?.list?.forEach {
                // A null, blank or "0" countdown marks a ready box; if several boxes are ready,
                // the last one in the list wins.
                if ((it.countdown.isNullOrBlank() || it.countdown == "0")) {
                    readyItem = it
                } else {
                    if (best == null) {
                        best = it
                    } else {
                        val bestCountdown = best?.countdown
                        // Keeps the smallest remaining countdown: with "300", "120" and "600",
                        // best ends as the "120" box.
                        if (bestCountdown != null && bestCountdown.toInt() > it.countdown?.toInt() ?: 0) {
                            best = it
                        }
                    }
                }
            }

            if (readyItem == null) {
                best?.let { item ->
                    item.countdown?.let { countdown ->
                        if (context !is FragmentActivity) {
                            return@Observer
                        }

                        visibility = View.VISIBLE

                        operateText.visibility = View.GONE
                        cdView.visibility = View.VISIBLE
                        cdView.setBackgroundResource(R.drawable.shap_tran_light_yellow_rounded_rectangle)
                        cdView.setValuePadding(DisplayUtils.dp2px(2f), 0, DisplayUtils.dp2px(2f), 0)
                        cdView.setSymbolTipColor(Color.WHITE)
                        cdView.setTextColor(Color.WHITE)
                        cdView.setTextSize(10f)
                        cdView.setDayTextVisible(View.GONE)
                        // The countdown is read as seconds left and turned into an absolute
                        // epoch-second deadline: "120" at 1,000,000 s now gives 1,000,120.
                        cdView.setTime(countdown.toLong() + System.currentTimeMillis() / 1000)
                        cdView.bindLifecycle(context as FragmentActivity)
                        cdView.setOnTimeListener(object : OnTimeListener {
                            override fun onFinish() {
                                // Reloading on expiry feeds a fresh result into this observer,
                                // which takes the ready branch if the box now has no countdown.
                                viewModel.triggerLoadBoxInfo()
                            }
                        })
                        // Clears any claim handler left from an earlier ready state, so tapping
                        // during the countdown does nothing.
                        this.setOnClickListener(null)
                        operateView.setImageResource(BoxType.getVideoBoxResId(item.showType))
                    }

                }
            } else {
                operateView.setImageResource(BoxType.getVideoBoxResId(readyItem?.showType))
                visibility = View.VISIBLE
                cdView.visibility = View.GONE
                operateText.visibility = View.VISIBLE
                setOnClickListener {
                    if (!UserPrefs.isLoggedIn(it.context)) {
                        LoginActivity.start(it.context)
                        return@setOnClickListener
                    }
                    // Every outcome except onShown reloads reward data. Only a close with
                    // isRewarded() true records the event and sends requestAction with the box's
                    // posId. Errors and unrewarded closes show the network tip instead.
                    videoWrapper.showRewardVideo(object : RewardListener() {
                        override fun onError(adStatus: Int) {
                            viewModel.triggerLoadReward()
                            Tips.show(it.context, "当前网络状况不佳，请稍后重试")
                        }

                        override fun onSkipped() {
                            viewModel.triggerLoadReward()
                        }

                        override fun onClosed() {
                            if (isRewarded()) {
                                viewModel.triggerLoadReward()
                                EventTracker.trackEvent(it.context, "db_page_click", "领取宝箱_${readyItem?.showType}")
                                rewardHelper.requestAction(5, readyItem?.posId)
                            } else {
                                viewModel.triggerLoadReward()
                                Tips.show(it.context, "当前网络状况不佳，请稍后重试")
                            }
                        }

                        override fun onShown() {
                        }

                    })
                }
            }

        })
    }

    /**
     * Only triggers a load; until bindData has registered the observer, no result is displayed.
     */
    fun refresh() {
        viewModel.triggerLoadBoxInfo()
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * Binds on the first call and reloads on later ones (a rebind of the head hides the box); the
     * observer makes the box visible once a box is found.
     */
    fun show() {
        if (hasBound) refresh() else bindData()
    }

    fun reset() = refresh()

    fun stopAnimation() {
    }


}
