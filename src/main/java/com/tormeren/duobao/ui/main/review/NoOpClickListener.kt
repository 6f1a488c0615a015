/*
 * A shared click listener that ignores every click it receives.
 */
package com.tormeren.duobao.ui.main.review

import android.view.View

/** 空的点击监听 */
internal object NoOpClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
    }
}
