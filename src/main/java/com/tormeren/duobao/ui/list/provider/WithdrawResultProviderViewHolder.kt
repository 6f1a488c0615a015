/*
 * Holds the avatar, title, time and count views of one withdrawal row. The avatar is a
 * SimpleDraweeView, so the provider can load it by URI through Fresco.
 */
package com.tormeren.duobao.ui.list.provider

import android.view.View
import android.widget.TextView
import com.tormeren.duobao.R
import com.facebook.drawee.view.SimpleDraweeView

class WithdrawResultProviderViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    val avatarView = itemView.findViewById<SimpleDraweeView>(R.id.person_img)
    val titleView = itemView.findViewById<TextView>(R.id.title_view)
    val timeView = itemView.findViewById<TextView>(R.id.time_view)
    val countView = itemView.findViewById<TextView>(R.id.count_view)

}
