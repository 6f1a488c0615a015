/*
 * Passes the clicked view's context and a fixed shortage message to Tips.show.
 */
package com.tormeren.duobao.ui.main.review

import android.view.View
import com.dratetia.libraries.clui.tips.Tips

/** 流量币数量不足监听 */
internal object CoinShortageClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
        Tips.show(v!!.context, "流量币不足哦！")
    }
}
