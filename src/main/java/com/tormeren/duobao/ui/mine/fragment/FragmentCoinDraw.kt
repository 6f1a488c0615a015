/*
 * Shows the user's coin balance and lets them pick a withdrawal amount and start a withdrawal.
 * initViews fills the header from cached UserPrefs values, registers with EventBus and calls
 * loadCoinCash. The first CoinDrawModel from the server becomes the shared drawModel, and
 * setDataToView builds one InfoTagView per amount. A tap on the withdraw button copies the typed
 * text and the selected item onto drawModel, asks the server to check it, and on success opens
 * WithdrawFillNameActivity with that model. Each UserInfoEvent refreshes the balance and reloads
 * the options.
 */
package com.tormeren.duobao.ui.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.get
import com.tormeren.duobao.R
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.event.UserInfoEvent
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.SimpleResponse
import com.tormeren.duobao.model.mine.CoinCashModel
import com.tormeren.duobao.model.mine.CoinDrawItem
import com.tormeren.duobao.model.mine.CoinDrawModel
import com.tormeren.duobao.model.user.UserPrefs as UserPrefManager
import com.tormeren.duobao.ui.main.BaseFragment
import com.tormeren.duobao.ui.mine.WithdrawFillNameActivity
import com.tormeren.duobao.ui.mine.widget.InfoTagView
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AppStateUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.flexbox.FlexboxLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentCoinDraw : BaseFragment() {
    private lateinit var mainView: View
    private lateinit var fbLayout: FlexboxLayout
    private lateinit var cashView: TextView
    private lateinit var coinView: TextView
    private lateinit var nickName: TextView
    private lateinit var sdPerson: SimpleDraweeView
    private lateinit var withdraw: TextView
    private lateinit var etView: EditText

    /**
     * Holds the tag that is currently highlighted, so onClickItem can clear its highlight when
     * another tag is picked.
     */
    private var selectedTag: InfoTagView? = null
    /**
     * Null until loadCoinCash succeeds; before that, the safe calls in the click listener leave it
     * untouched.
     */
    private var drawModel: CoinDrawModel? = null
    private var selectedItem: CoinDrawItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mainView is kept across view recreation, so inflation, initViews and the EventBus
        // register call run only once per fragment instance.
        if (!::mainView.isInitialized) {
            mainView = LayoutInflater.from(context).inflate(R.layout.fragment_withdraw_coin, container, false)
            initViews()
        }
        return mainView
    }

    private fun initViews() {
        EventBus.getDefault().register(this)
        fbLayout = mainView.findViewById(R.id.fblayout)
        cashView = mainView.findViewById(R.id.cash_view)
        coinView = mainView.findViewById(R.id.coin_view)
        sdPerson = mainView.findViewById(R.id.sd_person)
        nickName = mainView.findViewById(R.id.nick_name)
        withdraw = mainView.findViewById(R.id.withdraw)
        etView = mainView.findViewById(R.id.et_view)

        // Cached values show at once, before any server response arrives.
        sdPerson.setImageURI(UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_AVATAR))
        coinView.text = UserPrefManager.getCountCoin(requireActivity())
        cashView.text = "≈" + UserPrefManager.getCountCoinToCash(requireActivity()) + "元"

        loadCoinCash()

        setWithdrawListener()
    }

    private fun setWithdrawListener() {
        withdraw.setOnClickListener {
            try {
                // The input text and the selected item are written onto the shared drawModel,
                // which is the same object later handed to WithdrawFillNameActivity.
                drawModel?.descExtra = etView.text.toString()
                drawModel?.withdrawNumber = selectedItem
                val countCoin = UserPrefManager.getCountCoin(requireActivity())
                // Parsing aborts the withdrawal when the values are not numbers
                countCoin.toFloat()
                drawModel?.withdrawNumber?.requireCoin?.toFloat()
                submitWithdraw()
            } catch (e:Exception){
                Tips.show(it.context, "金额异常，请重试")
            }
        }
    }

    private fun submitWithdraw() {
        // The server checks the type and amount first; only a response code of 0 moves on to the
        // next screen.
        CLData.create(DuobaoApi::class.java).checkCoinWithdraw(drawModel?.type, drawModel?.withdrawNumber?.amount)
                .enqueue(object : Callback<SimpleResponse> {
                    override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                        // Callbacks can arrive after the fragment is gone, and requireActivity
                        // throws when the fragment is detached, so they return early.
                        if (AppStateUtils.isFinishing(this@FragmentCoinDraw)) return
                        Tips.show(requireActivity(), "网络异常请重试")
                     }

                    override fun onResponse(call: Call<SimpleResponse>, response: Response<SimpleResponse>) {
                        if (AppStateUtils.isFinishing(this@FragmentCoinDraw)) return
                        // A null body counts as a failure and shows the body's message, which is
                        // then null as well.
                        if (response.body()?.code == 0) {
                            drawModel?.let { WithdrawFillNameActivity.start(requireActivity(), it) }
                        } else {
                            Tips.show(requireActivity(), response.body()?.msg)
                        }
                    }
                })

    }

    private fun loadCoinCash() {
        CLData.create(DuobaoApi::class.java).coinConfig
                .enqueue(object : Callback<ApiResponse<CoinCashModel>> {
                    override fun onFailure(call: Call<ApiResponse<CoinCashModel>>, t: Throwable) {
                        if (AppStateUtils.isFinishing(this@FragmentCoinDraw)) return
                        Tips.show(requireActivity(), "网络异常，请重试")
                    }

                    override fun onResponse(call: Call<ApiResponse<CoinCashModel>>, response: Response<ApiResponse<CoinCashModel>>) {
                        if (AppStateUtils.isFinishing(this@FragmentCoinDraw)) return

                        // A null body, null data or empty list all end up here; otherwise only the
                        // first model in the list is used.
                        if (response.body()?.data?.list.isNullOrEmpty()) {
                            Tips.show(requireActivity(), response.body()?.msg)
                        } else {
                            drawModel = response.body()?.data?.list?.get(0)
                            setDataToView(drawModel)
                        }
                    }
                })
    }


    private fun setDataToView(drawModel: CoinDrawModel?) {
        // Only the exact string "1" enables the button; null or any other value dims it to 0.3
        // alpha and disables it.
        withdraw.alpha = if (drawModel?.enable == "1") 1f else 0.3f
        withdraw.isEnabled = drawModel?.enable == "1"

        // loadCoinCash runs again on every UserInfoEvent, so old tags are cleared before
        // rebuilding.
        fbLayout.removeAllViews()
        // -1 means no valid item has been found yet. For isValid values ["0","1","1"] the result
        // is index 1, the first valid item.
        var selectedIndex = -1
        drawModel?.amountList?.forEachIndexed { index, item ->
            val tagView = InfoTagView(requireActivity())
            tagView.bindItem(item) { itemInner, viewInner ->
                onClickItem(itemInner, viewInner)
            }

            if (item.isValid == "1" && selectedIndex < 0) {
                selectedIndex = index
            }

            fbLayout.addView(tagView)
        }
        if (selectedIndex >= 0) {
            // Tags were added in list order, so the child index equals the list index. The default
            // choice is made by simulating a tap on that tag rather than by setting its state
            // directly.
            fbLayout[selectedIndex].performClick()
        }
    }

    /**
     * 点击选中
     */
    private fun onClickItem(item: CoinDrawItem, tag: InfoTagView) {
        // This is assigned before the same-tag check, so tapping the already selected tag assigns
        // the same item again.
        selectedItem = item
        if (null != selectedTag) {
            // Tapping the selected tag leaves it selected; a selection can only move to another
            // tag, never be cleared.
            if (selectedTag == tag) {
                return
            } else {
                selectedTag?.setSelect(false)
                tag.setSelect(true)
            }
        } else {
            tag.setSelect(true)
        }
        selectedTag = tag
    }

    /**
     * EventBus calls this on each posted UserInfoEvent, and it reloads the options as well as the
     * balance.
     */
    @Subscribe
    fun updateUser(event: UserInfoEvent) {
        coinView.text = UserPrefManager.getCountCoin(requireActivity())
        cashView.text = "≈" + UserPrefManager.getCountCoinToCash(requireActivity()) + "元"

        loadCoinCash()
    }


    /**
     * This pairs with the single register call in initViews.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object

}
