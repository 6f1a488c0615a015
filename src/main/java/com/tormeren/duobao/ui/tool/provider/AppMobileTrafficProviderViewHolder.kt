/*
 * Looks up the row's four views once, when the holder is built, so each bind reuses them instead
 * of searching the view tree again.
 */
package com.tormeren.duobao.ui.tool.provider

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.widget.DuoBaoProgressBar

class AppMobileTrafficProviderViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each id must exist in item_app_traffic_detail, because the bind code uses these views with
     * no null checks.
     */
    val icon = itemView.findViewById<ImageView>(R.id.icon_app)
    val appName = itemView.findViewById<TextView>(R.id.app_name)
    val appTraffic = itemView.findViewById<TextView>(R.id.app_traffic)
    val progress = itemView.findViewById<DuoBaoProgressBar>(R.id.db_progress)
}
