/*
 * Binds the entries of a reward box list to four box cards in one row. It also turns each card's
 * bind callback into a rewarded-video flow. A logged-out user is sent to login. Otherwise the
 * card's event is tracked, the view model is told to load an ad, and a reward video is played. The
 * video's listener reports each outcome back to the view model and, when the reward is granted,
 * passes the box's posId to the reward controller. The three lazy helpers all call into the
 * fragment, so each must first be read while the fragment is attached.
 */
package com.tormeren.duobao.ui.main.provider

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import cn.branonex.user.storage.UserPrefs
import com.tormeren.duobao.R
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.model.main.MainGainResModel
import com.tormeren.duobao.ui.VideoWrapper
import com.tormeren.duobao.ui.login.LoginActivity
import com.tormeren.duobao.ui.main.RewardController
import com.tormeren.duobao.viewmodel.GainCoinsViewModel
import com.dratetia.libraries.clui.multitype.ItemProvider
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.ad.business.AdBusiness

class MainGainResProvider(val fragment: Fragment) :
    ItemProvider<MainGainResModel, MainGainResProviderViewHolder>() {


    /**
     * NONE mode skips locking, so this helper must first be read from a single thread.
     * rewardHelper uses Kotlin's default synchronized lazy instead.
     */
    private val videoWrapper: VideoWrapper by lazy(LazyThreadSafetyMode.NONE) {
        VideoWrapper(
            fragment.requireActivity() as Activity
        )
    }
    private val rewardHelper: RewardController by lazy {
        RewardController(fragment.requireActivity())
    }

    /**
     * ViewModelProviders.of(fragment) scopes the view model to the fragment, so every bind through
     * this provider shares one instance.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(fragment).get(GainCoinsViewModel::class.java)
    }

    override fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): MainGainResProviderViewHolder {
        return MainGainResProviderViewHolder(
            inflater.inflate(R.layout.item_box_gain, parent, false)
        )
    }

    /**
     * Indexes 0 to 2 get the typ2 card background and index 3 gets typ1. A null list binds nothing
     * and leaves the cards as they were.
     */
    override fun bindHolder(holder: MainGainResProviderViewHolder, c: MainGainResModel) {
        c.list?.forEachIndexed { index, mainBoxModel ->
            val box = when (index) {
                0 -> {
                    holder.box1.setContentBackground(R.drawable.img_card_bg_typ2)
                    holder.box1
                }
                1 -> {
                    holder.box2.setContentBackground(R.drawable.img_card_bg_typ2)
                    holder.box2
                }
                2 -> {
                    holder.box3.setContentBackground(R.drawable.img_card_bg_typ2)
                    holder.box3
                }
                3 -> {
                    holder.box4.setContentBackground(R.drawable.img_card_bg_typ1)
                    holder.box4
                }
                else -> holder.box1
            }
            // The callback captures this card and its own model, so each card reports its own
            // showType and posId when the callback runs.
            box.bind(mainBoxModel) {
                if (!UserPrefs.isLoggedIn(box.context)) {
                    LoginActivity.start(box.context)
                } else {
                    // The card's identity selects the numbered event label, and the number matches
                    // the card's position from 1 to 4.
                    if (box == holder.box1) {
                        EventTracker.trackEvent(
                            fragment.requireActivity(),
                            "db_page_click",
                            "宝箱点击_1"
                        )
                    } else if (box == holder.box2) {
                        EventTracker.trackEvent(
                            fragment.requireActivity(),
                            "db_page_click",
                            "宝箱点击_2"
                        )
                    } else if (box == holder.box3) {
                        EventTracker.trackEvent(
                            fragment.requireActivity(),
                            "db_page_click",
                            "宝箱点击_3"
                        )
                    } else if (box == holder.box4) {
                        EventTracker.trackEvent(
                            fragment.requireActivity(),
                            "db_page_click",
                            "宝箱点击_4"
                        )
                    }
                    // The ad load is triggered before the video is shown. Every listener outcome
                    // except onClose then calls triggerLoadReward.
                    viewModel.triggerLoadAd()
                    videoWrapper.showRewardVideo(object : AdBusiness.RewardListener() {
                        override fun onLoad() {
                            viewModel.triggerLoadReward()
                        }

                        // The error code i is not used; the user only sees a retry tip.
                        override fun onFail(i: Int) {
                            viewModel.triggerLoadReward()
                            Tips.show(box.context, "当前网络状况不佳，请稍后重试")
                        }

                        override fun onClose() {

                        }

                        override fun onRewardGranted() {
                            // isRewarded comes from the listener base class. Only when it returns
                            // true is the showType event tracked and requestAction(5, posId) sent;
                            // otherwise the retry tip is shown.
                            if (isRewarded()) {
                                viewModel.triggerLoadReward()
                                EventTracker.trackEvent(
                                    fragment.requireActivity(),
                                    "db_page_click",
                                    "领取宝箱_${mainBoxModel.showType}"
                                )
                                rewardHelper.requestAction(5, mainBoxModel.posId)
                            } else {
                                viewModel.triggerLoadReward()
                                Tips.show(box.context, "当前网络状况不佳，请稍后重试")
                            }
                        }
                    })
                }
            }
        }

    }

}
