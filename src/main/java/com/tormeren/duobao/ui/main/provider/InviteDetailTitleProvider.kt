package com.tormeren.duobao.ui.main.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.dratetia.libraries.clui.multitype.ItemViewProvider

/**
 * Title row of the invite detail list; the intro text appears only above the first row.
 */
class InviteDetailTitleProvider: ItemViewProvider<Any, RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // The adapter must register this provider only for InviteDetailTitleModel items, or the
        // casts throw.
        bindTitle(holder as TimeProviderViewHolder, item as InviteDetailTitleModel)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, viewGroup: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, viewGroup)
    }

    /**
     * Inflate ViewHolder for the invite detail title
     *
     * @param inflater The <code>LayoutInflater</code> object that can be used to inflate
     * any views needed to represent the item
     *
     * @param parent The <code>ViewGroup</code> into which the new View will be added
     * after it is bound to an adapter position.
     *
     * @return A new TimeProviderViewHolder that holds a View of this type.
     */
    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TimeProviderViewHolder {
        val view = inflater.inflate(R.layout.item_invite_detail_title, parent, false)
        return TimeProviderViewHolder(view)
    }

    /**
     * Bind data to the ViewHolder
     *
     * @param holder The ViewHolder to bind data to.
     * @param c The Model from Item
     */
    protected fun bindTitle(holder: TimeProviderViewHolder, c: InviteDetailTitleModel) {
        holder.timeView.text = c.time
        // Both branches set visibility because recycled holders keep their old state: a holder
        // reused from position 0 would otherwise still show the intro.
        holder.intro1View.visibility = if (holder.adapterPosition == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.intro2View.visibility = if (holder.adapterPosition == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
