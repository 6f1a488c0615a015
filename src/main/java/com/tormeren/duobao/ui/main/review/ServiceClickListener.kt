/*
 * Opens a fixed address in CommonBrowserActivity through the clicked view's context; a null view
 * throws because onClick forces it.
 */
package com.tormeren.duobao.ui.main.review

import android.view.View
import com.tormeren.duobao.ui.CommonBrowserActivity

/** 跳转用户协议监听 */
internal object ServiceClickListener : View.OnClickListener{  // object 就是单例
    override fun onClick(v: View?) {
        CommonBrowserActivity.startWithUrl(v!!.context, "https://links.example/url/ka8FzJk6")
    }
}
