package com.dratetia.support.privacy

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * 隐私协议弹框: title, agreement text (a string resource whose links are filled from
 * "content_format_args" and open in the in-app browser) and a note; agree stores the agreement.
 */
class CLPrivacyAgreementDialog : DialogFragment(), View.OnClickListener {

    private lateinit var agreeView: TextView
    private lateinit var declineView: TextView

    var positiveButtonOnClickListener: DialogInterface.OnClickListener? = null
    var negativeButtonOnClickListener: DialogInterface.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.clp_captcha_dialog)
        // Closes only through its two buttons.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.clp_privacy_agreement_dialog, container, false)
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.textview_title).text = args.getString("protocol_title")
        view.findViewById<TextView>(R.id.textview_des).text = args.getString("protocol_des")
        val contentView = view.findViewById<TextView>(R.id.textview_content)
        val contentRes = args.getInt("protocol_content")
        if (contentRes != 0) {
            val formatArgs = args.getStringArrayList("content_format_args") ?: arrayListOf()
            val spannable =
                Html.fromHtml(getString(contentRes, *formatArgs.toTypedArray())) as Spannable
            for (span in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
                val link = ColorUrlSpan(span.url)
                link.color = Color.parseColor("#4f91f3")
                spannable.setSpan(link, spannable.getSpanStart(span), spannable.getSpanEnd(span),
                    spannable.getSpanFlags(span))
                spannable.removeSpan(span)
            }
            contentView.text = spannable
            contentView.movementMethod = LinkMovementMethod.getInstance()
        }
        agreeView = view.findViewById(R.id.button_confirm)
        declineView = view.findViewById(R.id.button_cancel)
        agreeView.setOnClickListener(this)
        declineView.setOnClickListener(this)
        return view
    }

    override fun onClick(view: View?) {
        dismissAllowingStateLoss()
        if (view == agreeView) {
            AgreementUtils.setAgreed(view.context)
            positiveButtonOnClickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        } else if (view == declineView) {
            negativeButtonOnClickListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val dm = resources.displayMetrics
            val layoutParams = window.attributes
            layoutParams.width = (dm.widthPixels - 60 * dm.density).toInt()
            layoutParams.gravity = Gravity.CENTER
            window.attributes = layoutParams
        }
        dialog?.setCanceledOnTouchOutside(false)
    }

    companion object {
        private const val TAG = "CLPrivacyAgreementDialog"

        /**
         * args: protocol_title, protocol_content (string resource), content_format_args,
         * protocol_des.
         */
        fun show(
            activity: FragmentActivity,
            args: Bundle,
            positive: DialogInterface.OnClickListener?,
            negative: DialogInterface.OnClickListener?
        ) {
            val dialog = CLPrivacyAgreementDialog()
            dialog.arguments = args
            dialog.positiveButtonOnClickListener = positive
            dialog.negativeButtonOnClickListener = negative
            val manager = activity.supportFragmentManager
            val transaction = manager.beginTransaction()
            manager.findFragmentByTag(TAG)?.let { transaction.remove(it) }
            transaction.add(dialog, TAG).commitAllowingStateLoss()
        }
    }
}
