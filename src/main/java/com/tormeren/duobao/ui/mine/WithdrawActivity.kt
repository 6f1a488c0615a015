/*
 * Withdrawal screen with two pages, flow-coin withdrawal and cash red-packet withdrawal, each a
 * fragment in a ViewPager linked to a TabLayout. A toolbar action "提现记录" logs a tracking event and
 * opens the withdrawal history for the kind held in drawType. drawType starts as "coin" and the
 * tab listener updates it by comparing the selected tab's text with page 0's title, so the titles
 * in PagerAdapter and that comparison must stay in step.
 */
package com.tormeren.duobao.ui.mine

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.MenuItem
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tormeren.duobao.R
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.list.ListInfoActivity
import com.tormeren.duobao.ui.mine.fragment.FragmentCashDraw
import com.tormeren.duobao.ui.mine.fragment.FragmentCoinDraw
import com.dratetia.libraries.clui.tab.TabLayout
import com.dratetia.support.clutils.utils.DisplayUtils

class WithdrawActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw_cash
    }

    /**
     * "coin" matches page 0, the page shown when the screen opens.
     */
    private var drawType: String = "coin"

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    override fun initViews() {

        toolbar.setTitle("提现")

        // The item is added with group 0, id 0 and order 0. Returning true from its click handler
        // marks the click as consumed.
        toolbar.menu.add(0, 0, 0, "提现记录").apply {
            MenuItemCompat.setShowAsAction(this, MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                EventTracker.trackEvent(this@WithdrawActivity, "db_cash_click", "提现记录")
                ListInfoActivity.startWithdrawList(this@WithdrawActivity, drawType)

                true
            }

        }

        viewPager = findViewById(R.id.viewPager)
        viewPager.adapter = PagerAdapter(supportFragmentManager)
        tabLayout = findViewById(R.id.tabs)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setIndicatorWidth(DisplayUtils.dip2px(40f))
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#F23E32"))
        tabLayout.setTextBoldOnSelected(true)
        tabLayout.addOnTabSelectedListener(object: TabLayout.SimpleOnTabSelectedListener() {
            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // Any tab whose text is not exactly "流量币提现" maps to "wallet". Because the
                    // match is on text, not position, changing getPageTitle's strings changes
                    // which history list opens.
                    drawType = if (it.text == "流量币提现") "coin" else "wallet"
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })

    }

    /**
     * getCount fixes two pages: position 0 is FragmentCoinDraw, and every other position gets
     * FragmentCashDraw.
     */
    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return if (position == 0) FragmentCoinDraw() else FragmentCashDraw()
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) "流量币提现" else "现金红包提现"
        }

        override fun getCount(): Int {
            return 2
        }

    }

    /**
     * Because the companion object is named launcher, Kotlin callers can still write
     * WithdrawActivity.start(context).
     */
    companion object launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, WithdrawActivity::class.java))
        }
    }
}
