/*
 * Shows a modal confirm dialog whose title, content and button labels come from a fragment
 * arguments Bundle filled by the nested Builder. The button callbacks are copied into fields
 * instead. The view is inflated once, then populated from the Bundle, and button clicks dismiss
 * the dialog before running a callback. onStart sizes the window, and the private show swaps out
 * any earlier instance under the same tag.
 */
package com.tormeren.duobao.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tormeren.duobao.R

class CommonDialog: DialogFragment() {
    companion object

    /**
     * Collects text under fixed Bundle keys that bindArguments reads back. It never stores
     * descText, so a dialog it builds hides the description view.
     */
    class Builder {
        private val arguments: Bundle = Bundle()

        /**
         * Lambdas cannot go in the Bundle, so they are kept here and copied onto the dialog by
         * show.
         */
        private var positiveCallback: (() -> Unit)? = null
        private var negativeCallback: (() -> Unit)? = null
        fun setTitle(title: CharSequence): Builder {
            this.arguments.putCharSequence("titleText", title)
            return this
        }

        fun setContent(content: CharSequence): Builder {
            this.arguments.putCharSequence("contentText", content)
            return this
        }

        fun setPositiveButton(text: CharSequence): Builder {
            this.arguments.putCharSequence("positiveButtonText", text)
            return this
        }

        fun setPositiveCallback(block: () -> Unit): Builder {
            positiveCallback = block
            return this
        }

        fun setNegativeButton(text: CharSequence): Builder {
            this.arguments.putCharSequence("negativeButtonText", text)
            return this
        }

        fun setNegativeCallback(block: () -> Unit): Builder {
            negativeCallback = block
            return this
        }

        /**
         * Hands this same Bundle instance to the dialog, so the dialog reads whatever keys were
         * set before this call.
         */
        fun show(manager: FragmentManager) {
            val dialog = CommonDialog()
            dialog.arguments = arguments
            dialog.positiveCallback = positiveCallback
            dialog.negativeCallback = negativeCallback
            dialog.show(manager)
        }
    }

    /**
     * Kept across onCreateView calls so that a later call returns the already bound view.
     */
    private lateinit var contentView: View
    private lateinit var titleTextView: TextView
    private lateinit var contentTextView: TextView
    private lateinit var descTextView: TextView
    private lateinit var positiveButtonTextView: TextView
    private lateinit var negativeButtonTextView: TextView
    private var positiveCallback: (() -> Unit)? = null // 確定ボタン押下
    private var negativeCallback: (() -> Unit)? = null // キャンセルボタン押下

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置dialog的style
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflating, binding and setting listeners happen only on the first call for this
        // instance.
        if (!this::contentView.isInitialized) {
            contentView = inflater.inflate(R.layout.widget_common_dialog, container, false)
            bindViews()
            bindArguments()
        }
        return contentView
    }

    override fun onStart() {
        super.onStart()
        val dm = resources.displayMetrics
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val params = window.attributes
                // The window is the screen width minus 100 dp, for example 1080 px at density 3
                // gives 1080 - 300 = 780 px.
                params.width = (dm.widthPixels - 100 * dm.density).toInt()
                params.gravity = Gravity.CENTER
                window.attributes = params
            }
        }
        // Only the buttons close the dialog, since touches outside it are ignored.
        this.dialog?.setCanceledOnTouchOutside(false)
    }

    // 初始化view
    private fun bindViews() {
        titleTextView = contentView.findViewById(R.id.common_dialog_title)
        contentTextView = contentView.findViewById(R.id.common_dialog_content)
        descTextView = contentView.findViewById(R.id.common_dialog_desc)
        positiveButtonTextView = contentView.findViewById(R.id.common_dialog_positive_btn)
        negativeButtonTextView  = contentView.findViewById(R.id.common_dialog_negative_btn)
    }

    // 從bundle中設置view
    private fun bindArguments() {
        //setTitle and Content
        arguments?.getCharSequence("titleText")?.let {
            titleTextView.text = it
        }
        arguments?.getCharSequence("contentText")?.let {
            contentTextView.text = it
        }
        arguments?.let {
            // Defaults to the layout's own gravity when no contentGravity key is present.
            contentTextView.gravity = it.getInt("contentGravity", contentTextView.gravity)
        }
        arguments?.getCharSequence("descText")?.let {
            descTextView.text = it
        } ?: kotlin.run {
            descTextView.visibility = View.GONE
        }
        arguments?.let {
            descTextView.gravity = it.getInt("descGravity")
        }

        // setPositiveButton and NegativeButton
        arguments?.getCharSequence("positiveButtonText")?.let {
            positiveButtonTextView.text = it
        }
        arguments?.getCharSequence("negativeButtonText")?.let {
            negativeButtonTextView.text = it
        }
        arguments?.let {
            // The negative button shows unless showNegativeButton is explicitly false.
            negativeButtonTextView.visibility = if (it.getBoolean("showNegativeButton", true)) View.VISIBLE else View.GONE
        }

        // setButton CallBack
        positiveButtonTextView.setOnClickListener {
            // The dialog is dismissed before the callback runs, so a callback that opens another
            // dialog does not race this one.
            dismissAllowingStateLoss()
            positiveCallback?.invoke()
        }
        negativeButtonTextView.setOnClickListener {
            dismissAllowingStateLoss()
            negativeCallback?.invoke()
        }
    }

    private fun show(manager: FragmentManager) {
        val ft = manager.beginTransaction()
        // Any fragment already under this class's tag is removed in the same transaction, so at
        // most one is added under that tag.
        manager.findFragmentByTag(this::class.java.canonicalName)?.let {
            ft.remove(it)
        }
        // An instance that is already added is only shown again rather than added twice.
        if (this.isAdded) {
            ft.show(this)
        } else {
            ft.add(this, this::class.java.canonicalName)
        }
        // Commits without throwing even if the manager has already saved its state.
        ft.commitAllowingStateLoss()
    }
}
