/*
 * Shows one invited user's avatar and nickname, plus either a status text or two contribution
 * amounts. The case is chosen by whether statusDesc is blank.
 */
package com.tormeren.duobao.ui.main.provider

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.tormeren.duobao.R
import com.tormeren.duobao.model.main.UserProfile
import com.dratetia.libraries.clui.multitype.ItemProvider

class InviteDetailProvider : ItemProvider<UserProfile, MainInviteDetailItemProviderViewHolder>() {

    override fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): MainInviteDetailItemProviderViewHolder {
        return MainInviteDetailItemProviderViewHolder(
            inflater.inflate(R.layout.item_invite_detail, parent, false)
        )
    }

    /**
     * A non-blank statusDesc shows only noView and hides both money views. A null or blank one
     * shows today's and total contribution, each wrapped with a plus sign and a yuan suffix. For
     * example, a todayContributeMoney of 1.5 renders "+1.5元".
     */
    override fun bindHolder(holder: MainInviteDetailItemProviderViewHolder, c: UserProfile) {
        holder.avatar.setImageURI(c.avatar)
        holder.nameView.text = c.nickName
        if (c.statusDesc.isNullOrBlank().not()) {
            holder.noView.isVisible = true
            holder.todayView.isGone = true
            holder.AllView.isGone = true
            holder.noView.text = c.statusDesc
        } else {
            holder.noView.isGone = true
            holder.todayView.isVisible = true
            holder.AllView.isVisible = true
            holder.todayView.text = "+${c.todayContributeMoney}元"
            holder.AllView.text = "+${c.totalContributeMoney}元"
        }
    }

}
