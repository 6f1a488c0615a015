/*
 * Shows reward dialogs for server-granted actions, double rewards and sign-ins, and chains a
 * rewarded video into a follow-up request. Each public entry point first checks that the activity
 * is alive and the user is logged in, opening login otherwise. It then records actionType and
 * extra, and either dispatches through the ActionDispatcher or goes straight to showReward. A
 * successful dispatch response comes back to the dispatcher callback, which refreshes the user,
 * posts ViewPosition(1) and calls showReward with the returned data. When a dialog reports its ad
 * ready and the video finishes, the stored actionType picks the next action to dispatch, so those
 * fields must be set before any dialog is shown.
 */
package com.tormeren.duobao.ui.main

import androidx.fragment.app.FragmentActivity
import com.tormeren.duobao.R
import cn.branonex.user.storage.UserPrefs
import com.tormeren.duobao.event.ViewPosition
import com.tormeren.duobao.extra.ad.AdListener
import com.tormeren.duobao.extra.ad.RewardDialogs
import com.tormeren.duobao.model.RewardDetailInfo
import com.tormeren.duobao.model.jsbridge.ImageTextPositionModel
import com.tormeren.duobao.model.jsbridge.NormalRewardModel
import com.tormeren.duobao.model.main.RewardModel
import com.tormeren.duobao.ui.VideoWrapper
import com.tormeren.duobao.ui.login.LoginActivity
import com.tormeren.duobao.utils.LoginManager
import com.tormeren.duobao.viewmodel.ActionDispatcher
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.ad.business.AdBusiness
import com.dratetia.support.clutils.utils.AppStateUtils
import com.dratetia.support.clutils.utils.NetworkUtils
import kotlin.LazyThreadSafetyMode
import org.greenrobot.eventbus.EventBus

/**
 * 奖励弹框（广告/签到/翻倍）相关对外方法管理类。
 */
class RewardController constructor(val activity: FragmentActivity) {

    /**
     * Built on the first ad-ready callback; LazyThreadSafetyMode.NONE does no locking, so only
     * single-thread access is covered.
     */
    private val videoWrapper: VideoWrapper by lazy(LazyThreadSafetyMode.NONE) { VideoWrapper(activity) }
    /**
     * Set by each request method before a dialog is shown and read later when the reward video
     * succeeds; -1 until the first request, which matches no follow-up branch.
     */
    private var actionType: Int = -1
    /**
     * Passed unchanged to the follow-up dispatch; only requestAction sets it to a caller value,
     * while the other entry points clear it to null.
     */
    private var extra: String? = null

    /**
     * Handles every dispatch result, both first requests and follow-ups after a video; a follow-up
     * response shows another dialog while actionType still holds the original odd value.
     */
    private val viewModel: ActionDispatcher = ActionDispatcher { response ->
        if (AppStateUtils.isActivityDestroyed(activity)) return@ActionDispatcher
        if (response != null) {
            // Code 0 means success; any other code shows the server's message instead.
            if (response.code == 0) {
                LoginManager.refreshUserInfo(activity)
                EventBus.getDefault().post(ViewPosition(1))
                showReward(response.data)
            } else {
                Tips.show(activity, response.msg)
            }
        } else {
            // A null response is treated as a failed request.
            Tips.show(activity, "网络请求失败，请稍后再试")
        }
    }

    /**
     * Entry point for actions that need a server round trip first; the dialog appears only through
     * the dispatcher callback.
     */
    fun requestAction(action: Int, extra: String? = null) {
        if (AppStateUtils.isActivityDestroyed(activity)) return
        if (!UserPrefs.isLoggedIn(activity)) {
            LoginActivity.start(activity)
            return
        }
        // Stored before the dispatch so that both the callback and a later video success see this
        // action.
        actionType = action
        this.extra = extra
        viewModel.dispatch(action, extra)
    }

    /**
     * Shows a dialog without a server call; actionType 11 makes the info dialog's button read 翻倍领取
     * and makes a finished video dispatch action 12.
     */
    fun requestDoubleReward(adId: String?, openType: String?, more: String?, reward: RewardModel?) {
        if (AppStateUtils.isActivityDestroyed(activity)) return
        if (!UserPrefs.isLoggedIn(activity)) {
            LoginActivity.start(activity)
            return
        }
        actionType = 11
        extra = null
        showReward(RewardDetailInfo(adId, openType, null, null, more, reward))
    }

    fun requestSignIn(
        adId: String?,
        openType: String?,
        showType: String?,
        more: String?,
        extraMore: String?,
        reward: RewardModel?
    ) {
        if (AppStateUtils.isActivityDestroyed(activity)) return
        if (!UserPrefs.isLoggedIn(activity)) {
            LoginActivity.start(activity)
            return
        }
        // Action 7 switches the title to 签到成功 and maps a finished video to action 8.
        actionType = 7
        extra = null
        showReward(RewardDetailInfo(adId, openType, showType, more, extraMore, reward))
    }

    /**
     * Null info is ignored silently; a missing or blank reward type shows a tip and stops before
     * any dialog is built.
     */
    private fun showReward(info: RewardDetailInfo?) {
        if (info == null) return
        if (info.reward?.type.isNullOrBlank()) {
            Tips.show(activity, "缺少type")
            return
        }
        var bottonTitle = "领取成功"
        if (actionType == 7) bottonTitle = "签到成功"
        var imagePath = ""
        var coinCount: String? = info.reward?.money
        // Example: with info.more blank, type "2", money "0.5" and reward.more "3", the text is a
        // yellow 3 倍奖励 line, a break, then 获得0.5元现金红包 in red; with info.more set, the multiplier
        // prefix is dropped and the text starts with 恭喜获得.
        var content = if (!info.more.isNullOrBlank()) {
            // Any type other than "2" is worded as 流量币.
            if (info.reward?.type == "2") {
                "恭喜获得<font color='#F65348'>${info.reward?.money}元</font>现金红包"
            } else {
                "恭喜获得<font color='#F65348'>${info.reward?.money}</font>流量币"
            }
        } else {
            if (info.reward?.type == "2") {
                "${if (info.reward?.more.isNullOrBlank()) "" else "<font color='#efaf25'>" + info.reward?.more + "</font>倍奖励<br/> "}获得<font color='#F65348'>${info.reward?.money}元</font>现金红包"
            } else {
                "${if (info.reward?.more.isNullOrBlank()) "" else "<font color='#efaf25'>" + info.reward?.more + "</font>倍奖励<br/> "}获得<font color='#F65348'>${info.reward?.money}</font>流量币"
            }
        }

        // Type 1 hides the amount and uses the flow-coin image, type 2 shows the amount with a ￥
        // prefix and the cash image, and any other type keeps the raw money as coinCount.
        if(info.reward?.type =="1"){
            coinCount = null
            imagePath = "res://com.tormeren.duobao/" + R.drawable.icon_flow_coin_right
        }
        if(info.reward?.type =="2"){
            coinCount = "￥${info.reward?.money}"
            imagePath = "res://com.tormeren.duobao/" + R.drawable.icon_cash_right
        }
        // Only when both openType and showType are blank is the image-based info dialog used;
        // otherwise the box dialog receives the title text as coinCount and no image.
        if (info.openType.isNullOrBlank()) {
            if (info.showType.isNullOrBlank()) {
                //走正常流程
                RewardDialogs.showInfoReward(
                    activity,
                    activity.supportFragmentManager,
                    NormalRewardModel(
                        adId = info.adId,
                        imagePathList = arrayListOf(imagePath),
                        pos = ImageTextPositionModel("63", "78", "54", "22"),
                        coinCount = coinCount,
                        content = content,
                        bottonTitle = when{
                            // actionType 11 is checked first, so a double reward keeps 翻倍领取 even
                            // when info.more is set.
                            actionType == 11 -> "翻倍领取"
                            info.more.isNullOrBlank()==false ->"多倍奖励"
                            else ->null
                        },
                        "1",
                        openType = null,
                        showType = null,
                        more = info.more,
                    ),
                    object : AdListener {
                        override fun onAdClicked() {
                        }

                        override fun onAdReady() {
                            // The reward video starts only after the dialog reports its ad as
                            // ready.
                            videoWrapper.showRewardVideo(object : AdBusiness.RewardListener() {
                                override fun onSuccess() {
                                    // 看完广告后请求对应动作的奖励
                                    when (actionType) {
                                        // Each odd action maps to the next even one; for example,
                                        // action 1 dispatches 2 with the stored extra, and its
                                        // response returns through the dispatcher callback.
                                        1 -> viewModel.dispatch(2, extra)

                                        3 -> viewModel.dispatch(4, extra)

                                        5 -> viewModel.dispatch(6, extra)

                                        11 -> viewModel.dispatch(12, extra)

                                        7 -> viewModel.dispatch(8, extra)

                                        9 -> viewModel.dispatch(10, extra)
                                    }
                                }

                                override fun onSkipped() {
                                }

                                // Every ad error code gets the same tip.
                                override fun onError(code: Int) {
                                    Tips.show(activity, "当前网络状况不佳，请稍后重试")
                                }

                                override fun onNoNetwork() {
                                    // The tip appears only if the device reports no connection.
                                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                                        Tips.show(activity, "当前网络状况不佳，请稍后重试")
                                    }
                                }
                            })
                        }

                        override fun onAdClosed() {
                        }
                    })
            } else {
                // Box dialog for a showType with no openType; the button text becomes 多倍奖励 only
                // when info.more is set, and is null otherwise.
                RewardDialogs.showBoxReward(
                    activity, activity.supportFragmentManager, NormalRewardModel(
                        adId = info.adId,
                        imagePathList = null,
                        pos = null,
                        coinCount = bottonTitle,
                        content = content,
                        bottonTitle = when{
                            info.more.isNullOrBlank()==false ->"多倍奖励"
                            else ->null
                        },
                        "1",
                        openType = info.openType,
                        showType = info.showType,
                        more = info.more
                    ), object : AdListener {
                        override fun onAdClicked() {
                        }

                        override fun onAdReady() {
                            videoWrapper.showRewardVideo(object : AdBusiness.RewardListener() {
                                override fun onSuccess() {
                                    // Only 1, 3, 5, 7, 9 and 11 lead to a follow-up dispatch here.
                                    when (actionType) {
                                        11 -> viewModel.dispatch(12, extra)

                                        1 -> viewModel.dispatch(2, extra)

                                        3 -> viewModel.dispatch(4, extra)

                                        5 -> viewModel.dispatch(6, extra)

                                        7 -> viewModel.dispatch(8, extra)

                                        9 -> viewModel.dispatch(10, extra)
                                    }
                                }

                                override fun onSkipped() {
                                }

                                override fun onError(code: Int) {
                                    Tips.show(activity, "当前网络状况不佳，请稍后重试")
                                }

                                override fun onNoNetwork() {
                                    // Same connectivity gate as in the info dialog path.
                                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                                        Tips.show(activity, "当前网络状况不佳，请稍后重试")
                                    }
                                }
                            })
                        }

                        override fun onAdClosed() {
                        }
                    })
            }
        } else {
            // Any non-blank openType uses the box dialog, whatever the showType.
            RewardDialogs.showBoxReward(
                activity, activity.supportFragmentManager, NormalRewardModel(
                    adId = info.adId,
                    imagePathList = null,
                    pos = null,
                    coinCount = bottonTitle,
                    content = content,
                    bottonTitle = when{
                        info.more.isNullOrBlank()==false ->"多倍奖励"
                        else ->null
                    },
                    "1",
                    openType = info.openType,
                    showType = info.showType,
                    more = info.more,
                ), object : AdListener {
                    override fun onAdClicked() {
                    }

                    override fun onAdReady() {
                        videoWrapper.showRewardVideo(object : AdBusiness.RewardListener() {
                            override fun onSuccess() {
                                // Only 1, 3, 5, 7, 9 and 11 lead to a follow-up dispatch here.
                                when (actionType) {
                                    11 -> viewModel.dispatch(12, extra)

                                    1 -> viewModel.dispatch(2, extra)

                                    3 -> viewModel.dispatch(4, extra)

                                    5 -> viewModel.dispatch(6, extra)

                                    7 -> viewModel.dispatch(8, extra)

                                    9 -> viewModel.dispatch(10, extra)
                                }
                            }

                            override fun onSkipped() {
                            }

                            override fun onError(code: Int) {
                                Tips.show(activity, "当前网络状况不佳，请稍后重试")
                            }

                            override fun onNoNetwork() {
                                if (!NetworkUtils.isNetworkAvailable(activity)) {
                                    Tips.show(activity, "当前网络状况不佳，请稍后重试")
                                }
                            }
                        })
                    }

                    override fun onAdClosed() {
                    }
                })
        }
    }

    companion object
}
