/*
 * Shows a single invite-statistics card and turns its buttons into view-model requests and screen
 * launches. The adapter calls onCreateViewHolder, which inflates the card layout, and
 * onBindViewHolder, which casts the item to InviteStats and fills the holder in bindInviteInfo.
 * Refresh and claim taps go to a GainCoinsViewModel scoped to the fragment. The claim and detail
 * actions first check login and open the login screen instead when the user is signed out.
 */
package com.tormeren.duobao.ui.main.provider

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import cn.branonex.user.storage.UserPrefs
import com.tormeren.duobao.R
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.model.main.InviteStats
import com.tormeren.duobao.ui.CommonBrowserActivity
import com.tormeren.duobao.ui.login.LoginActivity
import com.tormeren.duobao.ui.main.InviteDetailActivity
import com.tormeren.duobao.viewmodel.GainCoinsViewModel
import com.dratetia.libraries.clui.multitype.ItemViewProvider
import com.dratetia.support.config.RemoteConfig
import kotlin.LazyThreadSafetyMode

class MainInviteInfoProvider(
        val fragment: Fragment)
    : ItemViewProvider<Any, RecyclerView.ViewHolder>() {
    /**
     * The view model is resolved on the first click, not when the provider is built. NONE skips
     * locking, so it should only be touched from the UI thread.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(fragment)[GainCoinsViewModel::class.java]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Both casts throw if this provider is registered for any item type other than
        // InviteStats.
        bindInviteInfo(holder as MainInviteInfoProviderViewHolder, item as InviteStats)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, viewGroup: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, viewGroup)
    }

    /**
     * Inflate ViewHolder for the invite info
     *
     * @param inflater The <code>LayoutInflater</code> object that can be used to inflate
     * any views needed to represent the item
     *
     * @param parent The <code>ViewGroup</code> into which the new View will be added
     * after it is bound to an adapter position.
     *
     * @return A new MainInviteInfoProviderViewHolder that holds a View of this type.
     */
    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MainInviteInfoProviderViewHolder {
        val view = inflater.inflate(R.layout.item_invite_info, parent, false)
        return MainInviteInfoProviderViewHolder(view)
    }

    /**
     * Bind data to the ViewHolder
     *
     * @param holder The ViewHolder to bind data to.
     * @param c The Model from Item
     */
    protected fun bindInviteInfo(holder: MainInviteInfoProviderViewHolder, c: InviteStats) {
        holder.tvRewardView.text = RemoteConfig.getInstance().getString("freeduobaoandroid", "invite_reward")
        // trimIndent drops the surrounding newlines and indentation, so only the sentence with the
        // coloured friend count is parsed as HTML.
        holder.friendsNumberView.text = Html.fromHtml("""
            已邀请好友<font color='#F65348'>${c.friendNum}</font>人
        """.trimIndent())
        // For example, an active value of "1.5" is shown as "+1.5元".
        holder.activeRewardView.text = "+${c.waitReceiveReward?.active}元"
        holder.signRewardView.text = "+${c.waitReceiveReward?.register}元"
        holder.countView.text = "+${c.waitReceiveReward?.total}元"

        // Listeners are set again on every bind, so a recycled holder always acts on the current
        // item. Refresh reloads the invite info and spins the icon.
        holder.refreshView.setOnClickListener {
            EventTracker.trackEvent(it.context, "db_page_click", "好友奖励刷新")
            viewModel.triggerLoadInviteInfo()
            SpinAnimator.startSpin(holder.refreshView)
        }

        holder.inviteFriends.setOnClickListener(InviteFriendClickListener)

        holder.gainMoneyView.setOnClickListener {
            if (!UserPrefs.isLoggedIn(it.context)) {
                LoginActivity.start(it.context)
                return@setOnClickListener
            }
            EventTracker.trackEvent(it.context, "db_page_click", "立即领取")
            viewModel.triggerLoadAd()
            // receiveType is taken from the item captured at bind time.
            viewModel.triggerInviteReward(c.waitReceiveReward?.receiveType)
        }

        holder.inviteDetail.setOnClickListener(InviteDetailClickListener)

        // A total of "" or "0" dims and disables claiming, while "2" enables it. The else branch
        // is needed to undo a disabled state left on a recycled holder.
        if (c.waitReceiveReward?.total.isNullOrBlank() || c.waitReceiveReward?.total == "0") {
            holder.gainMoneyView.alpha = 0.3f
            holder.gainMoneyView.isEnabled = false
        } else {
            holder.gainMoneyView.alpha = 1f
            holder.gainMoneyView.isEnabled = true
        }
    }

    /**
     * A stateless singleton, shared by every bound card.
     */
    private object InviteFriendClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventTracker.trackEvent(v.context, "db_page_click", "邀请好友")
            CommonBrowserActivity.startWithUrl(v.context, "https://invite.example/url/share")
        }
    }

    private object InviteDetailClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (!UserPrefs.isLoggedIn(v.context)) {
                LoginActivity.start(v.context)
                return
            }
            EventTracker.trackEvent(v.context, "db_page_click", "好友明细")
            InviteDetailActivity.start(v.context)
        }
    }

}
