/*
 * Caches the views of one invite-detail row: a Fresco avatar and four TextViews bound to
 * nick_name, today_reward, no_reward and all_reward, found once per holder and reused whenever the
 * row is rebound.
 */
package com.tormeren.duobao.ui.main.provider

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.facebook.drawee.view.SimpleDraweeView

class MainInviteDetailItemProviderViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    val avatar = itemView.findViewById<SimpleDraweeView>(R.id.img_view)
    val nameView = itemView.findViewById<TextView>(R.id.nick_name)
    val todayView = itemView.findViewById<TextView>(R.id.today_reward)
    val noView = itemView.findViewById<TextView>(R.id.no_reward)
    val AllView = itemView.findViewById<TextView>(R.id.all_reward)

}
