/*
 * Holds the single time text view of one time row, looked up once when the holder is created.
 */
package com.tormeren.duobao.ui.list.provider

import android.view.View
import android.widget.TextView
import com.tormeren.duobao.R

class TimeProviderViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    val timeView: TextView = itemView.findViewById(R.id.tv_time)

}
