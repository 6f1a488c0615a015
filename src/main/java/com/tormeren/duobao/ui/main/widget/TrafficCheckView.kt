/*
 * A two-tab toggle between a "today" tab (type 1) and a "month" tab (type 2), with selectedType
 * holding the current choice. setOnTypeChangeListener applies the stored type at once, firing the
 * callback one time. It then installs click handlers that check the tapped tab, re-add the tabs so
 * the chosen one comes last, report the new type and store it. setCurrentType selects through
 * those click handlers, so before a listener is set it only records the type for
 * setOnTypeChangeListener to apply later.
 */
package com.tormeren.duobao.ui.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.FrameLayout
import com.tormeren.duobao.R

class TrafficCheckView(context: Context, set: AttributeSet?) : FrameLayout(context, set) {

    private var selectedType = 1
    private var container: FrameLayout
    private var todayTab: CheckedTextView
    private var monthTab: CheckedTextView

    init {
        container = LayoutInflater.from(context).inflate(R.layout.widget_traffic_check, this, true) as FrameLayout
        todayTab = findViewById(R.id.today)
        monthTab = findViewById(R.id.month)
    }

    /**
     * Any stored value other than 1 or 2 skips the initial callback, but the click handlers are
     * still installed.
     */
    fun setOnTypeChangeListener(callback: (type: Int) -> Unit) {
        when(selectedType) {
            1 -> {
                todayTab.isChecked = true
                monthTab.isChecked = false
                detachTabs()
                // In a FrameLayout, later children draw on top, so adding the selected tab last
                // puts it above the other one.
                container.addView(monthTab)
                container.addView(todayTab)
                callback(1)
                selectedType = 1
            }
            2 -> {
                todayTab.isChecked = false
                monthTab.isChecked = true
                detachTabs()
                container.addView(todayTab)
                container.addView(monthTab)
                callback(2)
                selectedType = 2
            }
        }
        todayTab.setOnClickListener {
            // Tapping the tab that is already selected does nothing, so the callback fires only
            // when the type changes.
            if (selectedType == 1) return@setOnClickListener
            todayTab.isChecked = true
            monthTab.isChecked = false
            detachTabs()
            container.addView(monthTab)
            container.addView(todayTab)
            callback(1)
            selectedType = 1
        }
        monthTab.setOnClickListener {
            if (selectedType == 2) return@setOnClickListener
            todayTab.isChecked = false
            monthTab.isChecked = true
            detachTabs()
            container.addView(todayTab)
            container.addView(monthTab)
            callback(2)
            selectedType = 2
        }
    }

    /**
     * Emptying each tab's current parent and the container lets the addView calls that follow
     * work, since a view that still has a parent cannot be added again. Because inflating with
     * attachToRoot returns the root, container is this view itself, so after the first call the
     * tabs are its direct children.
     */
    fun detachTabs() {
        (todayTab.parent as? ViewGroup)?.removeAllViews()
        (monthTab.parent as? ViewGroup)?.removeAllViews()
        container.removeAllViews()
    }

    fun setCurrentType(type: Int) {
        // the click handlers skip the type that is already selected, so click first and store afterwards
        when(type) {
            1 -> {
                todayTab.performClick()
            }
            2 -> {
                monthTab.performClick()
            }
        }
        // The type is stored even when it is neither 1 nor 2, in which case no tab is clicked.
        selectedType = type

    }
}
