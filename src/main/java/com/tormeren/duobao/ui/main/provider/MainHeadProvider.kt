/*
 * Binds the main header: a paged banner with an indicator, and a text switcher that cycles winner
 * lines every 3000 ms. The banner adapter, the marquee Runnable, the Handler and the running
 * position all live on the provider. Every holder it binds shares them, so the latest bind drives
 * the marquee. The switcher's attach listener stops the Runnable on detach and restarts it after
 * 3000 ms on reattach.
 */
package com.tormeren.duobao.ui.main.provider

import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.tormeren.duobao.R
import com.tormeren.duobao.model.main.MainHeadModel
import com.tormeren.duobao.model.main.NormalBanner
import com.tormeren.duobao.ui.main.adapter.BannerAdapter
import com.tormeren.duobao.widget.AutoViewPager
import com.dratetia.libraries.clui.multitype.ItemProvider
import com.viewpagerindicator.InfiniteIconPageIndicator

open class MainHeadProvider : ItemProvider<MainHeadModel, MainHeadProviderViewHolder>() {

    /**
     * Keeps counting across rebinds, and the modulo in run maps it into the current list. Starting
     * at -1 with three lines, successive runs show indexes 0, 1, 2, 0.
     */
    private var currentPosition = -1

    /**
     * Handler() binds to the looper of the thread that constructs the provider. It is protected so
     * subclasses can post on the same queue.
     */
    protected val handler = Handler()
    private var scrollTask: Runnable? = null

    private val marqueeAttachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            scrollTask?.let {
                handler.removeCallbacks(it)
                handler.postDelayed(it, 3000)
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
            scrollTask?.let { handler.removeCallbacks(it) }
        }
    }

    private var bannerAdapter: BannerAdapter? = null

    override fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): MainHeadProviderViewHolder {
        return MainHeadProviderViewHolder(
            inflater.inflate(R.layout.item_main_head, parent, false)
        )
    }

    override fun bindHolder(holder: MainHeadProviderViewHolder, c: MainHeadModel) {
        // Adapter and indicator are wired on the first bind to each pager. Later binds of the same
        // pager reuse its adapter.
        if (bannerAdapter == null || holder.banner.adapter !== bannerAdapter) {
            bannerAdapter = BannerAdapter(holder.banner)
            holder.banner.adapter = bannerAdapter
            holder.bannerIndicator.setViewPager(holder.banner)
        }

        // A null list skips startMarquee and hides the switcher. An empty list still reaches
        // startMarquee, which hides it there.
        val winnerList = c.winnerList
        if (winnerList != null) {
            startMarquee(winnerList, holder.textSwitcher)
        } else {
            holder.textSwitcher.visibility = View.GONE
        }

        // The surrounding layout is shown only for a non-empty list, separately from the
        // switcher's own visibility.
        holder.switcherLayout.isVisible = !c.winnerList.isNullOrEmpty()

        // A null banner list leaves the pager untouched. An empty one hides the pager in
        // updateBanner.
        c.banner?.let {
            updateBanner(it, holder.banner, holder.bannerIndicator)
        }
    }

    private fun startMarquee(list: List<String>?, switcher: ViewSwitcher) {
        switcher.isVisible = true
        if (list.isNullOrEmpty()) {
            switcher.isGone = true
            return
        }
        // Clears every pending post on this handler, including the previous scrollTask, so only
        // one marquee loop runs at a time.
        handler.removeCallbacksAndMessages(null)
        scrollTask = object : Runnable {
            override fun run() {
                currentPosition += 1
                val realPosition = currentPosition % list.size
                val text = list[realPosition]
                // The text goes on the view that is about to be shown, so the switched-in view
                // already holds the new line. Html.fromHtml renders markup inside each entry.
                switcher.nextView.findViewById<TextView>(R.id.switcher_text).text =
                    Html.fromHtml(text)
                switcher.showNext()
                handler.postDelayed(this, 3000)
            }
        }
        switcher.isVisible = true
        // Removing first keeps the shared listener from being registered twice on a reused
        // switcher.
        switcher.removeOnAttachStateChangeListener(marqueeAttachListener)
        switcher.addOnAttachStateChangeListener(marqueeAttachListener)
        // Runs once at once, so the first line appears at bind time and the next comes after 3000
        // ms.
        scrollTask?.run()

    }

    private fun updateBanner(
        list: List<NormalBanner>,
        pager: AutoViewPager,
        indicator: InfiniteIconPageIndicator
    ) {
        // setItems goes to the stored adapter, which bindHolder has just attached to this pager.
        if (list.isNotEmpty()) {
            pager.isVisible = true
            bannerAdapter?.setItems(list)
            indicator.O000000o()
        } else {
            pager.isGone = true
        }
    }
}
