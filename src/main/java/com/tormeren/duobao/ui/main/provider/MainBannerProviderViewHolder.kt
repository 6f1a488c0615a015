/*
 * Holds the banner pager and its indicator, both looked up once by id in the constructor, so the
 * inflated layout must contain both ids.
 */
package com.tormeren.duobao.ui.main.provider

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.widget.AutoViewPager
import com.viewpagerindicator.InfiniteIconPageIndicator

class MainBannerProviderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val viewPager: AutoViewPager = itemView.findViewById(R.id.main_fragment_banner)
    val indicator: InfiniteIconPageIndicator =
        itemView.findViewById(R.id.main_fragment_banner_indicator)

}
