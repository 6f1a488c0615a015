/*
 * A shared dialog button listener that ignores the click and button index.
 */
package com.tormeren.duobao.ui.main.review

import android.content.DialogInterface

/** 取消按钮的空点击监听 */
internal object NoOpDialogClickListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
