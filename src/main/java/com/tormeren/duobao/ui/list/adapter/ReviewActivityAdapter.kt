/*
 * Builds a list adapter that binds each PlayItem through MainItemProvider and each
 * DataEmptyProvider.EmptyModel through DataEmptyProvider, with both registered once when the
 * adapter is constructed.
 */
package com.tormeren.duobao.ui.list.adapter

import com.tormeren.duobao.extra.listfragment.ListAdapter
import com.tormeren.duobao.model.main.PlayItem
import com.tormeren.duobao.provider.DataEmptyProvider
import com.tormeren.duobao.ui.main.provider.MainItemProvider

/**
 * variant goes straight to MainItemProvider; the list fragments pass 2 or 3.
 */
class ReviewActivityAdapter(private val variant: Int = 0) : ListAdapter() {
    init {
        register(PlayItem::class.java, MainItemProvider(variant))
        // EmptyModel entries get their own provider, so they render apart from PlayItem rows.
        register(DataEmptyProvider.EmptyModel::class.java, DataEmptyProvider())
    }
}
