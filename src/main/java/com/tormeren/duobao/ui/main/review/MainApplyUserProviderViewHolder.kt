/*
 * Caches the number, coin, name and icon views of one applying-user row; the icon is a Fresco
 * SimpleDraweeView, and all four are looked up once per holder.
 */
package com.tormeren.duobao.ui.main.review

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.facebook.drawee.view.SimpleDraweeView

class MainApplyUserProviderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Types come from findViewById without declared nullability, so a missing id only fails when
     * the field is first used.
     */
    val numberView = itemView.findViewById<TextView>(R.id.number)

    val coinView = itemView.findViewById<TextView>(R.id.coin)

    val nameView = itemView.findViewById<TextView>(R.id.name)

    val iconView = itemView.findViewById<SimpleDraweeView>(R.id.icon)

}
