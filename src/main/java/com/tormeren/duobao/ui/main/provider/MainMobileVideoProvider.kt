/*
 * Renders a list row that hosts the entry view supplied by the KsEntryElement held in a
 * MainMobileVideoProviderModel. onCreateViewHolder inflates item_mobile_video into a
 * MainMobileVideoViewHolder. On each bind, bindModel asks the element for its entry view, gives it
 * a feed-click listener that opens ContentAllianceActivity, and moves that view into the row's
 * FrameLayout. The casts in onBindViewHolder assume the adapter sends only
 * MainMobileVideoProviderModel items to this provider.
 */
package com.tormeren.duobao.ui.main.provider

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.ui.video.ContentAllianceActivity
import com.dratetia.libraries.clui.multitype.ItemViewProvider
import com.dratetia.support.clutils.utils.DisplayUtils
import com.kwad.sdk.api.KsEntryElement

class MainMobileVideoProvider : ItemViewProvider<Any, RecyclerView.ViewHolder>() {
    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): MainMobileVideoViewHolder {
        val view = inflater.inflate(R.layout.item_mobile_video, parent, false)
        return MainMobileVideoViewHolder(view)
    }

    protected fun bindModel(holder: MainMobileVideoViewHolder, model: MainMobileVideoProviderModel) {
        val element = model.entryElemet
        // The entry view is requested again on every bind. The listener ignores pos, type and the
        // clicked view, and starts the activity from the row's own context.
        val entryView = element.getEntryView(holder.itemView.context, object : KsEntryElement.OnFeedClickListener {
            override fun handleFeedClick(pos: Int, type: Int, view: View) {
                val intent = Intent(view.context, ContentAllianceActivity::class.java)
                holder.itemView.context.startActivity(intent)
            }

        })
        // The top and bottom padding is negative 20dp and the sides get 10dp, which stretches the
        // content past the row's vertical bounds. The safe calls leave a null entry view
        // untouched.
        entryView?.setPadding(DisplayUtils.dip2px(10f), -DisplayUtils.dip2px(20f),DisplayUtils.dip2px(10f), -DisplayUtils.dip2px(20f))
        // This cast only works while the root of item_mobile_video is a FrameLayout; any other
        // root throws ClassCastException here.
        val layout = holder.itemView as FrameLayout
        // the entry view may still be attached to the container of another holder
        if (entryView?.parent != null && entryView.parent is ViewGroup) {
            (entryView.parent as ViewGroup).removeAllViews()
        }
        // Clears whatever an earlier bind put into this recycled row before the current entry view
        // is added.
        layout.removeAllViews()
        layout.addView(entryView)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(inflater, group)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Both casts throw ClassCastException if any other item or holder type reaches this
        // provider.
        bindModel(holder as MainMobileVideoViewHolder, item as MainMobileVideoProviderModel)
    }
}
