/*
 * Caches the header row's banner pager, its infinite page indicator, a view switcher and the
 * shadow frame that wraps it, and prepares the switcher once when the holder is created. The
 * switcher gets its in and out animations and a view factory up front, so binding code only has to
 * supply content to switch.
 */
package com.tormeren.duobao.ui.main.provider

import android.view.LayoutInflater
import android.view.View
import android.widget.ViewSwitcher
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.widget.AutoViewPager
import com.dratetia.support.shadowlayout.ShadowFrameLayout
import com.viewpagerindicator.InfiniteIconPageIndicator

class MainHeadProviderViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    val banner: AutoViewPager = itemView.findViewById(R.id.main_fragment_banner)

    val bannerIndicator: InfiniteIconPageIndicator = itemView.findViewById(R.id.main_fragment_banner_indicator)

    val textSwitcher: ViewSwitcher = itemView.findViewById(R.id.text_switcher)

    val switcherLayout: ShadowFrameLayout = itemView.findViewById(R.id.switcher_layout)

    init {
        this.textSwitcher.setInAnimation(textSwitcher.context, R.anim.switcher_in_anim)
        this.textSwitcher.setOutAnimation(textSwitcher.context, R.anim.switcher_out_anim)
        // The factory builds the switcher's child views; inflate passes attachToRoot false because
        // the switcher adds each returned view itself.
        this.textSwitcher.setFactory(object : ViewSwitcher.ViewFactory {
            override fun makeView(): View =
                    LayoutInflater.from(textSwitcher.context).inflate(
                            R.layout.widget_switcher_view,
                            textSwitcher,
                            false)
        })
    }
}
