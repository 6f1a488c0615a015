/*
 * Shows a reward dialog after a box is opened. The factory createDialog picks this dialog or a
 * BaseBoxAdDialog depending on the review channel, and packs the NormalRewardModel and its two
 * type strings into arguments. Once the view exists, setDataToView reads those arguments and fills
 * the text, button, multiplier and coin views from the model. It also attaches a pending ad view
 * from MainAdManager and starts a spinning background and a frame animation of the box. The dialog
 * closes through its button, which runs click, or through the countdown close view, which posts a
 * ViewPosition event and runs close; MainAdManager is released on destroy.
 */
package com.tormeren.duobao.widget.servicedialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.tormeren.duobao.R
import com.tormeren.duobao.event.ViewPosition
import com.tormeren.duobao.app.CustomApplication
import com.tormeren.duobao.model.jsbridge.NormalRewardModel
import com.tormeren.duobao.ui.main.MainAdManager
import com.tormeren.duobao.ui.main.widget.BoxFrameAnimView
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.widget.CoinCountCashView
import com.tormeren.duobao.widget.CountDownTextView
import com.dratetia.support.ad.view.EmptyAdView
import com.dratetia.support.shadowlayout.ShadowLinearLayout

import org.greenrobot.eventbus.EventBus

class BoxRewardTipDialog : BaseRewardDialog() {

    companion object {

        /**
         * On a review channel the returned dialog is a BaseBoxAdDialog rather than this class;
         * either way the same three argument entries are set, with showType as the start type and
         * openType as the end type.
         */
        fun createDialog(model: NormalRewardModel): BaseRewardDialog {
            val dialog: BaseRewardDialog = if (ReviewUtils.isAppReviewChannel(CustomApplication.getAppContext())) {
                BaseBoxAdDialog()
            } else {
                BoxRewardTipDialog()
            }

            val args = Bundle()
            args.putString("key_type_start", model.showType)
            args.putString("key_type_end", model.openType)
            args.putParcelable("key_model", model) //模型传递去
            dialog.arguments = args
            return dialog
        }

    }


    /**
     * Read from arguments in setDataToView; the value "0" also makes the frame animation end on
     * the icon chosen by endType.
     */
    private var startType: String? = null

    private var endType: String? = null

    private var rewardModel: NormalRewardModel? = null

    /**
     * Holds the infinite background rotation, assigned each time setDataToView runs.
     */
    private var rotateAnimator: ObjectAnimator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_box_reward_dialog, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, so the no-title style and custom theme
        // apply to it.
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog_style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDataToView(view)
    }

    private fun setDataToView(view: View) {
        val adContainer = view.findViewById<View>(R.id.car_guardian_dialog_ad_container) as EmptyAdView

        val ivBg = view.findViewById<View>(R.id.iv_bg) as ImageView //背景
        val imgText = view.findViewById<View>(R.id.img_text) as TextView
        val llImgText = view.findViewById<View>(R.id.ll_img_text) as LinearLayout
        val normalText = view.findViewById<View>(R.id.normal_text) as TextView
        val frontImg = view.findViewById<View>(R.id.front_img) as BoxFrameAnimView
        val introText = view.findViewById<View>(R.id.intro_text) as TextView
        val ivFrontImg = view.findViewById<View>(R.id.iv_front_img) as ImageView
        val redImgView = view.findViewById<View>(R.id.red_img_view) as ImageView
        val centerLayout = view.findViewById<View>(R.id.content_layout) as ShadowLinearLayout
        val coinCount = view.findViewById<View>(R.id.coin_count) as CoinCountCashView
        val buttonText = view.findViewById<View>(R.id.button_text) as TextView
        val flButton = view.findViewById<View>(R.id.fl_button) as FrameLayout
        val tvMore = view.findViewById<View>(R.id.tv_more) as TextView
        val closeView = view.findViewById<View>(R.id.close_view) as CountDownTextView

        startType = arguments?.getString("key_type_start")
        endType = arguments?.getString("key_type_end")


        // Without a model the method returns here, so the ad container and content layout, which
        // are made visible only at the end, stay as inflated.
        rewardModel = arguments?.getParcelable("key_model")

        (rewardModel ?: return).also {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            // The ad view is attached centred and wrap-sized; when MainAdManager has none, the
            // container is still shown later but stays empty.
            if (MainAdManager.takeAdView() != null) {
                adContainer.addView(MainAdManager.takeAdView(), params)
            }
            // One full turn every 2500 ms with a linear interpolator, repeated forever, gives a
            // constant-speed spin.
            rotateAnimator = ObjectAnimator.ofFloat(ivBg, "rotation", 0f, 360f).apply {
                interpolator = LinearInterpolator()
                duration = 2500
                repeatCount = ValueAnimator.INFINITE
            }
            rotateAnimator?.start()

            // The button is shown only for non-blank text; tapping it runs the click callback
            // before dismissing.
            val buttonTextValue = it.buttonText
            if (!buttonTextValue.isNullOrBlank()) {
                flButton.visibility = View.VISIBLE
                buttonText.text = Html.fromHtml(buttonTextValue)
                flButton.setOnClickListener {
                    click?.invoke()
                    dismissAllowingStateLoss()
                }
            } else {
                flButton.visibility = View.GONE
            }

            val more = it.more
            // A non-blank more value such as "2" shows the label ×2倍 and puts the play drawable to
            // the left of the button text.
            if (!more.isNullOrBlank()) {
                tvMore.visibility = View.VISIBLE
                tvMore.text = "×$more" + "倍"
                buttonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wrapper_play, 0, 0, 0)
            } else {
                tvMore.visibility = View.GONE
            }

            val textValue = it.text
            if (!textValue.isNullOrBlank()) {
                normalText.visibility = View.VISIBLE
                normalText.text = Html.fromHtml(textValue)
            } else {
                normalText.visibility = View.GONE
            }

            val imageTextValue = it.imageText
            if (!imageTextValue.isNullOrBlank()) {
                imgText.visibility = View.VISIBLE
                imgText.text = imageTextValue
            } else {
                imgText.visibility = View.GONE
            }

            // Only the exact string "1" shows the coin view; null or any other value hides it.
            coinCount.visibility =
                if (rewardModel?.isShowCoinRate == "1") View.VISIBLE else View.GONE

            // endType "1" to "4" select the bronze, silver, gold and diamond box messages; null or
            // any other value gives the generic message.
            if (endType == "1") {
                introText.text = "成功开启青铜宝箱"
            } else if (endType == "2") {
                introText.text = "成功开启白银宝箱"
            } else if (endType == "3") {
                introText.text = "成功开启黄金宝箱"
            } else if (endType == "4") {
                introText.text = "成功开启钻石宝箱"
            } else {
                introText.text = "成功开启"
            }

            // Without a start type no frame animation is set up; the image list comes from
            // BoxImages for startType, and only startType "0" also sets an end image chosen by
            // endType.
            startType?.let { startType ->
                frontImg.setImgPathList(BoxImages.getBoxImages(startType))
                if (this@BoxRewardTipDialog.startType == "0") {
                    frontImg.setEndImg(BoxImages.getBoxIcon(endType))
                }
                frontImg.startAnimation(0) {}
            }
            // When the countdown ends, a ViewPosition carrying normalText and 2 is posted before
            // close runs and the dialog is dismissed.
            closeView.bindEnd {
                EventBus.getDefault().post(ViewPosition(normalText, 2))
                this@BoxRewardTipDialog.close?.invoke()
                this@BoxRewardTipDialog.dismissAllowingStateLoss()
            }
            // These views are made visible only after all data has been bound.
            centerLayout.visibility = View.VISIBLE
            redImgView.visibility = View.VISIBLE
            ivFrontImg.visibility = View.VISIBLE
            ivBg.visibility = View.VISIBLE
            llImgText.visibility = View.VISIBLE
            adContainer.visibility = View.VISIBLE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // DialogFragment passes this to its dialog, so the back key is blocked as well as outside
        // taps.
        isCancelable = false //这个是用于控制是否可用点击空白区域取消
        dialog?.setOnShowListener(null)
        dialog?.setOnCancelListener(null)
        dialog?.setOnDismissListener(null)
    }

    override fun onStart() {
        super.onStart()
        dialog?.also {
            val displayMetrics = resources.displayMetrics
            it.window?.also { dialogWindow ->
                val lp = dialogWindow.attributes
                // Width is recomputed on every start, e.g. a 1080 px wide screen gives 918 px.
                lp.width = (displayMetrics.widthPixels * 0.85f).toInt() //宽度为屏幕的85%
                lp.gravity = Gravity.CENTER
                dialogWindow.attributes = lp
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared ad holder when the fragment is destroyed, after its ad view may have
        // been moved into this dialog.
        MainAdManager.release()
    }

    /**
     * The canonical class name is the tag, so another instance of this class already in the
     * manager is removed in the same transaction, and an instance that is already added is just
     * shown again.
     */
    override fun showDialog(fragmentManager: FragmentManager) {
        val transaction = fragmentManager.beginTransaction()
        val fragment = fragmentManager.findFragmentByTag(this.javaClass.canonicalName)
        if (fragment != null && fragment !== this) {
            //为了不重复显示dialog，在显示前移除已有的dialog
            transaction.remove(fragment)
        }
        if (isAdded) {
            transaction.show(this)
        } else {
            transaction.add(this, this.javaClass.canonicalName)
        }
        // commitAllowingStateLoss lets this run after the host's state is saved without throwing.
        transaction.commitAllowingStateLoss()
    }
}
