/*
 * Supplies a fixed footer row for a multi-type list. createHolder inflates the footer layout with
 * the given inflater, and bindHolder does nothing, so the bound AppDataProvider never changes the
 * view.
 */
package com.tormeren.duobao.provider

import android.view.LayoutInflater
import android.view.ViewGroup
import com.tormeren.duobao.R
import com.dratetia.libraries.clui.multitype.ItemProvider

class NormalFootProvider : ItemProvider<AppDataProvider, NormalFootProviderViewHolder>() {

    override fun bindHolder(holder: NormalFootProviderViewHolder, data: AppDataProvider) {
    }

    override fun createHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
    ): NormalFootProviderViewHolder {
        val view = inflater.inflate(R.layout.item_foot_item, parent, false)
        return NormalFootProviderViewHolder(view)
    }
}
