/*
 * Caches the title, time, content and arrow views of one message row, so each bind reaches them
 * without searching the layout again.
 */
package com.tormeren.duobao.ui.list.provider

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormeren.duobao.R

class MessageProviderViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    val titleView : TextView = itemView.findViewById(R.id.tv_title)
    val timeView : TextView = itemView.findViewById(R.id.tv_time)
    val contentView : TextView = itemView.findViewById(R.id.tv_content)
    val arrowView : ImageView = itemView.findViewById(R.id.iv_arrow)

}
