/*
 * Wraps the inflated footer view without looking up any child views.
 */
package com.tormeren.duobao.provider

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class NormalFootProviderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
