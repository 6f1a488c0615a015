/*
 * Holds the time, title and result text views of one coin-detail row, looked up once when the
 * holder is created so that binding need not search again.
 */
package com.tormeren.duobao.ui.list.provider

import android.view.View
import android.widget.TextView
import com.tormeren.duobao.R

class CoinDetailProviderViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    val timeView = itemView.findViewById<TextView>(R.id.time)
    val titleView = itemView.findViewById<TextView>(R.id.title)
    val resultView = itemView.findViewById<TextView>(R.id.result)

}
