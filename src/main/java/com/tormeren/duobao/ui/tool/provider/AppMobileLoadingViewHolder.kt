/*
 * Holds the loading row's view and keeps no references to child views.
 */
package com.tormeren.duobao.ui.tool.provider

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AppMobileLoadingViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
