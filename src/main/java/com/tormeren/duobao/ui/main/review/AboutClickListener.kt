/*
 * Opens a fixed address in CommonBrowserActivity with the clicked view's context; a null view
 * throws.
 */
package com.tormeren.duobao.ui.main.review

import android.view.View
import com.tormeren.duobao.ui.CommonBrowserActivity

/** 跳转关于监听 */
internal object AboutClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
        CommonBrowserActivity.startWithUrl(v!!.context, "https://links.example/url/UwaFzJkw")
    }
}
