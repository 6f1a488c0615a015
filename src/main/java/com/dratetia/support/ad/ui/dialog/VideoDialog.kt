/*
 * Shows a centred dialog that cannot be cancelled, with close and go_on buttons. Each button
 * dismisses the dialog first and then forwards the click to its optional listener. show adds the
 * fragment or re-shows it in a single transaction tagged "VideoDialog".
 */
package com.dratetia.support.ad.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dratetia.support.ad.R

class VideoDialog : DialogFragment() {
    /**
     * Set by the caller before the buttons are used; a null listener means the button only
     * dismisses.
     */
    var onClickCloseListener: View.OnClickListener? = null
    var onClickGoOnListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.VideoDialog)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val layoutView =
                LayoutInflater.from(this.context).inflate(R.layout.clad_dialog_video, container, false)
        layoutView.findViewById<TextView>(R.id.close)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // dismissAllowingStateLoss lets the button work even after state has been
                        // saved; the listener runs after the dismiss is requested.
                        dismissAllowingStateLoss()
                        onClickCloseListener?.onClick(v)
                    }
                })
        layoutView.findViewById<TextView>(R.id.go_on)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dismissAllowingStateLoss()
                        onClickGoOnListener?.onClick(v)
                    }
                })
        return layoutView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With cancelling disabled, back presses and outside taps do nothing, so only the two
        // buttons close the dialog.
        isCancelable = false
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val dm = resources.displayMetrics
                val lp = window.attributes
                // The width is 80% of the screen width, truncated to an int; for example, 1080 px
                // gives 864 px.
                lp.width = (dm.widthPixels * 0.8).toInt()
                lp.gravity = Gravity.CENTER
                window.attributes = lp
            }
        }
    }

    fun show(fragmentManager: FragmentManager) {
        val ft = fragmentManager.beginTransaction()
        // Any other fragment already tagged "VideoDialog" is removed in the same transaction,
        // leaving one.
        val prev = fragmentManager.findFragmentByTag("VideoDialog")
        if (prev != null && prev !== this) {
            ft.remove(prev)
        }
        // An already-added fragment is shown instead of added again, because adding the same
        // fragment twice makes FragmentManager throw.
        if (isAdded) {
            ft.show(this)
        } else {
            ft.add(this, "VideoDialog")
        }
        // Allows show to be called after the host saved its state; the transaction may then be
        // lost if the state is restored.
        ft.commitAllowingStateLoss()
    }
}
