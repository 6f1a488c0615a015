package com.tormeren.duobao.ui.main.provider

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R

class MainInviteInfoProviderViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    /**
     * These are inferred platform types, so a missing id is not checked at construction. The
     * lookups run once per holder, and each bind reuses these references.
     */
    val inviteNumber = itemView.findViewById<TextView>(R.id.tv_invite_number)
    val inviteFriends = itemView.findViewById<TextView>(R.id.tv_invite_friends)
    val refreshIcon = itemView.findViewById<ImageView>(R.id.iv_refresh_invite)
    val signUpReward = itemView.findViewById<TextView>(R.id.tv_sign_up_reward)
    val activeReward = itemView.findViewById<TextView>(R.id.tv_active_reward)
    val gain = itemView.findViewById<TextView>(R.id.tv_gain)
    val count = itemView.findViewById<TextView>(R.id.tv_count)
    val inviteDetail = itemView.findViewById<TextView>(R.id.tv_invite_detail)
    val reward = itemView.findViewById<TextView>(R.id.tv_reward)
}
