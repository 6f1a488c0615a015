/*
 * Wraps one flippable card and a checkbox; tapping the card while the checkbox is visible toggles
 * the check and flips the card to its back when checked and to its front when unchecked.
 */
package com.tormeren.duobao.widget

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.tormeren.duobao.R
import com.dratetia.support.clutils.utils.DisplayUtils

class PokerCardView(context: Context) : FrameLayout(context) {

    private val mainView: View = LayoutInflater.from(context)
        .inflate(R.layout.widget_select_poker, this, true)
    private val pokerView: Rotate3dWithLayoutView = mainView.findViewById(R.id.poker_view)
    private val checkBox: CheckBox = mainView.findViewById(R.id.check_poker)

    init {
        val spaceH = DisplayUtils.dp2px(16f)
        // Five cards share 85% of the screen width less 16 dp, and the height keeps an 87:120
        // ratio: on a 1080 px screen at density 3, (918 − 48) / 5 = 174 px wide and 174 × 120 / 87
        // = 240 px high.
        val w = ((context.resources.displayMetrics.widthPixels*0.85).toInt() - spaceH)/5
        val h = w * 120/87

        pokerView.layoutParams = LinearLayout.LayoutParams(w, h)

        setOnClickListener {
            if (checkBox.visibility == View.VISIBLE) {
                checkBox.isChecked = !checkBox.isChecked
                if (checkBox.isChecked) {
                    pokerView.flipToBack(0)
                } else {
                    pokerView.flipToFront(0)
                }
            }
        }
    }

    fun setImages(bitmap: Bitmap?, back: Bitmap?) {
        pokerView.setBitmaps(bitmap, back)
    }

    fun flip(dur: Long) {
        pokerView.flipToFront(dur)
    }

    fun setCheckVisible(visible: Boolean) {
        checkBox.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun isChecked2(): Boolean {
        return checkBox.isChecked
    }

    /**
     * Sets only the check state; unlike a tap it does not flip the card.
     */
    fun setChecked2(checked: Boolean) {
        this.checkBox.isChecked = checked
    }

    fun isFront(): Boolean {
        return pokerView.showFront
    }

}
