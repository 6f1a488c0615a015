/*
 * Shows a reward dialog fragment that pairs a reward message with an ad view taken from
 * MainAdManager. The companion builds a NormalRewardModel from plain reward values, stores it in
 * the arguments and shows the fragment. onViewCreated reads the model back and binds it to the
 * layout. onResume starts the close countdown, which fires the close callback and dismisses.
 * onDestroy stops the spinning background and releases the shared ad manager.
 */
package com.tormeren.duobao.widget.servicedialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.view.animation.LinearInterpolator
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.tormeren.duobao.R
import com.tormeren.duobao.app.AdClickHelper
import com.tormeren.duobao.event.ViewPosition
import com.tormeren.duobao.model.jsbridge.ImageTextPositionModel
import com.tormeren.duobao.model.jsbridge.NormalRewardModel
import com.tormeren.duobao.ui.main.MainAdManager
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.widget.CoinCountCashView
import com.tormeren.duobao.widget.CountDownView
import com.dratetia.support.ad.view.EmptyAdView
import com.dratetia.support.clutils.utils.AppStateUtils
import com.dratetia.support.clutils.utils.DisplayUtils
import com.facebook.drawee.view.SimpleDraweeView
import org.greenrobot.eventbus.EventBus

/**
 * 奖励模版
 */
class BaseInfoAdDialog : BaseRewardDialog() {
    /**
     * Spins the background image forever; it is created in setDataToView and cancelled in
     * onDestroy.
     */
    private var rotationAnimator: ObjectAnimator? = null
    /**
     * Read from the arguments in onViewCreated, so it is null until the view exists and stays null
     * if the arguments hold no model.
     */
    private var model: NormalRewardModel? = null

    companion object {
        /**
         * The model goes into the arguments rather than a field, so it is restored if the fragment
         * is recreated.
         */
        fun newInstance(model: NormalRewardModel): BaseInfoAdDialog {
            val dialog = BaseInfoAdDialog()
            val bundle = Bundle()
            bundle.putParcelable("key_model", model)
            dialog.arguments = bundle
            return dialog
        }

        /**
         * @param title 标题
         * @param type 奖励类型
         * @param reward 获得金额
         * @param multiple 获得倍数
         */
        fun showDialog(
            title: String?,
            type: String?,
            activity: FragmentActivity,
            amount: String?,
            reward: String?,
            multiple: String?
        ) {
            // normalText becomes HTML for the text view. For example, type "2", multiple "3" and
            // reward "0.5" give a coloured 3 line, a break, then "获得" with a coloured "0.5元".
            var textInDialog = ""
            var normalText = ""
            var imageUrl = ""
            // 2 现金红包 1 流量币
            if (type == "2") {
                // The multiplier line is added only when multiple is non-blank; otherwise the
                // message starts straight at "获得".
                if (!multiple.isNullOrBlank()) {
                    textInDialog = "<font color='#efaf25'>${multiple}</font>倍奖励<br/> "
                }
                normalText += "${textInDialog}获得<font color='#F65348'>${reward}元</font>现金红包"
            } else {
                if (!multiple.isNullOrBlank()) {
                    textInDialog = "<font color='#efaf25'>${multiple}</font>倍奖励<br/> "
                }
                normalText += "${textInDialog}获得<font color='#F65348'>${reward}</font>流量币"
            }

            // Types other than "1" and "2" keep the raw amount as image text and leave imageUrl
            // empty.
            var imageText = amount
            if (type == "1") {
                imageText = null
                imageUrl = "res://com.tormeren.duobao/" + R.drawable.icon_flow_coin_right
            }
            if (type == "2") {
                // The "￥" prefix at index 0 is what setDataToView relies on when it styles every
                // character after the first.
                imageText = "￥$amount"
                imageUrl = "res://com.tormeren.duobao/" + R.drawable.icon_cash_right
            }

            val frontImage = arrayListOf<String>(imageUrl)
            // These strings are read back in setDataToView as width, height, x and y in dp.
            val imageTextPosition = ImageTextPositionModel("63", "78", "54", "22")
            val arguments =
                NormalRewardModel(
                    title,
                    frontImage,
                    imageTextPosition,
                    imageText, normalText, null, "1", null, null, null
                )
            val result = this.newInstance(arguments)
            // Skips showing when the activity is already destroyed, where a fragment transaction
            // would be pointless.
            if (!AppStateUtils.isActivityDestroyed(activity)) {
                result.showDialog(activity.supportFragmentManager)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val closeView = view?.findViewById<CountDownView>(R.id.close_view)
        val normalText = view?.findViewById<TextView>(R.id.normal_text)
        // The lambda runs when the countdown finishes. It posts the message view's position only
        // for flow-coin messages, which are those holding both "获得" and "流量币". It then calls the
        // close callback before dismissing.
        closeView?.startCountDown {
            if (model?.text?.contains("获得") == true && model?.text?.contains("流量币") == true) {
                EventBus.getDefault().post(ViewPosition(normalText, 1))
            }
            close?.invoke()
            dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        model = arguments?.getParcelable("key_model")
        // Without a model the layout stays unbound.
        val model = this.model ?: return
        setDataToView(view, model)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.widget_base_info_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back-press and outside-touch cancellation are turned off, so the countdown, the button
        // or the close view are the ways out.
        isCancelable = false
        // Clears any show, cancel and dismiss listeners already on the dialog.
        dialog?.setOnShowListener(null)
        dialog?.setOnCancelListener(null)
        dialog?.setOnDismissListener(null)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val metrics = resources.displayMetrics

            val window = it.window
            if (window != null) {
                val params = window.attributes

                // The dialog is 85% of the screen width; on a 1080 px wide screen this is 918 px.
                params.width = (metrics.widthPixels * 0.85f).toInt()
                params.gravity = Gravity.CENTER

                window.attributes = params
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog_style)
    }


    private fun setDataToView(view: View, model: NormalRewardModel) {
        val root = view.findViewById<View>(R.id.car_guardian_dialog_ad_container) as EmptyAdView
        val bgImage = view.findViewById<View>(R.id.iv_bg) as ImageView
        val imgText = view.findViewById<View>(R.id.img_text) as TextView
        val buttonText = view.findViewById<View>(R.id.button_text) as TextView
        val flButton = view.findViewById<View>(R.id.fl_button) as FrameLayout
        val normalText = view.findViewById<View>(R.id.normal_text) as TextView
        val frontImg = view.findViewById<View>(R.id.front_img) as SimpleDraweeView
        val coinCount = view.findViewById<View>(R.id.coin_count) as CoinCountCashView
        val tvMore = view.findViewById<View>(R.id.tv_more) as TextView
        val closeView = view.findViewById<View>(R.id.close_view) as CountDownView
        val layoutParams =
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }

        // The ad view is handed over by MainAdManager and centred inside the ad container. If none
        // is ready, the container stays empty.
        val adView = MainAdManager.takeAdView()
        if (adView != null) {
            root.addView(adView, layoutParams)
        }

        MainAdManager.adLoader?.let {
            // If the loader has already finished, the close view gets a white background. Its done
            // state is made unclickable when AdClickHelper allows clicks for case 2. If loading is
            // still running, the background is transparent.
            if (it.isFinished) {
                if (AdClickHelper.isAdClickAllowed(2)) {
                    closeView.setDoneClickable(false)
                }
                closeView.setBackgroundColor(Color.WHITE)
            } else {
                closeView.setBackgroundColor(Color.TRANSPARENT)
            }
            // Replaces the loader's onLoaded callback so a later load makes the close view's done
            // state clickable again.
            it.onLoaded = {
                closeView.setDoneClickable(true)
            }
        }

        // Only the first front image is shown.
        frontImg.setImageURI(model.frontImageList?.get(0))
        // One full turn every 2500 ms at constant speed, with no pause between turns.
        rotationAnimator = ObjectAnimator.ofFloat(bgImage, "rotation", 0f, 360f).apply {
            interpolator = LinearInterpolator()
            duration = 2500
            repeatCount = ValueAnimator.INFINITE
            start()
        }

        // In the review channel, the action button and the multiplier label are both hidden
        // whatever the model says.
        if (ReviewUtils.isAppReviewChannel(requireActivity())) {
            flButton.visibility = View.GONE
            tvMore.visibility = View.GONE
        } else {
            if (!model.buttonText.isNullOrBlank()) {
                flButton.visibility = ViewGroup.VISIBLE
                buttonText.text = Html.fromHtml(model.buttonText)
                // A button click fires the click callback and dismisses. The countdown's close
                // callback is not invoked on this path.
                flButton.setOnClickListener {
                    click?.invoke()
                    dismissAllowingStateLoss()
                }
            } else {
                flButton.visibility = ViewGroup.GONE
            }
            if (!model.more.isNullOrBlank()) {
                tvMore.visibility = ViewGroup.VISIBLE
                tvMore.text = "×${model.more}倍"
                // When a multiplier exists, a play icon is drawn to the left of the button text.
                buttonText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.wrapper_play,
                    0, 0, 0
                )
            } else {
                tvMore.visibility = ViewGroup.GONE
            }
        }

        if (!model.text.isNullOrBlank()) {
            normalText.visibility = View.VISIBLE
            normalText.text = Html.fromHtml(model.text)
        } else {
            normalText.visibility = View.GONE
        }

        // The coin-rate view shows only when isShowCoinRate is exactly "1", and the review channel
        // hides it again below.
        coinCount.visibility = if ("1" == model.isShowCoinRate) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (ReviewUtils.isAppReviewChannel(requireActivity())) {
            coinCount.visibility = View.GONE
        }

        if (!model.imageText.isNullOrBlank()) {
            imgText.visibility = View.VISIBLE
            model.imageText?.let {
                // The spans cover index 1 to the end, so the first character stays plain. For
                // "￥12", only "12" is coloured and drawn at 18 dp. The length check keeps at least
                // one character after the symbol.
                if (it.contains("￥") && it.length >= 2) {
                    val string = SpannableString(it)
                    val color =
                        requireActivity().resources.getColor(R.color.common_light_yellow)
                    string.setSpan(
                        ForegroundColorSpan(color),
                        1,
                        it.length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    );

                    string.setSpan(
                        AbsoluteSizeSpan(18, true),
                        1,
                        it.length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    );
                    imgText.text = string
                } else {
                    imgText.text = it
                }
            }
            // The image text is absolutely placed with dp values converted to pixels: margins come
            // from x and y, size from width and height.
            model.imageTextPosition?.let {
                val width: Int = DisplayUtils.dp2px(it.width.toFloat())
                val height: Int = DisplayUtils.dp2px(it.height.toFloat())
                val layoutParams = FrameLayout.LayoutParams(width, height).apply {
                    leftMargin = DisplayUtils.dp2px(it.x.toFloat())
                    topMargin = DisplayUtils.dp2px(it.y.toFloat())
                }
                imgText.layoutParams = layoutParams

            }
        } else {
            imgText.visibility = View.GONE
        }
    }

    /**
     * The tag is the class's canonical name, so at most one instance stays attached. An older one
     * is removed, and this instance is shown if already added or added otherwise.
     * commitAllowingStateLoss avoids an exception when committing after state has been saved.
     */
    override fun showDialog(fragmentManager: FragmentManager) {
        val transaction = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag(javaClass.canonicalName)
        if (prev != null && prev !== this) {
            transaction.remove(prev)
        }
        if (isAdded) {
            transaction.show(this)
        } else {
            transaction.add(this, javaClass.canonicalName)
        }
        transaction.commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        rotationAnimator?.cancel()
        rotationAnimator = null
        // Releases the shared ad manager whose ad view was taken in setDataToView.
        MainAdManager.release()
    }


}
