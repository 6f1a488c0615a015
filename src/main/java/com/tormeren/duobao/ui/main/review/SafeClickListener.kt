/*
 * Ignores every click, giving the view a listener with no behavior.
 */
package com.tormeren.duobao.ui.main.review

import android.view.View

/** 安全中心入口的点击监听，不做任何处理 */
internal object SafeClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
    }
}
