/*
 * Inflates item_main_loading into a MainLoadingProviderViewHolder and, on bind, casts the holder
 * and the list item before passing them to bindLoading, which receives the holder together with a
 * ProviderMarker.
 */
package com.tormeren.duobao.ui.main.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.dratetia.libraries.clui.multitype.ItemViewProvider

class LoadingProvider : ItemViewProvider<Any, RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Both casts throw ClassCastException unless the holder came from this provider's
        // onCreateViewHolder and the item is a ProviderMarker.
        bindLoading(
            holder as MainLoadingProviderViewHolder,
            item as ProviderMarker
        )
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(
            inflater, parent
        )
    }

    protected fun inflateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): MainLoadingProviderViewHolder {
        // attachToRoot is false so the parent only supplies layout params and RecyclerView adds
        // the view itself.
        val itemView: View = inflater.inflate(R.layout.item_main_loading, parent, false)
        return MainLoadingProviderViewHolder(itemView)
    }

    protected fun bindLoading(
        holder: MainLoadingProviderViewHolder,
        marker: ProviderMarker
    ) {
    }
}
