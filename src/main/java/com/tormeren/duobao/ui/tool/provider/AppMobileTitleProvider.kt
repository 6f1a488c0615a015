/*
 * Draws the single title row that sits above the app rows once a list has loaded. It inflates the
 * title layout and binds nothing, because AppMobileTitleItem carries no data.
 */
package com.tormeren.duobao.ui.tool.provider

import android.view.LayoutInflater
import android.view.ViewGroup
import com.tormeren.duobao.R
import com.dratetia.libraries.clui.multitype.ItemViewProvider

class AppMobileTitleProvider : ItemViewProvider<AppMobileTitleItem, AppMobileTitleViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AppMobileTitleViewHolder {
        return this.createTitleViewHolder(inflater, parent)
    }

    /**
     * Inflated without attaching, because the RecyclerView attaches the row itself.
     */
    protected fun createTitleViewHolder(inflater: LayoutInflater, parent: ViewGroup): AppMobileTitleViewHolder {
        val itemView = inflater.inflate(R.layout.item_app_title_traffic, parent, false)
        return AppMobileTitleViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: AppMobileTitleViewHolder, c: AppMobileTitleItem) {
        bindTitleItem(holder, c)
    }

    protected fun bindTitleItem(holder: AppMobileTitleViewHolder, c: AppMobileTitleItem) {

    }
}
