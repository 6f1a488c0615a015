/*
 * Caches every view of a main list item: a Fresco image, title texts, reward, a DuoBaoProgressBar,
 * two LinearLayout tag containers, period, button texts, a winner flag and an icon. Each field is
 * looked up once, when the holder is built.
 */
package com.tormeren.duobao.ui.main.provider

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.widget.DuoBaoProgressBar
import com.facebook.drawee.view.SimpleDraweeView

class MainItemProviderViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    /**
     * Fields declare non-null types, so Kotlin checks each lookup and an id missing from the
     * inflated layout throws at construction rather than later at bind time.
     */
    val image: SimpleDraweeView = itemView.findViewById(R.id.img_icon)
    val title: TextView = itemView.findViewById(R.id.tv_title)
    val subTitle: TextView = itemView.findViewById(R.id.tv_sub_title)
    val reward: TextView = itemView.findViewById(R.id.tv_reward)
    val progress: DuoBaoProgressBar = itemView.findViewById(R.id.db_progress)
    val textTagLayout: LinearLayout = itemView.findViewById(R.id.ll_text_tag)
    val period: TextView = itemView.findViewById(R.id.tv_period)
    val tvButton: TextView = itemView.findViewById(R.id.tv_button)
    val imgTagLayout: LinearLayout = itemView.findViewById(R.id.ll_img_tag)
    val winnerFlag: ImageView = itemView.findViewById(R.id.is_winner)
    val buttonText: TextView = itemView.findViewById(R.id.tv_button_text)
    val icon: ImageView = itemView.findViewById(R.id.iv_icon)
}
