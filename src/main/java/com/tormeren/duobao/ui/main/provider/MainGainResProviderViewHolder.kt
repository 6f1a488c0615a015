/*
 * Holds a row of four GainBoxVideoView cells, looked up once from the item layout so binding code
 * can reach gb_1 to gb_4 without repeated findViewById calls.
 */
package com.tormeren.duobao.ui.main.provider

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.ui.main.widget.GainBoxVideoView

class MainGainResProviderViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    val box1: GainBoxVideoView = itemView.findViewById(R.id.gb_1)
    val box2: GainBoxVideoView = itemView.findViewById(R.id.gb_2)
    val box3: GainBoxVideoView = itemView.findViewById(R.id.gb_3)
    val box4: GainBoxVideoView = itemView.findViewById(R.id.gb_4)
}
