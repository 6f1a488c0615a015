/*
 * Shows a full-window dialog in a transparent style whose content is the progress-bar layout, set
 * when the dialog is first created.
 */
package com.tormeren.duobao.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.tormeren.duobao.R

class LoadingDialog(context: Context) : Dialog(context, R.style.simple_dialog_trans_style) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initContentView()
    }

    fun initContentView() {
        setContentView(R.layout.widget_progressbar)
    }

}
