/*
 * Renders title rows from MainTitleModel items by inflating item_main_title into a
 * MainTitleViewHolder and, on bind, setting the logo and the text. The class and both helpers are
 * open, so a subclass can change the layout or the binding while onBindViewHolder keeps doing the
 * casts.
 */
package com.tormeren.duobao.ui.main.provider

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.dratetia.libraries.clui.multitype.ItemViewProvider

open class MainTitleProvider : ItemViewProvider<Any, RecyclerView.ViewHolder>() {
    protected open fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): MainTitleViewHolder {
        val view = inflater.inflate(R.layout.item_main_title, parent, false)
        return MainTitleViewHolder(view)
    }

    protected open fun bindModel(holder: MainTitleViewHolder, model: MainTitleModel) {
        holder.introLogoView.setImageResource(model.logoRes)
        // A null str leaves the text view empty.
        holder.textView.text = model.str
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(inflater, group)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Both casts throw ClassCastException if any other item or holder type reaches this
        // provider.
        bindModel(holder as MainTitleViewHolder, item as MainTitleModel)
    }
}
