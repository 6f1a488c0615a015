package com.tormeren.duobao.widget.servicedialog

import android.animation.ObjectAnimator
import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.tormeren.duobao.R
import com.tormeren.duobao.app.AdClickHelper
import com.tormeren.duobao.app.CustomApplication
import com.tormeren.duobao.event.ViewPosition
import com.tormeren.duobao.model.jsbridge.ImageTextPositionModel
import com.tormeren.duobao.model.jsbridge.NormalRewardModel
import com.tormeren.duobao.ui.main.MainAdManager
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.widget.CoinCountCashView
import com.tormeren.duobao.widget.CountDownTextView
import com.dratetia.support.ad.view.EmptyAdView
import com.dratetia.support.clutils.utils.AppStateUtils
import com.dratetia.support.clutils.utils.DisplayUtils
import com.facebook.drawee.view.SimpleDraweeView
import org.greenrobot.eventbus.EventBus

/**
 * Reward tip dialog whose content comes from the NormalRewardModel stored under "key_model". Its
 * ad view is released in onDestroy.
 */
class NormalRewardTipDialog : BaseRewardDialog() {

    private var animator: ObjectAnimator? = null

    companion object {
        /**
         * In the review channel this returns a BaseInfoAdDialog instead. Both variants receive the
         * same "key_model" argument, so callers only rely on BaseRewardDialog.
         */
        fun createDialog(model: NormalRewardModel): BaseRewardDialog {

            val dialog = if (ReviewUtils.isAppReviewChannel(CustomApplication.getAppContext())) {
                BaseInfoAdDialog()
            } else {
                NormalRewardTipDialog()
            }

            val bundle = Bundle().apply { putParcelable("key_model", model) }
            dialog.arguments = bundle
            return dialog
        }

        fun showInviteReward(rewardCoin: String?, activity: FragmentActivity) {
            val frontImageList: MutableList<String> = java.util.ArrayList()
            frontImageList.add("res://com.tormeren.duobao/" + R.drawable.icon_flow_coin_right)
            val model = NormalRewardModel(
                rewardCoin,
                frontImageList,
                ImageTextPositionModel("63", "78", "54", "22"),
                null,
                "邀请好友领取奖励成功",
                null,
                "1",
                null,
                null,
                null
            )

            val dialog = createDialog(model)

            // Skips showing when the activity is already destroyed, since its fragment manager can
            // no longer host the dialog.
            if (!AppStateUtils.isActivityDestroyed(activity)) {
                dialog.showDialog(activity.supportFragmentManager)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.widget_normal_reward_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The key must match the one written in createDialog. A missing argument yields null,
        // which leaves only the countdown handler wired.
        setDataToView(view, arguments?.getParcelable("key_model"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog_style)
    }

    private fun setDataToView(
        view: View,
        model: NormalRewardModel?
    ) {
        val adContainer: EmptyAdView = view.findViewById(R.id.car_guardian_dialog_ad_container)
        val ivBg: ImageView = view.findViewById(R.id.iv_bg)
        val imgText: TextView = view.findViewById(R.id.img_text)
        val buttonText: TextView = view.findViewById(R.id.button_text)
        val button: FrameLayout = view.findViewById(R.id.fl_button)
        val normalText: TextView = view.findViewById(R.id.normal_text)
        val frontImg: SimpleDraweeView = view.findViewById(R.id.front_img)
        val coinCount: CoinCountCashView = view.findViewById(R.id.coin_count)
        val more: TextView = view.findViewById(R.id.tv_more)
        val closeView: CountDownTextView = view.findViewById(R.id.close_view)

        // Registered before the null-model return so the countdown can still close the dialog when
        // no model arrived. When AdClickHelper allows it, the countdown end counts as a click;
        // otherwise it posts normalText's position and closes.
        closeView.bindEnd {
            val ad = AdClickHelper.isAdClickAllowed(1)
            if (ad) {
                click?.invoke()
                dismissAllowingStateLoss()

            } else {
                EventBus.getDefault().post(ViewPosition(normalText, 2))
                close?.invoke()
                dismissAllowingStateLoss()
            }
        }

        if (model == null) return

        val adViewLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        adViewLayoutParams.gravity = Gravity.CENTER

        if (MainAdManager.takeAdView() != null) {
            adContainer.addView(MainAdManager.takeAdView(), adViewLayoutParams)
        }

        // A non-null frontImageList must hold at least one entry or get(0) throws; a null list
        // passes null to the image view.
        frontImg.setImageURI(model.frontImageList?.get(0))

        // A linear interpolator with repeatCount -1 (infinite) gives a constant-speed spin, one
        // full turn per 2500 ms, with no easing pause between turns.
        animator = ObjectAnimator.ofFloat(ivBg, "rotation", 0f, 360f).apply {
            interpolator = LinearInterpolator()
            duration = 2500
            repeatCount = -1
            start()
        }

        if (model.buttonText.isNullOrBlank().not()) {
            button.visibility = View.VISIBLE
            buttonText.text = Html.fromHtml(model.buttonText)
            button.setOnClickListener {
                click?.invoke()
                dismissAllowingStateLoss()
            }
        } else {
            button.visibility = View.GONE
        }

        if (model.more.isNullOrBlank().not()) {
            more.visibility = View.VISIBLE
            // For example, more = "3" shows "×3倍". The play icon is added to the left of the
            // button text only in this case.
            more.text = "×${model.more}倍"
            buttonText.setCompoundDrawablesWithIntrinsicBounds(
                com.tormeren.duobao.R.drawable.wrapper_play,
                0,
                0,
                0
            )
        } else {
            more.visibility = View.GONE
        }

        if (model.text.isNullOrBlank().not()) {
            normalText.visibility = View.VISIBLE
            normalText.text = Html.fromHtml(model.text)
        } else {
            normalText.visibility = View.GONE
        }

        // Only the exact string "1" shows the coin view; null or any other value hides it.
        coinCount.visibility = if ("1" == model.isShowCoinRate) View.VISIBLE else View.GONE

        if (model.imageText.isNullOrBlank().not()) {
            imgText.visibility = View.VISIBLE

            val imageText = model.imageText
            if (imageText != null) {
                // Highlight the amount after the leading currency sign
                if (imageText.startsWith("￥") && imageText.length >= 2) {
                    val ss = SpannableString(imageText)
                    ss.setSpan(
                        ForegroundColorSpan(requireActivity().resources.getColor(R.color.common_light_yellow)),
                        1,
                        imageText.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    val ss1 = AbsoluteSizeSpan(18, true)
                    ss.setSpan(
                        ss1,
                        1,
                        imageText.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    imgText.text = ss
                } else {
                    imgText.text = imageText
                }
            }

            model.imageTextPosition?.let { position ->
                val width = DisplayUtils.dpToPx(position.width.toFloat())
                val height = DisplayUtils.dpToPx(position.height.toFloat())
                val layoutParams = FrameLayout.LayoutParams(width, height)
                // Only left and top margins are set, so x and y offset the text from the parent's
                // top-left corner. FrameLayout params assume a FrameLayout parent.
                layoutParams.setMargins(
                    DisplayUtils.dpToPx(position.x.toFloat()),
                    DisplayUtils.dpToPx(position.y.toFloat()),
                    0,
                    0
                )

                imgText.layoutParams = layoutParams
            }

        } else {
            imgText.visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Back press and outside touches no longer dismiss the dialog. Clearing the listeners
        // after super drops any set during setup, so closing happens only through the explicit
        // dismissAllowingStateLoss calls.
        isCancelable = false
        dialog?.setOnShowListener(null)
        dialog?.setOnCancelListener(null)
        dialog?.setOnDismissListener(null)
    }

    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = getDialog()
        if (dialog != null) {
            val dm = resources.displayMetrics
            val window = dialog.window
            if (window != null) {
                val params = window.attributes
                // Runs after super.onStart so the window exists. For example, a 1080 px wide
                // screen gives a 918 px dialog.
                params.width = (dm.widthPixels * 0.85f).toInt()
                params.gravity = Gravity.CENTER
                window.attributes = params
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        MainAdManager.release()
    }

    override fun showDialog(manager: FragmentManager) {
        val ft = manager.beginTransaction()
        // The tag is the class's canonical name, so any earlier instance of this dialog is removed
        // in the same transaction before this one is added or shown.
        val fragmentByTag = manager.findFragmentByTag(this.javaClass.canonicalName)
        if (fragmentByTag != null && fragmentByTag !== this) {
            ft.remove(fragmentByTag)
        }
        if (this.isAdded) {
            ft.show(this)
        } else {
            ft.add(this, this.javaClass.canonicalName)
        }
        // Allowing state loss avoids an exception after onSaveInstanceState, but the transaction
        // may be lost if state is restored.
        ft.commitAllowingStateLoss()
    }
}
