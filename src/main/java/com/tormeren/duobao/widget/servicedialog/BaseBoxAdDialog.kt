/*
 * Shows a reward dialog with an animated treasure box, the reward text, an optional action button
 * with a multiplier, and an ad view supplied by MainAdManager. newInstance or the companion
 * showDialog packs a NormalRewardModel and its box types into the arguments. setDataToView reads
 * them once the view exists and fills or hides each part. onResume starts the close countdown,
 * which may post a ViewPosition event before invoking close and dismissing. onDestroy releases the
 * ad manager, and the instance showDialog swaps out any other dialog already added under the same
 * tag.
 */
package com.tormeren.duobao.widget.servicedialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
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
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.tormeren.duobao.R
import com.tormeren.duobao.app.AdClickHelper
import com.tormeren.duobao.event.ViewPosition
import com.tormeren.duobao.model.jsbridge.NormalRewardModel
import com.tormeren.duobao.ui.main.MainAdManager
import com.tormeren.duobao.ui.main.widget.BoxFrameAnimView
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.widget.CoinCountCashView
import com.tormeren.duobao.widget.CountDownView
import com.dratetia.support.ad.view.EmptyAdView
import com.dratetia.support.clutils.utils.AppStateUtils
import com.dratetia.support.shadowlayout.ShadowLinearLayout
import org.greenrobot.eventbus.EventBus

class BaseBoxAdDialog : BaseRewardDialog() {

    /**
     * Both come from the arguments in setDataToView: startType picks the box animation frames, and
     * endType picks the intro text and, when startType is "0", the final box icon.
     */
    private var startType: String? = null
    private var endType: String? = null

    /**
     * Stays null when the arguments hold no model; setDataToView then returns before filling any
     * view, and the countdown in onResume skips the event.
     */
    private var rewardModel: NormalRewardModel? = null
    private var rotateAnimator: ObjectAnimator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.widget_base_box_dialog, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is created, or the no-title style and custom
        // theme are not applied.
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog_style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDataToView(view)
    }


    /**
     * 获取到的值未知时，先进项固定值显示
     */
    private fun setDataToView(view: View) {
        view.run {
            val cardGuardianDialogAdContainer: EmptyAdView = this.findViewById(R.id.car_guardian_dialog_ad_container)
            val ivBg: ImageView = findViewById(R.id.iv_bg)
            val imgText: TextView = findViewById(R.id.img_text)
            val llImgText: LinearLayout = findViewById(R.id.ll_img_text)
            val normalText: TextView = findViewById(R.id.normal_text)
            val frontImg: BoxFrameAnimView = findViewById(R.id.front_img)
            val introText: TextView = findViewById(R.id.intro_text)
            val ivFrontImg: ImageView = findViewById(R.id.iv_front_img)
            val redImgView: ImageView = findViewById(R.id.red_img_view)
            val contentLayout: ShadowLinearLayout = findViewById(R.id.content_layout)
            val coinCount: CoinCountCashView = findViewById(R.id.coin_count)
            val buttonText: TextView = findViewById(R.id.button_text)
            val fl_button: FrameLayout = findViewById(R.id.fl_button)
            val tv_more: TextView = findViewById(R.id.tv_more)
            val closeView: CountDownView = findViewById(R.id.close_view)

            startType = arguments?.getString(KEY_TYPE_START)
            endType = arguments?.getString(KEY_TYPE_END)
            // Every value is read from the Bundle that newInstance builds, so a dialog created
            // without it finds null here.
            rewardModel = arguments?.getParcelable(KEY_MODEL)

            // Nothing below runs without a model, so the parts made visible at the end keep
            // whatever visibility the layout gives them.
            if (rewardModel == null) return

            val frameParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            frameParams.gravity = Gravity.CENTER
            // The ad view is attached centred at its own size only when the manager returns one;
            // otherwise the container stays empty.
            if (MainAdManager.takeAdView() != null) {
                cardGuardianDialogAdContainer.addView(MainAdManager.takeAdView(), frameParams)
            }
            val adLoader = MainAdManager.adLoader

            if (adLoader != null) {
                // With a finished loader and clicks allowed for 2, the close view is made
                // unclickable and the onLoaded callback below turns it back on; an unfinished
                // loader only gets a transparent background.
                if (adLoader.isFinished) {
                    if (AdClickHelper.isAdClickAllowed(2)) {
                        closeView.setDoneClickable(false) // 设置不可点击，最迟广告展示后设置可点击
                    }
                    closeView.setBackgroundColor(Color.WHITE)
                } else {
                    closeView.setBackgroundColor(Color.TRANSPARENT)
                }
                adLoader.onLoaded = {
                    closeView.setDoneClickable(true) // 最迟广告展示后设置可点击
                }
            }

            //背景旋转
            rotateAnimator = ObjectAnimator.ofFloat(ivBg, "rotation", 0f, 360f)
            // Linear interpolation with infinite repeats gives a steady turn of 360 degrees every
            // 2500 ms, with no easing at each loop boundary.
            rotateAnimator?.run {
                interpolator = LinearInterpolator()
                duration = 2500
                repeatCount = ValueAnimator.INFINITE
                start()
            }

            // Review-channel builds hide both the action button and the multiplier, whatever the
            // model holds.
            if (ReviewUtils.isAppReviewChannel(requireActivity())) {
                fl_button.visibility = View.GONE
                tv_more.visibility = View.GONE
            } else {
                // 按钮
                if (rewardModel?.buttonText.isNullOrBlank().not()) {
                    fl_button.visibility = View.VISIBLE
                    // The button text may carry HTML markup, so it is rendered through
                    // Html.fromHtml; a click runs the click callback first and then dismisses.
                    buttonText.text = Html.fromHtml(rewardModel?.buttonText)
                    fl_button.setOnClickListener {
                        click?.invoke()
                        dismissAllowingStateLoss()
                    }
                } else {
                    fl_button.visibility = View.GONE
                }

                // 倍数
                if (rewardModel?.more.isNullOrBlank().not()) {
                    tv_more.visibility = View.VISIBLE
                    // For example, a more of "3" shows "×3倍"; the play icon is put on the left of
                    // the button text only when a multiplier is present.
                    tv_more.text = "×" + rewardModel?.more + "倍"
                    buttonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wrapper_play, 0, 0, 0);
                } else {
                    tv_more.visibility = View.GONE
                }
            }

            // 描述
            if (rewardModel?.text.isNullOrBlank().not()) {
                normalText.visibility = View.VISIBLE
                // The description is HTML too, such as the coloured amount that the companion
                // showDialog builds.
                normalText.text = Html.fromHtml(rewardModel?.text)
            } else {
                normalText.visibility = View.GONE
            }

            // 开启后的描述
            if (rewardModel?.imageText.isNullOrBlank().not()) {
                imgText.visibility = View.VISIBLE
                imgText.text = rewardModel?.imageText
            } else {
                imgText.visibility = View.GONE
            }

            // Only the exact string "1" shows the coin rate; null or any other value hides it.
            coinCount.visibility = if ("1" == rewardModel?.isShowCoinRate) View.VISIBLE else View.GONE

            // This review check runs after the line above, so it overrides a "1" from the model.
            if (ReviewUtils.isAppReviewChannel(requireActivity())) {
                coinCount.visibility = View.GONE
            }

            //开启后的描述
            introText.text = when (endType) {
                "1" -> "成功开启青铜宝箱"
                "2" -> "成功开启白银宝箱"
                "3" -> "成功开启黄金宝箱"
                "4" -> "成功开启钻石宝箱"
                else -> "成功开启"
            }
            // The intro text is chosen from endType ("1" to "4", anything else falls back to the
            // plain wording) but the view is still hidden here.
            introText.visibility = View.GONE

            //宝箱动画图
            startType?.let {
                frontImg.setImgPathList(BoxImages.getBoxImages(it))
                // A startType of "0" also sets an end image picked by endType, on top of the
                // frames chosen by startType.
                if (startType == "0") {
                    //如果没有上宝箱宝箱，则显示对应的图片
                    frontImg.setEndImg(BoxImages.getBoxIcon(endType))
                }
                frontImg.startAnimation(0) { }
            }

            // These views are made visible only once a model is present and every part above has
            // been set up.
            contentLayout.visibility = View.VISIBLE
            redImgView.visibility = View.VISIBLE
            ivFrontImg.visibility = View.VISIBLE
            ivBg.visibility = View.VISIBLE
            llImgText.visibility = View.VISIBLE
            cardGuardianDialogAdContainer.visibility = View.VISIBLE
        }
    }

    //倒计时结束时，如果获得流量币，发送通知，然后关闭弹窗
    override fun onResume() {
        super.onResume()
        // The views are looked up again because the locals in setDataToView are not kept;
        // startCountDown is called on each resume.
        val closeView: CountDownView? = view?.findViewById(R.id.close_view)
        val normalText: TextView? = view?.findViewById(R.id.normal_text)

        if (closeView != null) {
            closeView.startCountDown {
                run {
                    // The event is posted only when the model text contains both "获得" and "流量币",
                    // as the text built in the companion showDialog always does; it carries the
                    // description view and the value 1.
                    if (rewardModel?.text != null && rewardModel?.text!!.contains("获得") && rewardModel?.text!!.contains("流量币")) {
                        EventBus.getDefault().post(ViewPosition(normalText, 1))
                    }
                    close?.invoke()
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Being non-cancelable, back presses and outside taps do not dismiss, so the countdown,
        // the button or the close callback end the dialog.
        isCancelable = false
        dialog?.setOnShowListener(null)
        dialog?.setOnCancelListener(null)
        dialog?.setOnDismissListener(null)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.run {
            val displayMetrics = resources.displayMetrics // 获取屏幕分辨率
            val params = attributes
            // The width is 85% of the screen, for example a 1080-pixel-wide screen gives 918
            // pixels.
            params.width = (displayMetrics.widthPixels * 0.85f).toInt() // 设置宽度
            params.gravity = Gravity.CENTER
            attributes = params
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The manager is released only when the fragment is destroyed, after the ad view has been
        // shown inside this dialog.
        MainAdManager.release()
    }

    override fun showDialog(manager: FragmentManager) {
        val beginTransaction: FragmentTransaction = manager.beginTransaction()
        val localFragment: Fragment? =
            manager.findFragmentByTag(this.javaClass.canonicalName)
        // Another instance under the same tag is removed first, so only one of these dialogs is
        // attached to the manager.
        if (localFragment != null && localFragment !== this) {
            beginTransaction.remove(localFragment)
        }
        if (isAdded) {
            beginTransaction.show(this)
        } else {
            beginTransaction.add(this, this.javaClass.canonicalName)
        }
        // Committing with state loss allowed avoids the exception thrown when the host has already
        // saved its state.
        beginTransaction.commitAllowingStateLoss()
    }

    companion object {
        private const val KEY_TYPE_START = "key_type_start"
        private const val KEY_TYPE_END = "key_type_end"
        private const val KEY_MODEL = "key_model"
        /**
         * The model's showType becomes the start type and openType the end type, and the whole
         * model is stored for setDataToView.
         */
        fun newInstance(model: NormalRewardModel): BaseBoxAdDialog {
            val dialog = BaseBoxAdDialog()
            val bundle = Bundle()
            bundle.putString(KEY_TYPE_START, model.showType)
            bundle.putString(KEY_TYPE_END, model.openType)
            bundle.putParcelable(KEY_MODEL, model)
            dialog.arguments = bundle
            return dialog
        }

        fun showDialog(
            adId: String?, fragment: Fragment, title: String?, amount: String?,
            showType: String?, openType: String?
        ) {
            // The amount is wrapped in a red font tag, for example "50" gives "获得<font
            // color='#F65348'>50</font>流量币", which also meets the check in onResume.
            val model = NormalRewardModel(
                adId,
                null,
                null,
                title,
                "获得<font color='#F65348'>" + amount + "</font>流量币", null,
                "1",
                openType, showType, null
            )

            val normalRewardDialog = newInstance(model)
            // The dialog is shown only on a valid fragment, and it goes through that fragment's
            // child manager so it follows the fragment's lifecycle.
            if (!AppStateUtils.isFragmentInvalid(fragment)) {
                normalRewardDialog.showDialog(fragment.childFragmentManager)
            }
        }
    }
}
