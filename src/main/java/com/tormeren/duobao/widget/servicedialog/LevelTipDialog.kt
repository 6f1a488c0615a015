/*
 * Displays a non-cancelable, centered dialog with a spinning background image and a message
 * stating the required and current level, read from the "req_level" and "current_level" arguments.
 * onCreateView inflates the layout once and calls startRotateAnimation, which also wires the
 * action button and fills in the message. onActivityCreated blocks cancelling, onStart sizes the
 * window, and onDestroy cancels the animator. The close view and the action button both leave
 * through dismissAllowingStateLoss.
 */
package com.tormeren.duobao.widget.servicedialog

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import com.tormeren.duobao.R
import com.tormeren.duobao.ui.CommonBrowserActivity
import com.tormeren.duobao.widget.CoinCountCashView

/**
 * @Name:     LevelTipDialog
 * @Packages: com.tormeren.duobao.widget.servicedialog
 */
class LevelTipDialog : DialogFragment() {
    companion object

    /**
     * Cached across onCreateView calls; the isInitialized check limits inflation and listener
     * setup to the first call.
     */
    private lateinit var contentView: View
    private lateinit var bgImg: ImageView
    private lateinit var imageText: TextView
    private lateinit var buttonText: TextView
    private lateinit var normalText: TextView
    private lateinit var coinCountView: CoinCountCashView
    private lateinit var countDownView: TextView

    /**
     * Kept so onDestroy can cancel the infinitely repeating rotation.
     */
    private var rotateAnimator: ObjectAnimator? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        if (!this::contentView.isInitialized) {
            contentView = inflater.inflate(R.layout.widget_level_tip_dialog, container, false)
            bgImg = contentView.findViewById(R.id.iv_bg)
            imageText = contentView.findViewById(R.id.img_text)
            buttonText = contentView.findViewById(R.id.button_text)
            normalText = contentView.findViewById(R.id.normal_text)
            coinCountView = contentView.findViewById(R.id.coin_count)
            countDownView = contentView.findViewById(R.id.cd_view)
            startRotateAnimation()
            countDownView.setOnClickListener {
                dismissAllowingStateLoss()
            }

        }

        return contentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog_style)
    }

    private fun startRotateAnimation() {
        // A turn from 0 to 360 degrees every 2500 ms is 144 degrees per second; the end angle
        // matches the start pose, so each repeat joins without a jump.
        rotateAnimator = ObjectAnimator.ofFloat(bgImg, "rotation", 0f, 360f).apply {
            interpolator = LinearInterpolator() // 线性插值器，保证匀速旋转
            duration = 2500 // 动画持续时间，单位为毫秒，2500 毫秒即 2.5 秒
            repeatCount = ObjectAnimator.INFINITE // 无限重复
            start()
        }

        buttonText.setOnClickListener {
            CommonBrowserActivity.startWithUrl(
                it.context, "fduobao://tab_main/open?tabIndex=2"
            )
            dismissAllowingStateLoss()
        }


        // Both levels are read as strings from the arguments and wrapped in font tags that color
        // them; a missing key is inserted as the text null.
        normalText.text = HtmlCompat.fromHtml(
            "本次提现需要流量等级达到<font color='#F23E32'>${arguments?.getString("req_level")}</font>级，您现在为<font color='#F23E32'>${arguments?.getString("current_level")}</font>级，领取流量币即可提升流量等级",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back presses and outside touches no longer dismiss the dialog, so the user closes it
        // through the close view or the button.
        isCancelable = false
        dialog?.setOnShowListener(null)
        dialog?.setOnCancelListener(null)
        dialog?.setOnDismissListener(null)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        val displayMetrics = this.resources.displayMetrics
        dialog.window?.apply {
            val params = attributes
            // The width is 85% of the screen width, so a 1080 px screen gives 918 px; this is set
            // in onStart, after the dialog's window exists.
            params.width = (displayMetrics.widthPixels * 0.85F).toInt()
            params.gravity = Gravity.CENTER
            attributes = params
        }
    }

    override fun onDestroy() {
        // Stops the infinite animator so it no longer drives bgImg once the fragment is destroyed.
        rotateAnimator?.cancel()
        rotateAnimator = null
        super.onDestroy()
    }

}
