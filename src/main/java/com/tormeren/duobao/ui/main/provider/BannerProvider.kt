package com.tormeren.duobao.ui.main.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.model.main.MainHeadModel
import com.tormeren.duobao.model.main.NormalBanner
import com.tormeren.duobao.ui.main.adapter.NormalBannerAdapter
import com.tormeren.duobao.widget.AutoViewPager
import com.dratetia.libraries.clui.multitype.ItemViewProvider
import com.viewpagerindicator.InfiniteIconPageIndicator

/**
 * Binds MainHeadModel items as a banner row; one NormalBannerAdapter is shared by every bind of
 * this provider to the same pager.
 */
class BannerProvider : ItemViewProvider<Any, RecyclerView.ViewHolder>() {
    protected fun bindBanner(holder: MainBannerProviderViewHolder, model: MainHeadModel) {
        // The adapter is created and attached on the first bind to each pager; later binds to that
        // pager reuse it and only push new items.
        if (bannerAdapter == null || holder.viewPager.adapter !== bannerAdapter) {
            bannerAdapter = NormalBannerAdapter(holder.viewPager)
            holder.viewPager.adapter = bannerAdapter
            holder.indicator.setViewPager(holder.viewPager)
        }
        // A null banner list leaves the pager exactly as it was; an empty list hides it.
        val banner: List<NormalBanner>? = model.banner
        if (banner != null) {
            updateBanner(banner, holder.viewPager, holder.indicator)
        }
    }

    private fun updateBanner(banner: List<NormalBanner>, viewPager: AutoViewPager, indicator: InfiniteIconPageIndicator) {
        if (banner.isNotEmpty()) {
            viewPager.visibility = View.VISIBLE
            bannerAdapter?.setItems(banner)
            // Called after new items are set so the indicator matches the new page count.
            indicator.O000000o()
        } else {
            viewPager.visibility = View.GONE
        }
    }


    /**
     * The casts throw ClassCastException if this provider is handed any other holder or item type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bindBanner(
            holder as MainBannerProviderViewHolder,
            item as MainHeadModel
        )
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(
            inflater, parent
        )
    }

    protected fun inflateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): MainBannerProviderViewHolder {
        val itemView: View = inflater.inflate(R.layout.item_main_banner, parent, false)
        return MainBannerProviderViewHolder(itemView)
    }

    /**
     * Stays null until the first bind.
     */
    private var bannerAdapter: NormalBannerAdapter? = null
}
