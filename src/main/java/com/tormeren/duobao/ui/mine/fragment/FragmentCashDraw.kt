/*
 * A withdrawal screen that shows the user's avatar, nickname and wallet balance from stored
 * preferences and then loads the wallet config over the network. The first entry of that config
 * becomes `withdrawModel`; its `amountList` is drawn as selectable tags in a flexbox, and its
 * `enable` flag turns the withdraw button on or off. Tag clicks set `withdrawNumber` and
 * `selectedTag`, which the withdraw click later copies into the model before comparing the amount
 * against the stored balance. A `UserInfoEvent` from EventBus refreshes the balance and reloads
 * the config, and the subscription lasts from `initViews` until `onDestroy`.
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
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.event.UserInfoEvent
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.mine.CashInfoModel
import com.tormeren.duobao.model.mine.WithdrawModel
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

class FragmentCashDraw : BaseFragment() {

    private lateinit var mainView:View
    private lateinit var fblayout: FlexboxLayout
    private lateinit var cashView:TextView
    private lateinit var sdPerson: SimpleDraweeView
    private lateinit var nickName: TextView
    private lateinit var etView: EditText
    private lateinit var withdraw: TextView
    private var withdrawModel: WithdrawModel? = null
    private var selectedTag: InfoTagView? = null
    private var withdrawNumber: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated and wired only once per fragment instance, and later calls return
        // the same view. This guard also keeps the EventBus registration in `initViews` from
        // running twice.
        if(!this::mainView.isInitialized){
            mainView = LayoutInflater.from(context)
                .inflate(R.layout.fragment_withdraw_cash, container, false)
            initViews()
        }
        return mainView
    }

    private fun initViews() {
        EventBus.getDefault().register(this)
        fblayout = mainView.findViewById(R.id.fblayout)
        cashView = mainView.findViewById(R.id.cash_view)
        sdPerson = mainView.findViewById(R.id.sd_person)
        nickName = mainView.findViewById(R.id.nick_name)
        withdraw = mainView.findViewById(R.id.withdraw)
        etView = mainView.findViewById(R.id.et_view)

        sdPerson.setImageURI(UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_AVATAR))
        nickName.text = UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_NICK_NAME)
        cashView.text = UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_WALLET)

        loadWithdrawInfo()
        setWithdrawClickListener()
    }

    private fun setWithdrawClickListener(){
        withdraw.setOnClickListener {
            try {
                // `withdrawModel` stays null until the config loads, so before then these
                // assignments do nothing and the later `let` opens no screen.
                withdrawModel?.descExtra = etView.text.toString()
                withdrawModel?.withdrawNumber = withdrawNumber

                // Compare the selected amount against the wallet balance
                var number = 0F
                val wallet = UserPrefManager.getStringValue(requireActivity(),UserPrefManager.PREFS_WALLET)
                // An empty or non-numeric stored balance makes `toFloat` throw, and the catch
                // below turns that into the error tip.
                val dWallet = wallet.toFloat()
                withdrawModel?.withdrawNumber?.let {
                    number = it.toFloat()
                }

                EventTracker.trackEvent(requireActivity(),"db_cash_click","提现点击_"+number)
                // With a balance of "10.5", a selected "10" opens the fill-name screen while "20"
                // shows the insufficient-balance tip. With no selected amount, `number` stays 0
                // and passes the check.
                if(number <= dWallet){
                    withdrawModel?.let { model -> WithdrawFillNameActivity.start(it.context, model) }
                }else{
                    Tips.show(it.context,"余额不足")
                }
            }catch (e:Exception){
                Tips.show(it.context,"金额异常，请重试")
            }

        }
    }

    private fun loadWithdrawInfo(){
        val api = CLData.create(DuobaoApi::class.java)
        val call = api.getWalletConfig()
        call.enqueue(object :Callback<ApiResponse<CashInfoModel>>{
            override fun onFailure(call: Call<ApiResponse<CashInfoModel>>, t: Throwable) {
                // When the fragment is no longer usable, the callback returns early, because
                // `requireActivity` throws once the fragment is detached.
                if(AppStateUtils.isFragmentUnusable(this@FragmentCashDraw)) return
                Tips.show(requireActivity(),"网络异常，请重试")
            }

            override fun onResponse(
                call: Call<ApiResponse<CashInfoModel>>,
                response: Response<ApiResponse<CashInfoModel>>
            ) {
                if(AppStateUtils.isFragmentUnusable(this@FragmentCashDraw)) return
                // Only the first element of the returned list is used, and any other elements are
                // ignored.
                val list = response.body()?.data?.list
                if(!list.isNullOrEmpty()){
                    withdrawModel = list[0]
                    setDataToView(withdrawModel)
                }else{
                    // A null body or an empty list ends up here and shows the server's message,
                    // which may itself be null.
                    Tips.show(requireActivity(),response.body()?.msg)
                }

            }
        })
    }

    private fun setDataToView(model: WithdrawModel?){
        // Only the exact string "1" enables the button. A null model or any other value disables
        // it and dims it to 30% opacity.
        if(model?.enable == "1"){
            withdraw.isEnabled = true
            withdraw.alpha = 1F
        }else{
            withdraw.isEnabled = false
            withdraw.alpha = 0.3F
        }

        // Clearing the old tags first keeps a reload from `updateUser` from duplicating them.
        fblayout.removeAllViews()
        model?.amountList?.forEach {
            val tag = InfoTagView(requireActivity())
            tag.bindContent(it, this::onClickItem)
            fblayout.addView(tag)
        }
        // Clicking the first tag selects it, so withdrawNumber starts as the first listed amount
        // without any user action; an empty amount list selects nothing.
        if (fblayout.childCount > 0) fblayout[0].performClick()
    }

    /**
     * This handler records the clicked amount and moves the highlight from the previous tag to the
     * new one. Clicking the already selected tag returns early, leaving the highlight unchanged.
     */
    private fun onClickItem(
        content: String,
        infoTagView: InfoTagView
    ) {
        withdrawNumber = content

        if (selectedTag != null) {
            if (selectedTag == infoTagView) {
                return
            }
            selectedTag!!.setSelect(false)
            infoTagView.setSelect(true)
        } else {
            infoTagView.setSelect(true)
        }
        selectedTag = infoTagView

    }

    /**
     * This runs when a `UserInfoEvent` is posted. Reloading the config rebuilds the tags and
     * reselects the first one, so any amount the user had picked is reset.
     */
    @Subscribe
    fun updateUser(event:UserInfoEvent){
        cashView.text = UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_WALLET)
        loadWithdrawInfo()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


}
