/*
 * Shows a centered dialog holding a single image whose resource id comes from the "KEY_IMG"
 * argument, and dismisses it on any tap on the content. onCreateView inflates the layout once, and
 * onStart sets the window to 85% of the screen width. Because isCancelable is left unchanged, back
 * presses and outside taps also close it.
 */
package com.tormeren.duobao.widget.servicedialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.tormeren.duobao.R

/**
 * @Name:     NormalImageDialog
 * @Packages: com.tormeren.duobao.widget.servicedialog
 */
class NormalImageDialog : DialogFragment() {
    companion object

    private lateinit var contentView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        if (!this::contentView.isInitialized) {
            contentView = inflater.inflate(R.layout.widget_normal_image_dialog, container, false)
            // Bundle.getInt yields 0 when the key is absent; the image step is skipped only when
            // the fragment has no arguments at all.
            arguments?.getInt("KEY_IMG")?.apply {
                contentView.findViewById<ImageView>(R.id.iv_img)
                    .setImageResource(this)
            }
            // Clicking anywhere on the inflated root dismisses the dialog, even after the host's
            // state was saved.
            contentView.setOnClickListener {
                dismissAllowingStateLoss()
            }

        }

        return contentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.dialog_base_style)
    }


    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        val displayMetrics = this.resources.displayMetrics
        dialog.window?.apply {
            val params = attributes
            // For example, a 1080 px wide screen gives a 918 px wide dialog window.
            params.width = (displayMetrics.widthPixels * 0.85F).toInt()
            params.gravity = Gravity.CENTER
            attributes = params
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
