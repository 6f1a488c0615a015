/*
 * Builds a TabLayout strip and swaps the matching fragments in one container. init fills entries,
 * and detachFragments must run once afterwards to add tab views and badges and to detach fragments
 * the FragmentManager kept by tag. selectTab detaches the current fragment and attaches or creates
 * the chosen one. On the review channel every step skips "tab2", so positions in entries, badges
 * and the TabLayout stay aligned.
 */
package com.tormeren.duobao.ui.main

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.tormeren.duobao.R
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.event.GuideTarget
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.utils.inflate
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class MainTabManager(
    private val activity: AppCompatActivity,
    private val containerId: Int,
    private val tabLayout: TabLayout,
    private val tabs: List<TabData>
) {

    private val entries = ArrayList<TabEntry>()
    private var currentTab: TabEntry? = null
    private val badges = ArrayList<Badge>()

    /**
     * Each entry starts with no fragment and null args. Its fragment is set by detachFragments or
     * created on first selection.
     */
    init {
        tabs.forEach {
            if (ReviewUtils.isAppReviewChannel(activity)) {
                if ("tab2" == it.tag) {
                    return@forEach
                }
                entries.add(TabEntry(it.tag, it.fragment, null))
            } else {
                entries.add(TabEntry(it.tag, it.fragment, null))
            }
        }
    }

    fun detachFragments(): MainTabManager {
        val fm = activity.supportFragmentManager
        tabs.forEachIndexed { index, tabData ->
            if (ReviewUtils.isAppReviewChannel(activity) && "tab2" == tabData.tag) {
                return@forEachIndexed
            }
            addTab(tabData)
            val fragment = fm.findFragmentByTag(tabData.tag)
            // Fragments restored by tag are detached so none stays attached until selectTab
            // attaches one. The found fragment, or null, is then stored on its entry.
            if (fragment != null && !fragment.isDetached) {
                fm.beginTransaction().detach(fragment).commitAllowingStateLoss()
            }
            entries.firstOrNull { it.tag == tabData.tag }?.fragment = fragment
        }
        return this
    }

    fun selectTab(position: Int) {
        EventTracker.trackEvent(activity, "db_page_tab", "tab点击_${position}")
        // An out-of-range position returns after the click is tracked, without starting a
        // transaction.
        if (position >= entries.size || position < 0) {
            return
        }
        val newTab = entries[position]
        val fm = activity.supportFragmentManager
        val ft = fm.beginTransaction()
        // Reselecting the current tab skips the detach and only attaches it again.
        if (newTab != currentTab) {
            currentTab?.fragment?.let {
                ft.detach(it)
            }
        }

        if (newTab.fragment == null) {
            val fragment = Fragment.instantiate(
                activity,
                newTab.fragmentClass.name, newTab.args
            )
            newTab.fragment = fragment
            ft.add(containerId, fragment, newTab.tag)
        } else {
            ft.attach(newTab.fragment!!)
        }
        currentTab = newTab
        ft.commitAllowingStateLoss()
        // Runs the commit now, so the fragment is attached before this method returns.
        fm.executePendingTransactions()

    }

    fun setBadge(index: Int, value: String?) {
        // A missing or empty value hides the badge at that index, if one exists. getOrNull covers
        // out-of-range indices.
        if (index >= entries.size || index < 0 || value.isNullOrEmpty()) {
            badges.getOrNull(index)?.hide(false)
            return
        }
        val tab = tabLayout.getTabAt(index)
        if (tab?.customView != null) {
            badges[index].setBadgeText(value)
        }
    }

    private fun addTab(data: TabData) {
        val view = tabLayout.inflate(R.layout.row_tab_indicator, false)
        val icon = view.findViewById<ImageView>(R.id.icon)
        val flIcon = view.findViewById<View>(R.id.fl_icon)
        icon.setImageResource(data.icon)
        tabLayout.addTab(tabLayout.newTab().setCustomView(view).setText(data.title))
        if ("tab4" == data.tag) {
            // Posted so the view has been laid out, and its screen position and size are set
            // before the guide target is sent.
            view.post {
                val locations = IntArray(2)
                view.getLocationOnScreen(locations)
                val target = GuideTarget(3, locations[0], locations[1], view.width, view.height)
                EventBus.getDefault().post(target)
            }
        }
        // One badge is added per tab, in tab order, so setBadge can index it by tab position.
        val badge = QBadgeView(view.context).bindTarget(flIcon)
            .setBadgeTextSize(6f, true)
            .setBadgePadding(5f, true)
            .setShowShadow(false)
            .setBadgeBackgroundColor(Color.parseColor("#F65348"))
        badges.add(badge)
    }

    private class TabEntry(val tag: String, val fragmentClass: Class<*>, val args: Bundle?) {
        var fragment: Fragment? = null
    }

}
