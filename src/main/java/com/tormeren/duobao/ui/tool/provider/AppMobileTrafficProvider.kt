/*
 * Draws one row per TrafficAppInfo. The holder caches the row's views, and each bind overwrites
 * the icon, name, traffic and progress, so a recycled row keeps nothing from the app it showed
 * before.
 */
package com.tormeren.duobao.ui.tool.provider

import android.view.LayoutInflater
import android.view.ViewGroup
import com.tormeren.duobao.R
import com.tormeren.duobao.model.TrafficAppInfo
import com.dratetia.libraries.clui.multitype.ItemViewProvider

class AppMobileTrafficProvider : ItemViewProvider<TrafficAppInfo, AppMobileTrafficProviderViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AppMobileTrafficProviderViewHolder {
        return this.createTrafficViewHolder(inflater, parent)
    }

    protected fun createTrafficViewHolder(inflater: LayoutInflater, parent: ViewGroup): AppMobileTrafficProviderViewHolder {
        val itemView = inflater.inflate(R.layout.item_app_traffic_detail, parent, false)
        return AppMobileTrafficProviderViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: AppMobileTrafficProviderViewHolder, c: TrafficAppInfo) {
        bindAppTraffic(holder, c)
    }

    protected fun bindAppTraffic(holder: AppMobileTrafficProviderViewHolder, c: TrafficAppInfo) {
        val icon = c.icon
        // When icon is null, the ImageView is cleared so it does not show a previous row's image.
        if (icon != null) {
            holder.icon.setImageBitmap(icon)
        } else {
            holder.icon.setImageDrawable(null)
        }
        holder.appName.text = c.name
        // The text is whatever c.traffic prints as, followed by MB; no rounding or unit conversion
        // happens here.
        holder.appTraffic.text = c.traffic.toString() + "MB"
        // The progress bar is given percent in its string form, not as a number.
        holder.progress.setProgress(c.percent.toString())
    }
}
