/*
 * Binds a TimeProviderModel to its own row type in a multitype list. The row is inflated from the
 * coin-detail time layout and shows only the time text, which is used as given with no formatting.
 */
package com.tormeren.duobao.ui.list.provider

import android.view.LayoutInflater
import android.view.ViewGroup
import com.tormeren.duobao.R

public class TimeProvider: com.dratetia.libraries.clui.multitype.ItemViewProvider<TimeProviderModel, TimeProviderViewHolder>()
{

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup): TimeProviderViewHolder {
        val itemView = inflater.inflate(R.layout.item_coin_detail_time, parent, false)
        return TimeProviderViewHolder(itemView)
    }

    override fun bindHolder(holder: TimeProviderViewHolder,  c: TimeProviderModel) {
        holder.timeView.text = c.time
    }

}
