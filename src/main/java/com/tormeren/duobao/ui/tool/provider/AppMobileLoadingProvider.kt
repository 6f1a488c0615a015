/*
 * Draws the loading row shown while the app list is pending. Creating a holder inflates the
 * loading layout, and binding changes nothing because the row carries no data.
 */
package com.tormeren.duobao.ui.tool.provider

import android.view.LayoutInflater
import android.view.ViewGroup
import com.tormeren.duobao.R
import com.dratetia.libraries.clui.multitype.ItemViewProvider

class AppMobileLoadingProvider : ItemViewProvider<AppMobileLoadingItem, AppMobileLoadingViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AppMobileLoadingViewHolder {
        return this.createLoadingViewHolder(inflater, parent)
    }

    /**
     * Inflated with attachToRoot false, since the RecyclerView adds the row to itself.
     */
    protected fun createLoadingViewHolder(inflater: LayoutInflater, parent: ViewGroup): AppMobileLoadingViewHolder {
        val itemView = inflater.inflate(R.layout.item_app_load_traffic, parent, false)
        return AppMobileLoadingViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: AppMobileLoadingViewHolder, c: AppMobileLoadingItem) {
        bindLoadingItem(holder, c)
    }

    protected fun bindLoadingItem(holder: AppMobileLoadingViewHolder, c: AppMobileLoadingItem) {

    }
}
