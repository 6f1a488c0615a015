/*
 * Binds one PlayItem into a list row: it sets the image, texts, reward label, action button,
 * period with an optional red dot, progress bar, two rows of tags and the row click.
 * RewardStatusResolver.resolveStatus turns the item's status fields into one display code, and a
 * `when` on that code picks how the button looks. In code 5 the button posts a claim request
 * through DuobaoApi. When the reply confirms the claim, the item's reward status is set to "2" and
 * adapter.notifyDataSetChanged re-binds the row as claimed. Holders are reused, so each bind first
 * resets whatever later branches may change.
 */
package com.tormeren.duobao.ui.main.provider

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.branonex.user.storage.UserPrefs
import com.tormeren.duobao.R
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.model.SimpleResponse
import com.tormeren.duobao.model.main.PlayItem
import com.tormeren.duobao.ui.CommonBrowserActivity
import com.tormeren.duobao.ui.login.LoginActivity
import com.tormeren.duobao.utils.ImageSizeParser
import com.tormeren.duobao.utils.LoginManager
import com.tormeren.duobao.widget.servicedialog.BaseInfoAdDialog
import com.dratetia.libraries.clui.multitype.ItemViewBinder
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AppStateUtils
import com.dratetia.support.clutils.utils.DisplayUtils
import com.facebook.drawee.view.SimpleDraweeView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * source only selects the event name used by trackListClick and trackRewardClick: 1, 2 and 3 each
 * have their own event, while the default 0 or any other value sends no event at all.
 */
class MainItemProvider(private val source: Int = 0) : ItemViewBinder<PlayItem, MainItemProviderViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MainItemProviderViewHolder {
        return createItemViewHolder(inflater, parent)
    }

    /**
     * attachToRoot is false, so the parent only supplies layout params and the list attaches the
     * row itself.
     */
    protected fun createItemViewHolder(inflater: LayoutInflater, parent: ViewGroup): MainItemProviderViewHolder {
        val o =
            inflater.inflate(R.layout.item_main_item, parent, false)
        return MainItemProviderViewHolder(o)
    }

    override fun bindItem(holder: MainItemProviderViewHolder, item: PlayItem) {
        holder.image.setImageURI(item.image)
        holder.title.text = item.title
        holder.subTitle.text = item.subTitle

        val reward = item.reward
        // Back to the layout's text, colour and icon, as a new row shows them.
        holder.reward.text = null
        holder.reward.setTextColor(Color.parseColor("#F65348"))
        holder.icon.setImageResource(R.drawable.icon_gold)
        // A type of "1" shows money with the gold icon. A type of "2" adds 元 after money and uses
        // the package icon. A type of "4" shows reward.text with the goods icon. Any other type
        // shows only money, with the colour and icon from the reset above; a null reward leaves
        // the label empty.
        if (reward != null) {
            if ("1" == reward.type) {
                holder.reward.text = reward.money
                holder.reward.setTextColor(Color.parseColor("#efaf25"))
                holder.icon.setImageResource(R.drawable.icon_gold)
            } else if ("2" == reward.type) {
                holder.reward.text = reward.money + "元"
                holder.reward.setTextColor(Color.parseColor("#F65348"))
                holder.icon.setImageResource(R.drawable.icon_money_package)
            } else if ("4" == reward.type) {
                holder.reward.text = reward.text
                holder.reward.setTextColor(Color.parseColor("#EFAF25"))
                holder.icon.setImageResource(R.drawable.icon_goods)
            } else {
                holder.reward.text = reward.money
            }
        }

        // Re-enabled and made fully opaque on every bind, because state 6 disables and dims the
        // button and a reused holder would otherwise keep that look.
        holder.tvButton.isEnabled = true
        holder.tvButton.alpha = 1.0f
        // Hidden here and shown again only by states 4, 5 and 6.
        holder.winnerFlag.visibility = View.GONE
        // This default listener stays in place for every state except 5, which replaces it with
        // the claim handler. Logged-out users go to login instead of being tracked.
        holder.tvButton.setOnClickListener { v ->
            if (!UserPrefs.isLoggedIn(v.context)) {
                LoginActivity.start(v.context)
            } else {
                trackListClick(v.context, item.base_id)
                CommonBrowserActivity.startWithUrl(v.context, item.joinUrl)
            }
        }
        // State codes are described on RewardStatusResolver.resolveStatus
        val resolvedStatus = RewardStatusResolver.resolveStatus(item.status, item.isPlay, item.userReward?.rewardStatus)
        // Every value resolveStatus can return, -1 through 6, has a branch here. States 2 and 3
        // set neither background nor text, so the hidden button keeps what an earlier bind left on
        // it.
        when (resolvedStatus) {
            -1 -> {
                holder.tvButton.visibility = View.VISIBLE
                holder.buttonText.visibility = View.GONE
                holder.tvButton.setBackgroundResource(R.drawable.shape_gray_bg)
                holder.tvButton.text = "继续参与"
            }
            0 -> {
                holder.tvButton.visibility = View.VISIBLE
                holder.buttonText.visibility = View.GONE
                holder.tvButton.setBackgroundResource(R.drawable.shape_gradient_blue_bg)
                holder.tvButton.text = "继续参与"
            }
            1 -> {
                holder.tvButton.visibility = View.VISIBLE
                holder.buttonText.visibility = View.GONE
                holder.tvButton.setBackgroundResource(R.drawable.shape_gradient_yellow_bg)
                holder.tvButton.text = "立即参与"
            }
            2 -> {
                holder.tvButton.visibility = View.GONE
                holder.buttonText.visibility = View.VISIBLE
            }
            3 -> {
                holder.tvButton.visibility = View.INVISIBLE
                holder.buttonText.visibility = View.GONE
            }
            4 -> {
                holder.winnerFlag.visibility = View.VISIBLE
                holder.winnerFlag.setImageResource(R.drawable.img_main_no_reward)
                holder.tvButton.visibility = View.INVISIBLE
                holder.buttonText.visibility = View.GONE
            }
            5 -> {
                holder.winnerFlag.visibility = View.VISIBLE
                holder.winnerFlag.setImageResource(R.drawable.img_main_reward)
                holder.tvButton.visibility = View.VISIBLE
                holder.buttonText.visibility = View.GONE
                holder.tvButton.setBackgroundResource(R.drawable.shape_gradient_yellow_bg)
                holder.tvButton.text = "领取奖励"
                holder.tvButton.setOnClickListener { v ->
                    trackRewardClick(v.context)
                    // The call is asynchronous, and the callback uses the item and holder captured
                    // at this bind. By the time it returns, the holder may be showing a different
                    // item.
                    val request = CLData.create(DuobaoApi::class.java)
                    request.receiveReward(item.userReward?.rewardIds, null).enqueue(object : Callback<SimpleResponse> {

                        override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                            // Returns early when the view's activity is already destroyed, so no
                            // toast or dialog is shown on a screen that is gone.
                            if (AppStateUtils.isActivityDestroyed(v.context)) {
                                return
                            }
                            Tips.show(holder.tvButton.context, "网络请求失败，请稍后再试！")
                        }

                        override fun onResponse(call: Call<SimpleResponse>, response: Response<SimpleResponse>) {
                            if (AppStateUtils.isActivityDestroyed(v.context)) {
                                return
                            }
                            // Trace: with status "4" and isPlay "1", setting rewardStatus to "2"
                            // makes resolveStatus return 6. The rebind then shows the dimmed,
                            // disabled claimed button, and its listener is the default one.
                            if (response.body() != null && response.body()!!.code == 0) {
                                LoginManager.refreshUserInfo(holder.tvButton.context)
                                val userReward = item.userReward
                                if (userReward != null) {
                                    userReward.rewardStatus = "2"
                                    adapter.notifyDataSetChanged()
                                    // The cast requires the button's context to be a
                                    // FragmentActivity, and it throws otherwise. rewardAmount is
                                    // passed for both amount arguments.
                                    BaseInfoAdDialog.showDialog(
                                        "3120", userReward.rewardType,
                                        holder.tvButton.context as FragmentActivity,
                                        userReward.rewardAmount,
                                        userReward.rewardAmount,
                                        userReward.rewardMore
                                    )
                                }
                            } else {
                                // Code 10035 shows a toast and makes the same local switch to
                                // claimed, but skips the user-info refresh and the dialog. Any
                                // other reply shows its msg, which is null when the body is
                                // missing.
                                if (response.body() != null && response.body()!!.code == 10035) {
                                    Tips.show(holder.tvButton.context, "奖励已领取哦！")
                                    val userReward = item.userReward
                                    if (userReward != null) {
                                        userReward.rewardStatus = "2"
                                        adapter.notifyDataSetChanged()
                                    }
                                } else {
                                    Tips.show(holder.tvButton.context, response.body()?.msg)
                                }
                            }
                        }
                    })
                }
            }
            6 -> {
                holder.winnerFlag.visibility = View.VISIBLE
                holder.winnerFlag.setImageResource(R.drawable.img_main_reward)
                holder.tvButton.visibility = View.VISIBLE
                holder.buttonText.visibility = View.GONE
                holder.tvButton.setBackgroundResource(R.drawable.shape_gradient_yellow_bg)
                holder.tvButton.text = "已领取"
                holder.tvButton.alpha = 0.3f
                holder.tvButton.isEnabled = false
            }
        }
        holder.period.text = item.period
        // The red dot is drawn at the start of the period text. The else branch clears it, so a
        // reused row does not keep a dot from an earlier item.
        if (item.showRedPoint) {
            holder.period.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_circle_bg, 0, 0, 0)
        } else {
            holder.period.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        holder.progress.setProgress(item.currentProgress)

        // Both tag rows are emptied first. Otherwise addView would append this item's tags after
        // those of the item the holder showed before.
        holder.textTagLayout.removeAllViews()
        holder.imgTagLayout.removeAllViews()
        if (item.gameIcon != null) {
            for (iconModel in item.gameIcon!!) {
                val context = holder.itemView.context
                val textView = TextView(context)
                // -2 means wrap content in both directions, and the left margin spaces the text
                // tags 5 dp apart.
                val layoutParams = LinearLayout.LayoutParams(-2, -2)
                layoutParams.setMargins(DisplayUtils.dp2px(5f), 0, 0, 0)
                textView.setPadding(DisplayUtils.dp2px(5f), DisplayUtils.dp2px(2f), DisplayUtils.dp2px(5f), DisplayUtils.dp2px(2f))
                textView.layoutParams = layoutParams
                textView.text = iconModel.text
                textView.textSize = 10f
                // Color.parseColor throws on a string it cannot parse, and the catch only logs.
                // The tag is still added: a bad textcolor leaves the default text colour and no
                // border, while a bad borderColor leaves the text colour set but no background.
                try {
                    textView.setTextColor(Color.parseColor(iconModel.textcolor))
                    val radius = DisplayUtils.dp2px(3f)
                    val gradientDrawable = GradientDrawable()
                    gradientDrawable.setStroke(DisplayUtils.dp2px(1f), Color.parseColor(iconModel.borderColor))
                    gradientDrawable.cornerRadius = radius.toFloat()
                    textView.background = gradientDrawable
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                holder.textTagLayout.addView(textView)
            }
        }

        if (item.tags != null) {
            for (tag in item.tags!!) {
                val context = holder.itemView.context
                val simpleDraweeView = SimpleDraweeView(context)
                var layoutParams: LinearLayout.LayoutParams
                val imageSize = ImageSizeParser.parseImageSize(tag.img)
                // A reported zero width or height falls back to a fixed 23.88 × 17.26 dp box,
                // which also avoids dividing by zero in the other branch.
                layoutParams = if (imageSize.width == 0 || imageSize.height == 0) {
                    LinearLayout.LayoutParams(
                        DisplayUtils.dp2px(23.88f),
                        DisplayUtils.dp2px(17.26f)
                    )
                } else {
                    // The height is fixed at 23.88 dp, and the width keeps the image's aspect
                    // ratio in integer pixels. If dp2px(23.88f) gave 72, a 100×50 image would be
                    // 100*72/50 = 144 px wide. Multiplying before dividing keeps the truncation to
                    // the final step.
                    LinearLayout.LayoutParams(
                        imageSize.width * DisplayUtils.dp2px(23.88f) / imageSize.height,
                        DisplayUtils.dp2px(23.88f)
                    )
                }
                layoutParams.rightMargin = DisplayUtils.dp2px(5f)
                simpleDraweeView.layoutParams = layoutParams
                simpleDraweeView.setImageURI(tag.img)
                holder.imgTagLayout.addView(simpleDraweeView)
            }
        }

        holder.itemView.setOnClickListener { v: View ->
            if (!UserPrefs.isLoggedIn(v.context)) {
                LoginActivity.start(v.context)
            } else {
                trackListClick(v.context, item.base_id)
                CommonBrowserActivity.startWithUrl(v.context, item.joinUrl)
                // This clears only the drawn red dot. item.showRedPoint is left unchanged, so the
                // next bind of this item draws the dot again.
                holder.period.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

    private fun trackListClick(context: Context, baseId: String?) {
        when (source) {
            // baseId goes into the label through a string template, so a null id shows up as the
            // text "null".
            1 -> EventTracker.trackEvent(context, "db_page_click", "列表活动点击_$baseId")
            2 -> EventTracker.trackEvent(context, "db_activiy_click", "列表活动点击_$baseId")
            3 -> EventTracker.trackEvent(context, "db_history_click", "列表活动点击_$baseId")
        }
    }

    private fun trackRewardClick(context: Context) {
        when (source) {
            1 -> EventTracker.trackEvent(context, "db_page_click", "领取奖励")
            2 -> EventTracker.trackEvent(context, "db_activiy_click", "领取奖励")
            3 -> EventTracker.trackEvent(context, "db_history_click", "领取奖励")
        }
    }

    companion object
}
