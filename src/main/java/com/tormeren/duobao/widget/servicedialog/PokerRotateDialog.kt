/*
 * A dialog fragment that shows a hand of poker cards and lets the user swap the cards they select.
 * It may first require a rewarded video, then posts the swap to the server and plays a short dot
 * animation on the button before showing the new cards. The arguments bundle supplies the model,
 * which drives the initial view state. The `video` field and the countdown view control what the
 * replace button does and whether it is enabled. After each swap, the server's remaining exchange
 * and video counts decide whether the user can continue and how.
 */
package com.tormeren.duobao.widget.servicedialog

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tormeren.duobao.R
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.ReplacePokerModel
import com.tormeren.duobao.model.jsbridge.PokerRotateModel
import com.tormeren.duobao.ui.VideoWrapper
import com.tormeren.duobao.ui.main.MainAdManager
import com.tormeren.duobao.utils.LoginManager
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.widget.CountDownOriginView
import com.tormeren.duobao.widget.PokerRotateView
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.ad.business.AdBusiness
import com.dratetia.support.ad.view.EmptyAdView
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AppStateUtils
import kotlin.LazyThreadSafetyMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Create it through `newInstance` so that `onCreateView` finds the model under `key_model`, then
 * display it with `showDialog`.
 */
class PokerRotateDialog : DialogFragment() {

    private lateinit var contentView: View  // 弹窗内容View
    private var model: PokerRotateModel? = null  // 弹窗数据
    private lateinit var adContainer: EmptyAdView  // 广告容器
    private lateinit var countDownView: CountDownOriginView
    private lateinit var prView: PokerRotateView
    private lateinit var tvTip: TextView //提示
    private lateinit var tvReplace: TextView //换牌按钮文案
    private lateinit var tvCoins: TextView //币
    private lateinit var tvCount: TextView //今日剩余次数
    private lateinit var buttonCont: ConstraintLayout //换牌按钮
    private lateinit var buttonContent: FrameLayout

    /**
     * The value "1" means a rewarded video must finish before the swap request. The same value is
     * passed to `changePoker`, and `onFinish` rewrites it after each swap.
     */
    private var video: String? = null
    private var type: String? = "3102"

    /**
     * `click` runs after each successful swap (code 0). `close` runs just before the
     * countdown-driven dismissal.
     */
    var click: (() -> Unit)? = null
    var close: (() -> Unit)? = null

    /**
     * Holds the shuffle animation timer so that `onDestroy` can cancel it before `onFinish`
     * touches views.
     */
    private var timer: CountDownTimer? = null

    private val videoWrapper: VideoWrapper by lazy(LazyThreadSafetyMode.NONE) {
        VideoWrapper(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If the view is recreated, the same inflated view is returned, so the views are looked
        // up, the model is bound and the countdown is started only once per instance.
        if (!this::contentView.isInitialized) {
            contentView = inflater.inflate(R.layout.widget_poker_rotate_dialog, container, false)
            adContainer = contentView.findViewById(R.id.car_guardian_dialog_ad_container)
            prView = contentView.findViewById(R.id.pr_view)
            tvTip = contentView.findViewById(R.id.tv_msg)
            buttonContent = contentView.findViewById(R.id.fl_button)
            buttonCont = contentView.findViewById(R.id.ct_cont)
            tvCoins = contentView.findViewById(R.id.tv_coins)
            tvCount = contentView.findViewById(R.id.tv_count)
            tvReplace = contentView.findViewById(R.id.tv_can)
            countDownView = contentView.findViewById(R.id.cd_view)
            // The button stays disabled until the countdown ends (see countDownEnd below).
            buttonCont.setEnabled(false)
            // Binding stops at `setDataToView`'s null check if the arguments have no model,
            // leaving the default layout.
            setDataToView(arguments?.getParcelable<PokerRotateModel>(key_model))
            // The callback passed here closes the dialog on its own. It notifies `close` first and
            // then dismisses, even if state has been saved.
            countDownView.startCountDown {
                close?.invoke()
                dismissAllowingStateLoss()
            }
        }
        return contentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.dialog_base_style)
    }

    private fun setDataToView(model: PokerRotateModel?) {
        // Every later step, including setting `countDownEnd`, depends on a non-null model.
        model ?: return

        this.model = model
        this.video = model.video
        // 添加广告
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        if (MainAdManager.takeAdView() != null) {
            adContainer.addView(MainAdManager.takeAdView(), layoutParams)
        }
        // When `isGet` is "1", the view is told the hand is already dealt. That matches the "开始换牌"
        // label and the visible tip set below.
        prView.loadPokers(model.poker, model.isGet == "1")

        // A blank `number` or a `number` of "0" means no swaps remain today, so the whole button
        // area and the tip are hidden.
        if (!model.number.isNullOrBlank() && model.number != "0") {
            buttonContent.visibility = View.VISIBLE
            tvTip.visibility = View.VISIBLE
            buttonCont.setOnClickListener {
                // Each click does one of two things. When the poker view is not checkable, the
                // click only enters selection mode (else branch). Once it is checkable, the click
                // submits the selected cards.
                if (prView.isCheckable()) {
                    if (prView.getSelectCount().isBlank()) {
                        Tips.show(it.context, "请选择您想换的牌")
                        return@setOnClickListener
                    }
                    if (video == "1") {
                        // Only `onClose` with `isRewarded()` true leads to the request. An error
                        // or an early close only shows a network tip and leaves the selection in
                        // place.
                        videoWrapper.showRewardVideo(object : AdBusiness.RewardListener() {
                            override fun onShow() {}

                            override fun onError(code: Int) {
                                if (AppStateUtils.isActivityInvalid(activity)) {
                                    return
                                }
                                Tips.show(
                                    activity, "当前网络状况不佳，请稍后重试"
                                )
                            }

                            override fun onClick() {}

                            override fun onClose() {
                                if (AppStateUtils.isActivityInvalid(activity)) {
                                    return
                                }
                                if (isRewarded()) {
                                    requestExchange()
                                } else {
                                    Tips.show(
                                        activity, "当前网络状况不佳，请稍后重试"
                                    )
                                }
                            }

                        })
                    } else {
                        requestExchange()
                    }
                } else {
                    //切换到选牌模式
                    if (video == "1") {
                        // In video mode the coin cost is hidden and a play icon is shown instead.
                        // In coin mode the price is shown and the icon is cleared.
                        tvCoins.visibility = View.GONE
                        tvReplace.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.svg_img_play,
                            0,
                            0,
                            0
                        )
                    } else {
                        tvCoins.visibility = View.VISIBLE
                        tvReplace.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    tvTip.visibility = View.GONE
                    prView.setCheckable(true)
                    tvReplace.text = "换牌"
                }
            }
            if (model.isGet == "1") {
                tvReplace.text = "开始换牌"
                tvTip.visibility = View.VISIBLE
            } else {
                tvReplace.text = "换牌"
                tvTip.visibility = View.GONE
            }
            if (video == "1") {
                tvCoins.visibility = View.GONE
                tvReplace.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_img_play, 0, 0, 0)
            } else {
                tvCoins.visibility = View.VISIBLE
                tvReplace.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            tvTip.text = Html.fromHtml(model.text)
            tvCoins.text = model.money
            tvCount.text = "今日剩余${model.number}次"
        } else {
            buttonContent.visibility = View.GONE
            tvTip.visibility = View.GONE
        }
        // Setting this on every bind makes the countdown's end re-enable the button that
        // `onCreateView` disabled.
        countDownView.countDownEnd = {
            buttonCont.setEnabled(true)
        }
    }


    private fun requestExchange(){
        model ?: return
        // The button and the poker view are locked so a second tap cannot send a duplicate
        // request. Both callbacks unlock them, unless the fragment is already invalid.
        buttonCont.setEnabled(false)
        //请求接口
        prView.setClickable(false)
        buttonCont.setClickable(false)
        CLData.createApi(DuobaoApi::class.java).changePoker(model?.activityId, prView.getSelectCount(), video)
            .enqueue(object : Callback<ApiResponse<ReplacePokerModel>> {
                override fun onFailure(call: Call<ApiResponse<ReplacePokerModel>>, t: Throwable) {
                    if (AppStateUtils.isFragmentInvalid(this@PokerRotateDialog)) {
                        return
                    }
                    Tips.show(activity, "网络异常，请稍后再试")
                    prView.setClickable(true)
                    buttonCont.setClickable(true)
                    buttonCont.setEnabled(true)
                }

                override fun onResponse(
                    call: Call<ApiResponse<ReplacePokerModel>>,
                    response: Response<ApiResponse<ReplacePokerModel>>
                ) {
                    if (AppStateUtils.isFragmentInvalid(this@PokerRotateDialog)) {
                        return
                    }
                    prView.setClickable(true)
                    buttonCont.setClickable(true)
                    buttonCont.setEnabled(true)
                    // Only code 0 counts as success. The user info is refreshed first, because a
                    // swap may have spent coins.
                    if (response.body()?.getCode() == 0) {
                        LoginManager.refreshUserInfo(requireActivity())
                        click?.invoke()
                        response.body()?.data?.let {
                            // `type` takes the response's `video_id`.
                            type = it.video_id
                            playShuffleAnimation(it)
                        }
                    } else {
                        Tips.show(requireActivity(), response.body()?.getMsg())
                    }
                }
            })
    }

    /**
     * 扑克牌过度动画
     */
    private fun playShuffleAnimation(data: ReplacePokerModel) {
        // The button is disabled and selection is turned off for the whole animation, so no new
        // swap can start until `onFinish` decides the next state.
        tvReplace.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        buttonCont.setEnabled(false)
        tvReplace.text = "正在换牌中"
        tvCoins.visibility = View.GONE
        prView.setCheckable(false)
        tvTip.visibility = View.VISIBLE


        // The counts, tip and new card fronts are bound right away, before the timer. If no swaps
        // remain, the "no more" label set here is replaced by the dot text on the first tick, and
        // `onFinish` sets it again.
        bindExchangeInfo(data)
        // The timer runs for 1200 ms with a tick every 400 ms. Each tick moves the label through
        // ".", "..", "..." and wraps "..." back to ".". Any label outside the cycle resets to the
        // base text.
        timer = object : CountDownTimer(1200,400){
            override fun onTick(millisUntilFinished: Long) {
                val text = tvReplace.text
                if (text == "正在换牌中") {
                    tvReplace.text = "正在换牌中."
                } else if (text == "正在换牌中.") {
                    tvReplace.text = "正在换牌中.."
                } else if (text == "正在换牌中..") {
                    tvReplace.text = "正在换牌中..."
                } else if (text == "正在换牌中...") {
                    tvReplace.text = "正在换牌中."
                } else {
                    tvReplace.text = "正在换牌中"
                }
            }

            override fun onFinish() {
                // Blank counts are read as 0. A non-blank value must be an integer string, because
                // `toInt` is used.
                val exchangeNum = if (data.exchange_num.isNullOrBlank()) 0 else data.exchange_num.toInt()
                val videoNum = if (data.video_num.isNullOrBlank()) 0 else data.video_num.toInt()
                countDownView.visibility = View.VISIBLE
                tvReplace.text = "继续换牌"
                buttonCont.setEnabled(true)
                tvCoins.visibility = View.GONE
                // Coin swaps take priority. For example, with exchange_num "1" and video_num "2",
                // the user continues paying coins, and `video` is cleared.
                if (exchangeNum > 0) {
                    tvCoins.visibility = View.VISIBLE
                    video = null
                    tvReplace.text = "继续换牌"
                } else if (videoNum > 0) {
                    // In the review channel, remaining video swaps are treated as none left. The
                    // button is disabled and the remaining-count area is hidden, the same as the
                    // final else branch.
                    if (ReviewUtils.isAppReviewChannel(tvReplace.context)) {
                        video = null
                        tvReplace.text = "今日已无法换牌，请明日继续参与"
                        buttonCont.setEnabled(false)
                        view?.findViewById<View>(R.id.fl_count)?.visibility = View.GONE
                    } else {
                        // The next swap will require a rewarded video before the request, as the
                        // click handler checks.
                        video = "1"
                        tvReplace.text = "继续换牌"
                    }
                } else {
                    video = null
                    tvReplace.text = "今日已无法换牌，请明日继续参与"
                    buttonCont.setEnabled(false)
                    view?.findViewById<View>(R.id.fl_count)?.visibility = View.GONE
                }
            }
        }
        timer?.start()
    }

    private fun bindExchangeInfo(data:ReplacePokerModel){
        val exchangeNum =
            if (data.exchange_num.isNullOrBlank()) 0 else data.exchange_num.toInt()
        val videoNum = if (data.video_num.isNullOrBlank()) 0 else data.video_num.toInt()
        tvTip.text = Html.fromHtml(data.competition_tips)
        tvCoins.text = model?.money
        // The shown total adds both kinds of swaps. For example, exchange_num "1" and video_num
        // "2" display "今日剩余3次".
        tvCount.text = "今日剩余${videoNum + exchangeNum}次"
        // When neither kind remains, the button is disabled and the price is hidden right away.
        if (exchangeNum <= 0 && videoNum <= 0) {
            tvReplace.text = "今日已无法换牌，请明日继续参与"
            buttonCont.setEnabled(false)
            tvCoins.visibility = View.GONE
        }
        // Each new card is passed to the poker view as a "color,number" string, in the order the
        // server returned them.
        val replace = mutableListOf<String>()
        data.poker?.let {
            for(po in it){
                replace.add("${po.color},${po.number}")
            }
        }
        prView.setReplaceToView(replace)
        prView.showFronts()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog can only be closed by code: the countdown callback or other callers. Back
        // presses and outside touches are ignored, and any dialog listeners are removed.
        isCancelable = false
        dialog?.setOnShowListener(null)
        dialog?.setOnCancelListener(null)
        dialog?.setOnDismissListener(null)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let { dialog ->
            val dm = resources.displayMetrics
            dialog.window?.let {
                val layoutParams = it.attributes
                // The width is 85% of the screen width. For example, a 1080 px wide screen gives a
                // 918 px wide dialog.
                layoutParams.width = (dm.widthPixels * 0.85f).toInt()
                layoutParams.gravity = Gravity.CENTER
                it.attributes = layoutParams
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ad manager is released and the shuffle timer is cancelled, so `onFinish` cannot run
        // against a destroyed view.
        MainAdManager.release()
        timer?.cancel()
    }

    fun showDialog(fragmentManager: FragmentManager) {
        val transaction = fragmentManager.beginTransaction()
        // Any other fragment registered under this class's tag is removed in the same transaction,
        // so only one such dialog stays attached.
        fragmentManager.findFragmentByTag(this.javaClass.canonicalName)?.takeIf { it !== this }?.let {
            transaction.remove(it)
        }
        // If this instance is already added, it is shown again instead of being added twice under
        // the same tag.
        if (isAdded) {
            transaction.show(this)
        } else {
            transaction.add(this, this.javaClass.canonicalName)
        }
        // The commit is allowed after state saving, so a late call does not throw, at the cost of
        // possibly losing the change.
        transaction.commitAllowingStateLoss()
    }


    companion object {
        private const val key_model = "key_model"

        fun newInstance(model: PokerRotateModel): PokerRotateDialog {
            val fragment = PokerRotateDialog()
            val bundle = Bundle()
            bundle.putParcelable(key_model, model)
            fragment.arguments = bundle
            return fragment
        }
    }
}
