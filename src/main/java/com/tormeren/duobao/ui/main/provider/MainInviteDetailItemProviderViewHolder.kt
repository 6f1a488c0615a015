package com.tormeren.duobao.ui.main.provider

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.facebook.drawee.view.SimpleDraweeView

class MainInviteDetailItemProviderViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    /**
     * These types come from the findViewById call, so a missing id is not caught here. It surfaces
     * as a null on first use.
     */
    val avatar = itemView.findViewById<SimpleDraweeView>(R.id.img_view)
    val nickName = itemView.findViewById<TextView>(R.id.nick_name)
    val todayReward = itemView.findViewById<TextView>(R.id.today_reward)
    val noReward = itemView.findViewById<TextView>(R.id.no_reward)
    val allReward = itemView.findViewById<TextView>(R.id.all_reward)

}
