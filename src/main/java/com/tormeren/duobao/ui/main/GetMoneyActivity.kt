/*
 * Hosts FragmentGetMoney in the fl_content container of the shared list layout, under a toolbar
 * titled 流量币 with a CoinNumberView pinned to its right.
 */
package com.tormeren.duobao.ui.main

import android.content.Context
import android.content.Intent
import android.view.Gravity

import com.tormeren.duobao.R
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.main.fragment.FragmentGetMoney
import com.tormeren.duobao.ui.main.widget.CoinNumberView

class GetMoneyActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_list_normal
    }

    override fun initViews() {
        toolbar.title = "流量币"

        toolbar.addViewWithGravity(CoinNumberView(this),Gravity.RIGHT)
        intent.getStringExtra("key_id")
        // commitNowAllowingStateLoss attaches the fragment synchronously before initViews returns
        // and does not throw if state was already saved.
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, FragmentGetMoney()).commitNowAllowingStateLoss()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, GetMoneyActivity::class.java))
        }
    }
}
