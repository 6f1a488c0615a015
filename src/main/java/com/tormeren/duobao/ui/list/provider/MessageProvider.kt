/*
 * Binds a system message to a row with its title, time, optional content and an arrow, and opens
 * the message's link in the in-app browser when the row is tapped.
 */
package com.tormeren.duobao.ui.list.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tormeren.duobao.R
import com.tormeren.duobao.model.mine.MessageModel
import com.tormeren.duobao.ui.CommonBrowserActivity

/**
 * 系统信息
 */
public class MessageProvider: com.dratetia.libraries.clui.multitype.ItemViewProvider<MessageModel, MessageProviderViewHolder>()
{

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup): MessageProviderViewHolder {
        val itemView = inflater.inflate(R.layout.item_mine_message, parent, false)
        return MessageProviderViewHolder(itemView)
    }

    override fun bindHolder(holder: MessageProviderViewHolder,  c: MessageModel) {
        // The listener is set on every bind. Setting a click listener makes a view clickable, so
        // the clickable flag below must come after it to turn taps off for messages with no link.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CommonBrowserActivity.startWithUrl(holder.itemView.context,c.link)
            }
        })
        // A link that is null, empty or only whitespace hides the arrow and disables the row.
        if (!c.link.isNullOrBlank()) {
            holder.itemView.isClickable = true
            holder.arrowView.visibility = View.VISIBLE
        } else {
            holder.itemView.isClickable = false
            holder.arrowView.visibility = View.GONE
        }
        holder.titleView.text = c.title
        holder.timeView.text = c.create_time
        // Blank content is set to GONE, so the row shrinks instead of leaving a gap.
        if (!c.content.isNullOrBlank()) {
            holder.contentView.text = c.content
            holder.contentView.visibility = View.VISIBLE
        } else {
            holder.contentView.visibility = View.GONE
        }
    }

}
