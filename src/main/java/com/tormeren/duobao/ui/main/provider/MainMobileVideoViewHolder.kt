/*
 * Wraps a list item view without looking up any child views.
 */
package com.tormeren.duobao.ui.main.provider

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MainMobileVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
