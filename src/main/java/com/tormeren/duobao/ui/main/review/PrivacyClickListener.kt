/*
 * Opens a fixed address in CommonBrowserActivity with the clicked view's context; a null view
 * throws.
 */
package com.tormeren.duobao.ui.main.review

import android.view.View
import com.tormeren.duobao.ui.CommonBrowserActivity

/** 跳转隐私协议监听 */
internal object PrivacyClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
        CommonBrowserActivity.startWithUrl(v!!.context, "https://links.example/url/Hh9FzJk5")
    }
}
