/*
 * Wraps a list item view as is; the empty body keeps no view references.
 */
package com.tormeren.duobao.ui.main.provider

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MainSignInProviderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
