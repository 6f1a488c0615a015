/*
 * Lays out a row of PokerCardView, one per card name, and tracks whether cards may be picked;
 * turning checking on or off clears every card's check.
 */
package com.tormeren.duobao.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.tormeren.duobao.utils.poker.PokerCards

class PokerRotateView(context: Context, attr: AttributeSet?) : LinearLayout(context, attr) {

    private val pokerViews = mutableListOf<PokerCardView>()
    private var checkable = false

    /**
     * Appends cards without removing earlier ones, so calling it twice doubles the row; finish
     * false makes the cards checkable.
     */
    fun loadPokers(map: List<String>?, finish: Boolean) {
        map?.forEach {
            PokerCardView(context).also {pokerCardView ->
                pokerViews.add(pokerCardView)
                pokerCardView.setImages(PokerCards.loadCard(context, it), PokerCards.loadBackCard(context))
                addView(pokerCardView)
            }
        }
        setCheckable(!finish)
    }

    /**
     * Replaces card images by position, so the list must not be longer than the cards already
     * loaded or pokerViews[index] throws.
     */
    fun setReplaceToView(map: List<String>?) {
        map?.forEachIndexed { index, s ->
            pokerViews[index].also {pokerCardView ->
                pokerCardView.setImages(PokerCards.loadCard(context, s), PokerCards.loadBackCard(context))
            }
        }
        setCheckable(false)
    }

    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
        pokerViews.forEach {pokerCardView ->
            pokerCardView.setCheckVisible(checkable)
            pokerCardView.setChecked2(false)
        }
    }

    fun isCheckable(): Boolean {
        return checkable
    }

    /**
     * Returns the 1-based positions of checked cards joined by commas, for example checks on the
     * first and third card give "1,3"; no checks give an empty string.
     */
    fun getSelectCount(): String {
        val sb = StringBuffer()
        pokerViews.forEachIndexed { index, pokerCardView ->
            if (pokerCardView.isChecked2()) {
                sb.append(index+1).append(",")
            }
        }
        val text = sb.toString()
        return if (text.isNotBlank())
            text.substring(0, text.length-1)
        else ""
    }

    fun showFronts() {
        pokerViews.forEach {pokerCardView ->
            if (!pokerCardView.isFront()) {
                pokerCardView.flip(200)
            }
        }
    }
}
