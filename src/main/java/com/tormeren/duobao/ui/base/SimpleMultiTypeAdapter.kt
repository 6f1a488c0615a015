/*
 * Keeps its own item list and serves positions and counts from it instead of from the base
 * adapter, with AppDataProvider items bound through NormalFootProvider; updateItems swaps the
 * whole list and redraws.
 */
package com.tormeren.duobao.ui.base

import com.tormeren.duobao.provider.AppDataProvider
import com.tormeren.duobao.provider.NormalFootProvider
import com.dratetia.libraries.clui.multitype.Items
import com.dratetia.libraries.clui.multitype.MultiTypeAdapter
import com.dratetia.support.clutils.utils.CollectionUtils

class SimpleMultiTypeAdapter : MultiTypeAdapter() {

    private val items = Items()
    private val defaultProvider = AppDataProvider()

    init {
        register(AppDataProvider::class.java,NormalFootProvider())
    }

    override fun getItem(position: Int): Any {
        return items.get(position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * An empty argument leaves the current items in place, so this method cannot be used to clear
     * the list.
     */
    fun updateItems(items: Items) {
        if (!CollectionUtils.isEmpty(items) && items.isEmpty().not()) {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
        }
    }
}
