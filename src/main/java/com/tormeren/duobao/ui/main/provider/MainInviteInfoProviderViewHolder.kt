/*
 * Holds the views of the invite summary row, looked up once so that rebinding a recycled holder
 * skips findViewById. Eight fields are TextViews; refreshView is the single ImageView.
 */
package com.tormeren.duobao.ui.main.provider

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R

class MainInviteInfoProviderViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    /**
     * These fields have inferred platform types, so an id missing from the layout leaves a field
     * null that fails only when it is used, not when the holder is built.
     */
    val friendsNumberView = itemView.findViewById<TextView>(R.id.tv_invite_number)
    val inviteFriends = itemView.findViewById<TextView>(R.id.tv_invite_friends)
    val refreshView = itemView.findViewById<ImageView>(R.id.iv_refresh_invite)
    val signRewardView = itemView.findViewById<TextView>(R.id.tv_sign_up_reward)
    val activeRewardView = itemView.findViewById<TextView>(R.id.tv_active_reward)
    val gainMoneyView = itemView.findViewById<TextView>(R.id.tv_gain)
    val countView = itemView.findViewById<TextView>(R.id.tv_count)
    val inviteDetail = itemView.findViewById<TextView>(R.id.tv_invite_detail)
    val tvRewardView = itemView.findViewById<TextView>(R.id.tv_reward)
}
