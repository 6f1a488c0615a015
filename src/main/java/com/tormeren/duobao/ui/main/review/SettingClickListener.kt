/*
 * Opens ViewSettingActivity from the context of whichever view was clicked.
 */
package com.tormeren.duobao.ui.main.review

import android.view.View

internal object SettingClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        ViewSettingActivity.start(view.context)
    }
}
