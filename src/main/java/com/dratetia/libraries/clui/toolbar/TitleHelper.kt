/*
 * Exposes a TextView's text as a title property that reads and writes straight through to the
 * view.
 */
package com.dratetia.libraries.clui.toolbar

import android.widget.TextView

internal class TitleHelper(
    private val titleView: TextView
) {

    var title: CharSequence
        set(value) {
            titleView.text = value
        }
        get() = titleView.text
}
