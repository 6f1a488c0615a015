/*
 * Holds the time view and the two intro text views of a time row, looked up once per holder so
 * binding can set them directly.
 */
package com.tormeren.duobao.ui.main.provider

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R

class TimeProviderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val timeView: TextView = itemView.findViewById<TextView>(R.id.time_view)

    val intro1View: TextView = itemView.findViewById<TextView>(R.id.intro_1)

    val intro2View: TextView = itemView.findViewById<TextView>(R.id.intro_2)

}
