/*
 * Holds a title item's logo image and text view, looked up once at construction so binding code
 * can set them without repeated lookups.
 */
package com.tormeren.duobao.ui.main.provider

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R

class MainTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val introLogoView = itemView.findViewById<ImageView>(R.id.intro_logo)
    val textView = itemView.findViewById<TextView>(R.id.tv_text)
}
