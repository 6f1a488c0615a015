/*
 * Shows a dialog that asks the user to allow a third-party service, whose name comes from the
 * "serverName" argument. Create it with newInstance, assign the two button listeners, then call
 * show. Either button first dismisses the dialog and then calls the matching listener. The back
 * key and touches outside do not close it. The listeners live only in fields, not in the arguments
 * bundle.
 */
package com.dratetia.support.privacy

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * 提示授权弹框
 */
internal class CLPrivacyThirdPartAgreementDialog : DialogFragment(), View.OnClickListener {

    /**
     * Kept across onCreateView calls so the layout is inflated and wired only once per instance.
     */
    private lateinit var contentView: View
    private lateinit var contentTextView: TextView
    private lateinit var confirmTextView: TextView
    private lateinit var cancelTextView: TextView

    /**
     * Called with BUTTON_POSITIVE after the confirm button dismisses the dialog.
     */
    var positiveButtonOnClickListener: DialogInterface.OnClickListener? = null
    var negativeButtonOnClickListener: DialogInterface.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE,
            R.style.clp_captcha_dialog
        )
        // Stops the back key from closing the dialog; onStart handles touches outside.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // On a later call the already inflated view is returned as it is.
        if (!this::contentView.isInitialized) {
            contentView =
                inflater.inflate(R.layout.clp_third_part_grant_dialog, container, false)
            contentTextView = contentView.findViewById(R.id.textview_content)
            confirmTextView = contentView.findViewById(R.id.button_confirm)
            cancelTextView = contentView.findViewById(R.id.button_cancel)

            confirmTextView.setOnClickListener(this)
            cancelTextView.setOnClickListener(this)
        }
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fallback "第三方" is used when the argument key is absent.
        contentTextView.text =
            getString(R.string.clp_third_part_dialog_content, this.arguments?.getString("serverName", "第三方"))
    }

    override fun onClick(view: View?) {
        // Dismissing first means the listener runs while the dialog is already closing.
        dismissAllowingStateLoss()
        if (view == confirmTextView) {
            positiveButtonOnClickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        } else if (view == cancelTextView) {
            negativeButtonOnClickListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        }
    }

    fun show(fragmentManager: FragmentManager) {
        val transaction = fragmentManager.beginTransaction()
        // Removing an earlier instance with the same tag in the same transaction keeps a single
        // dialog showing.
        val prev = fragmentManager.findFragmentByTag("CLPrivacyThirdPartAgreementDialog")
        if (prev != null) {
            transaction.remove(prev)
        }
        // commitAllowingStateLoss lets this run even after the host has saved its state.
        transaction.add(this, "CLPrivacyThirdPartAgreementDialog").commitAllowingStateLoss()
    }

    // 设置对话框宽度并居中
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val dm = resources.displayMetrics
            val layoutParams = window.attributes
            // Leaves 100 dp of total margin; at 1080 px wide and density 3, the width is 1080 −
            // 300 = 780 px.
            layoutParams.width = (dm.widthPixels - 100 * dm.density).toInt()
            layoutParams.gravity = Gravity.CENTER
            window.attributes = layoutParams
        }
        dialog?.setCanceledOnTouchOutside(false)
    }

    companion object {
        /**
         * Puts the name in arguments, so onActivityCreated can read it after the fragment is
         * recreated.
         */
        fun newInstance(serverName: String): CLPrivacyThirdPartAgreementDialog {
            val dialog = CLPrivacyThirdPartAgreementDialog()
            val bundle = Bundle()
            bundle.putString("serverName", serverName)
            dialog.arguments = bundle
            return dialog
        }
    }
}
