/*
 * Hosts one of five list screens in a single activity. Each companion starter puts a "key_type"
 * string into the intent, plus an id or a withdraw type where needed, and initViews reads it back
 * to pick a toolbar title and the fragment placed in fl_content. The extra keys the starters write
 * must match the ones initViews reads exactly, or the screen opens empty.
 */
package com.tormeren.duobao.ui.list

import android.content.Context
import android.content.Intent
import android.view.Gravity
import com.tormeren.duobao.R
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.list.fragment.FragmentCoinsDetail
import com.tormeren.duobao.ui.list.fragment.FragmentMessageList
import com.tormeren.duobao.ui.list.fragment.FragmentMineActivities
import com.tormeren.duobao.ui.list.fragment.FragmentReviewActivities
import com.tormeren.duobao.ui.list.fragment.FragmentWithDrawList
import com.tormeren.duobao.ui.main.widget.CoinNumberView

class ListInfoActivity : BaseActivity() {
    companion object {

        fun startCoinDetail(context: Context) {
            val intent = Intent(context, ListInfoActivity::class.java)
            intent.putExtra("key_type", "coin_detail")
            context.startActivity(intent)
        }

        @JvmStatic
        fun startReviewActivities(context: Context, keyId: String?) {
            val intent = Intent(context, ListInfoActivity::class.java)
            intent.putExtra("key_type", "review_activities")
            // The id may be null; it is passed on to FragmentReviewActivities as its search key.
            intent.putExtra("key_id", keyId)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startMineActivities(context: Context) {
            val intent = Intent(context, ListInfoActivity::class.java)
            intent.putExtra("key_type", "review_mine_activities")
            context.startActivity(intent)
        }

        fun startWithdrawList(context: Context, type: String?) {
            val intent = Intent(context, ListInfoActivity::class.java)
            intent.putExtra("key_type", "withdraw_list")
            // Only the value "wallet" selects the cash title in initViews; null or any other value
            // gets the coin title, and the value is also handed to FragmentWithDrawList.
            intent.putExtra("WITHDRAW_TYPE", type)
            context.startActivity(intent)
        }

        fun startMessageList(context: Context) {
            val intent = Intent(context, ListInfoActivity::class.java)
            intent.putExtra("key_type", "message_list")
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_list_normal
    }

    override fun initViews() {
        // A missing or unknown type matches no branch, leaving the toolbar untitled and fl_content
        // empty.
        val type = intent.getStringExtra("key_type")
        when (type) {
            "coin_detail" -> {
                toolbar.setTitle("流量币明细")
                // commitNowAllowingStateLoss runs the replace synchronously and does not throw if
                // state was already saved, so the fragment is attached before initViews returns.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_content, FragmentCoinsDetail.newInstance())
                    .commitNowAllowingStateLoss()
            }
            "review_activities" -> {
                toolbar.setTitle("往期查询")
                // The two review screens add a CoinNumberView at the right of the toolbar; the
                // other screens do not.
                val numberView = CoinNumberView(this)
                toolbar.addViewWithGravity(
                    numberView, Gravity.RIGHT
                )
                val keyId = intent.getStringExtra("key_id")
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_content, FragmentReviewActivities.newInstance(keyId))
                    .commitNowAllowingStateLoss()
            }
            "review_mine_activities" -> {
                toolbar.setTitle("我参与的活动")
                val numberView = CoinNumberView(this)
                toolbar.addViewWithGravity(numberView, Gravity.RIGHT)
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_content, FragmentMineActivities.newInstance())
                    .commitNowAllowingStateLoss()
            }

            "withdraw_list" -> {
                toolbar.setTitle("提现记录")
                val withdrawType = intent.getStringExtra("WITHDRAW_TYPE")
                // This overrides the title set just above, so the shown title depends only on the
                // withdraw type.
                if (withdrawType == "wallet") {
                    toolbar.setTitle("现金红包提现明细")
                } else {
                    toolbar.setTitle("流量币提现明细")
                }
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_content, FragmentWithDrawList.newInstance(withdrawType))
                    .commitNowAllowingStateLoss()
            }
            "message_list" -> {
                toolbar.setTitle("消息")
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_content, FragmentMessageList.newInstance())
                    .commitNowAllowingStateLoss()
            }
        }
    }

}
