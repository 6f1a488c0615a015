/*
 * Shows an empty-state row in a multi-type list. createHolder inflates the row layout and looks up
 * its icon and title views once. bindHolder then copies an EmptyModel's drawable resource and
 * message into those views each time the row is bound.
 */
package com.tormeren.duobao.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.dratetia.libraries.clui.multitype.ItemProvider

class DataEmptyProvider : ItemProvider<DataEmptyProvider.EmptyModel, DataEmptyProvider.Holder>() {

    override fun bindHolder(holder: Holder, model: EmptyModel) {
        holder.icon.setImageResource(model.res)
        holder.title.text = model.msg
    }

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // Inflates with the parent's context and attachToRoot false, so the RecyclerView adds the
        // row itself.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_normal_empty, parent, false)
        return Holder(view)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_res)
        val title: TextView = itemView.findViewById(R.id.tv_title)
    }

    /**
     * A null msg leaves the title blank; res is passed straight to setImageResource, so it must be
     * a valid drawable id.
     */
    data class EmptyModel(
        val msg: String?, val res: Int
    ) {
        override fun toString(): String = "DataEmptyProviderModel(msg=$msg, res=$res)"
    }
}
