/*
 * Shows one fragment per TabLayout tab in a single container, creating fragments only when first
 * needed and swapping them by detach and attach. The constructor turns each TabData into a
 * FragmentTab. detachFragments adds the tab views and badges, and takes over fragments the
 * FragmentManager already holds under each tag. selectTab and setBadgeText work by tab index, so
 * detachFragments must run first to fill the badges list.
 */
package com.tormeren.duobao.ui.main.review

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.tormeren.duobao.R
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.ui.main.TabData
import com.tormeren.duobao.utils.inflate
import com.google.android.material.tabs.TabLayout
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class MainTabController(private val activity: AppCompatActivity,
                        private val containerId: Int,
                        private val tabLayout: TabLayout,
                        private val tabs: List<TabData>) {

    private val fragmentTabs: MutableList<FragmentTab> = mutableListOf()

    private val badges: MutableList<Badge> = mutableListOf()

    private var currentTab: FragmentTab? = null

    init {
        tabs.forEach {
            fragmentTabs.add(FragmentTab(it.tag, it.fragment, null))
        }
    }

    /**
     * Found fragments are detached so that none shows until selectTab attaches one. Storing them
     * stops selectTab from adding a second copy under the same tag. Returns this for chaining.
     */
    fun detachFragments(): MainTabController {
        val fm = activity.supportFragmentManager
        tabs.forEachIndexed { index, tabItem ->
            addTab(tabItem)
            val fragment = fm.findFragmentByTag(tabItem.tag)
            if (fragment != null && !fragment.isDetached) {
                fm.beginTransaction().detach(fragment).commitAllowingStateLoss()
            }
            fragmentTabs.getOrNull(index)?.also {
                it.fragment = fragment
            }
        }
        return this
    }

    fun selectTab(index: Int) {
        // This is logged before the bounds check, so out-of-range indexes are tracked too.
        EventTracker.trackEvent(activity, "db_page_tab", "tab点击_$index")
        if (index >= fragmentTabs.size || index < 0) return
        val tab = fragmentTabs[index]
        val fm = activity.supportFragmentManager
        val ft = fm.beginTransaction()
        // Reselecting the current tab skips the detach and only attaches its fragment again.
        if (tab != currentTab) {
            currentTab?.fragment?.also {
                ft.detach(it)
            }
        }

        if (tab.fragment == null) {
            tab.fragment = Fragment.instantiate(activity, tab.cls.name, tab.args)
            ft.add(containerId, tab.fragment!!, tab.tag)
        } else {
            ft.attach(tab.fragment!!)
        }

        currentTab = tab
        ft.commitAllowingStateLoss()
        // Runs the commit at once, so the fragment is attached when selectTab returns.
        fm.executePendingTransactions()
    }

    fun setBadgeText(index: Int, badgeText: String?) {
        if (index < fragmentTabs.size && index >= 0) {
            // Null or empty text, or a bad index, falls through to hiding the badge.
            if (!badgeText.isNullOrEmpty()) {
                val tab = tabLayout.getTabAt(index)
                val customView = tab?.customView
                if (customView != null) {
                    badges[index].setBadgeText(badgeText)
                }
                return
            }
        }
        // Hide the badge when there is no text to show
        badges.getOrNull(index)?.hide(false)
    }

    private fun addTab(tab: TabData) {
        // The view is inflated without attaching it, because the TabLayout adds it as the tab's
        // custom view.
        val tabView = tabLayout.inflate(R.layout.row_tab_indicator, false)
        val iconView = tabView.findViewById<ImageView>(R.id.icon)
        val rlIcon = tabView.findViewById<View>(R.id.fl_icon)
        iconView.setImageResource(tab.icon)
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabView).setText(tab.title))

        val badge = QBadgeView(tabView.context).bindTarget(rlIcon)
            .setBadgeTextSize(6f, true)
            .setBadgePadding(5f, true)
            .setShowShadow(false)
            .setBadgeBackgroundColor(Color.parseColor("#F65348"))
        badges.add(badge)
    }

    private class FragmentTab(val tag: String, val cls: Class<*>, val args: Bundle?) {
        /**
         * Stays null until selectTab creates the fragment or detachFragments finds it by tag.
         */
        var fragment: Fragment? = null
    }

}
