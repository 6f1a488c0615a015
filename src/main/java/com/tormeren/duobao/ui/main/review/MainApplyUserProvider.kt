/*
 * Binds a ranked user row: creates a holder from item_main_apply_user and fills its rank, avatar,
 * name and coin fields from a MainApplyUserModel.
 */
package com.tormeren.duobao.ui.main.review

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import com.tormeren.duobao.R
import com.tormeren.duobao.model.MainApplyUserModel
import com.dratetia.libraries.clui.multitype.ItemViewProvider

open class MainApplyUserProvider : ItemViewProvider<MainApplyUserModel, MainApplyUserProviderViewHolder>() {

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup): MainApplyUserProviderViewHolder {
        // Inflated with attachToRoot false, so the list attaches the row itself.
        val item = inflater.inflate(R.layout.item_main_apply_user, parent, false)
        return MainApplyUserProviderViewHolder(item)
    }

    override fun bindHolder(holder: MainApplyUserProviderViewHolder, c: MainApplyUserModel) {
        // index is zero-based: indexes 0, 1 and 2 (shown as 1–3) get the first color, and every
        // later row gets the second.
        if (c.index <= 2) {
            holder.numberView.setTextColor(Color.parseColor("#F65348"))
        } else {
            holder.numberView.setTextColor(Color.parseColor("#999999"))
        }
        // Shown as one-based, e.g. index 0 displays "1".
        holder.numberView.text = "${c.index + 1}"
        holder.iconView.setImageURI(c.avatar)
        holder.nameView.text = c.name
        holder.coinView.text = c.coin
    }
}
