package com.tormeren.duobao.extra.listfragment

import com.dratetia.libraries.clui.multitype.Items
import com.dratetia.libraries.clui.multitype.MultiTypeAdapter

/**
 * The adapter of a ListFragment: a multitype adapter over the items the fragment sets.
 * Subclasses register a provider for each row class.
 */
open class ListAdapter : MultiTypeAdapter() {
    var items: Items = Items()

    override fun getItem(position: Int): Any = items[position]

    override fun getItemCount(): Int = items.size
}
