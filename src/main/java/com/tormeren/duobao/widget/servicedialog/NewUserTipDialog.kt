/*
 * Shows a non-cancelable, centered dialog with a spinning background image, a message built around
 * the value of AppStatusPrefs.resolveContext, and a button that opens LoginActivity before
 * dismissing. Callers create it with newInstance and display it through showDialog, which replaces
 * any other fragment registered under the same tag. onCreateView inflates and wires the views on
 * the first call and reuses the cached view on later calls. onActivityCreated blocks cancelling,
 * onStart sizes the window, and onDestroy cancels the animator.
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
import androidx.fragment.app.FragmentManager
import com.tormeren.duobao.R
import com.tormeren.duobao.app.AppStatusPrefs
import com.tormeren.duobao.ui.login.LoginActivity

/**
 * @Name:     NewUserTipDialog
 * @Packages: com.tormeren.duobao.widget.servicedialog
 */
class NewUserTipDialog : DialogFragment() {
    companion object {
        fun newInstance(): NewUserTipDialog {
            val fragment = NewUserTipDialog()
            return fragment
        }
    }

    private lateinit var contentView: View
    private lateinit var bgImg: ImageView
    private lateinit var countDownView: TextView
    private lateinit var buttonText: TextView
    private lateinit var normalText: TextView

    /**
     * Created once in startRotateAnimation and reused, so a reused view restarts this same
     * animator instead of building a new one.
     */
    private var rotateAnimator: ObjectAnimator? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated and wired once. A repeated onCreateView returns the cached view, detached
        // from its old parent, without re-adding listeners; the animator is started again.
        if (!this::contentView.isInitialized) {
            contentView = inflater.inflate(R.layout.widget_new_user_tip_dialog, container, false)
            bgImg = contentView.findViewById(R.id.iv_bg)
            buttonText = contentView.findViewById(R.id.button_text)
            normalText = contentView.findViewById(R.id.normal_text)
            countDownView = contentView.findViewById(R.id.close_view)
            // Must run after the view lookups above, because it animates bgImg and configures
            // buttonText and normalText.
            startRotateAnimation()
            countDownView.setOnClickListener {
                dismissAllowingStateLoss()
            }

        } else {
            (contentView.parent as? ViewGroup)?.removeView(contentView)
            rotateAnimator?.start()
        }

        return contentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog_style)
    }

    private fun startRotateAnimation() {
        // One turn from 0 to 360 degrees every 2500 ms is 144 degrees per second; the end pose
        // equals the start, so repeats are seamless.
        rotateAnimator = ObjectAnimator.ofFloat(bgImg, "rotation", 0f, 360f).apply {
            interpolator = LinearInterpolator() // 线性插值器，保证匀速旋转
            duration = 2500 // 动画持续时间，单位为毫秒，2500 毫秒即 2.5 秒
            repeatCount = ObjectAnimator.INFINITE // 无限重复
            start()
        }

        buttonText.setOnClickListener {
            LoginActivity.start(it.context)
            dismissAllowingStateLoss()
        }

        // The text returned by AppStatusPrefs.resolveContext for this fragment's context is placed
        // inside font tags that color it.
        normalText.text = HtmlCompat.fromHtml(
            "恭喜获得<font color='#F23E32'>" + AppStatusPrefs.resolveContext(context) + "</font>流量币",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With cancelling off, only the close view or the button dismisses the dialog on the
        // user's side.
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
            // Uses 85% of the screen width, so a 1080 px screen gives 918 px; applied once the
            // dialog's window exists.
            params.width = (displayMetrics.widthPixels * 0.85F).toInt()
            params.gravity = Gravity.CENTER
            attributes = params
        }
    }

    override fun onDestroy() {
        rotateAnimator?.cancel()
        super.onDestroy()
    }

    fun showDialog(fragmentManager: FragmentManager) {
        val ft = fragmentManager.beginTransaction()
        // The fragment's canonical class name is the tag, so any different instance already added
        // under it is removed in the same transaction that adds or shows this one.
        val prevFragment = fragmentManager.findFragmentByTag(this.javaClass.canonicalName)
        if (prevFragment != null && prevFragment !== this) {
            ft.remove(prevFragment)
        }
        // An instance that is already added is only shown again, because adding it a second time
        // would throw.
        if (this.isAdded) {
            ft.show(this)
        } else {
            // 添加新的 Fragment
            ft.add(this, this.javaClass.canonicalName)
        }
        // Commits even after the host's state was saved, at the cost of this change not being
        // restored with that state.
        ft.commitAllowingStateLoss()
    }

}
