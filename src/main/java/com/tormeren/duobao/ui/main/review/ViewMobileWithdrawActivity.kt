/*
 * Shows three fixed coin options as selectable tags, the user's coin count, and a withdraw button
 * that only shows a shortage tip. initViews registers with EventBus, binds the views, fills in the
 * count, then builds the tags. populateItems clicks the first tag, so a selection exists from the
 * start. onClickItem keeps a single tag highlighted by remembering the last selected view.
 * updateUser refreshes the count on each UserInfoEvent until onDestroy unregisters.
 */
package com.tormeren.duobao.ui.main.review

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.core.view.get
import com.tormeren.duobao.R
import com.tormeren.duobao.event.UserInfoEvent
import com.tormeren.duobao.model.mine.CoinDrawItem
import com.tormeren.duobao.model.user.UserPrefs as CoinHelper
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.mine.widget.InfoTagView
import com.google.android.flexbox.FlexboxLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ViewMobileWithdrawActivity : BaseActivity(){

    private lateinit var tagLayout: FlexboxLayout
    private lateinit var coin: TextView
    private lateinit var btnWithdraw: TextView
    /**
     * The highlighted tag; it is null only until populateItems clicks the first tag.
     */
    private var selectTag: InfoTagView? = null
    private var selectedItem: CoinDrawItem? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw_view
    }

    override fun initViews() {
        toolbar.setTitle("话费兑换")
        EventBus.getDefault().register(this)
        tagLayout = findViewById(R.id.fblayout)
        coin = findViewById(R.id.coin_view)
        btnWithdraw = findViewById(R.id.withdraw)
        coin.text = CoinHelper.getCountCoin(this)
        loadCoinItems()
        bindWithdrawClick()
    }

    private fun bindWithdrawClick() {
        // Every click only shows the insufficient-coins tip.
        btnWithdraw.setOnClickListener(CoinShortageClickListener)
    }

    /**
     * Load the coin withdraw options list.
     */
    private fun loadCoinItems() {
        val items = mutableListOf<CoinDrawItem>()
        items.add(CoinDrawItem("5", "50000" , null, "1", null ))
        items.add(CoinDrawItem("10","100000", null, "1",null))
        items.add(CoinDrawItem("20","200000", null, "1", null))

        populateItems(items)
    }

    /**
     *  Add InfoTagView to the container according to the items, and click the first item by default.
     */
    private fun populateItems(items: MutableList<CoinDrawItem>) {
        // Clearing first keeps repeated calls from stacking duplicate tags.
        tagLayout.removeAllViews()
        items.forEach {
            val tagView = InfoTagView(this)
            tagView.bindItem(it) { item, tag -> onClickItem(item, tag) }
            tagLayout.addView(tagView)
        }
        // An empty list would leave no child at index 0, and get throws IndexOutOfBoundsException.
        tagLayout[0].performClick()
    }

    /**
     *  Click on the item to take effect, save the selected data
     */
    private fun onClickItem(item: CoinDrawItem, itemView: InfoTagView) {
        // selectedItem is set even when the same tag is clicked again, before the early return.
        selectedItem = item
        if (selectTag != null) {
            // Clicking the already selected tag leaves its highlight as it is.
            if (selectTag == itemView) {
                return
            }
            selectTag?.setSelect(false)
            itemView.setSelect(true)
        } else {
            itemView.setSelect(true)
        }
        selectTag = itemView
    }

    /**
     * Refreshes the coin count when the user info is updated.
     */
    @Subscribe
    public fun updateUser(event: UserInfoEvent) {
        coin.text = CoinHelper.getCountCoin(this)
    }

    /**
     * Unregistering pairs with the register call in initViews, so the bus drops its reference to
     * this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object Launcher {
        /**
         * Starts this screen with an explicit intent and no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, ViewMobileWithdrawActivity::class.java)
            context.startActivity(intent)
        }
    }
}
