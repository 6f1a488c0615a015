/*
 * Pairs a letter strip with a text indicator, and scrolls an attached list to the section of the
 * touched letter. The view registers itself as the strip's listener. On each letter change, it
 * shows the letter, moves the indicator to the touch height, looks up the letter's position
 * through letterPositions and, if one is found, jumps listView and recyclerView there. The
 * indicator is shown when the strip reports touching and made invisible when touching stops.
 * letterPositions, listView and recyclerView are set by the caller and may stay null, in which
 * case only the indicator changes.
 */
package com.dratetia.libraries.clui.sidebar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class CLSideBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SideBarListener {

    private var quickSideBar: QuickSideBarListView = QuickSideBarListView(context)
    private var letterIndicator: AppCompatTextView = AppCompatTextView(context)
    /**
     * positionOf returning -1 means the letter has no section, and nothing scrolls.
     */
    var letterPositions: LetterIndexer? = null
    var listView: AbsListView? = null
    var recyclerView: RecyclerView? = null

    init {
        addView(quickSideBar)
        addView(letterIndicator)
        // Must run after construction of quickSideBar, so that touches on the strip reach
        // onLetterChanged and onTouchingChanged.
        quickSideBar.setListener(this)
    }

    fun setLetters(letters: List<Char>) {
        quickSideBar.setLetters(letters)
    }

    fun setLetters(letters: CharArray) {
        quickSideBar.setLetters(letters.toList())
    }

    override fun onLetterChanged(letter: Char, position: Int, y: Float) {
        letterIndicator.text = letter.toString()
        // The cast holds because ConstraintLayout gives its children layout params that extend
        // MarginLayoutParams.
        val lp = letterIndicator.layoutParams as ViewGroup.MarginLayoutParams
        // Centers the indicator on the touch y. With y = 300 and height 80, topMargin is 260. This
        // uses the measured height, because WRAP_CONTENT (-2) would only yield y + 1.
        lp.topMargin = (y - letterIndicator.height / 2).toInt()
        letterIndicator.layoutParams = lp

        // When both listView and recyclerView are set, both are scrolled to the same position.
        letterPositions?.let {
            val selectedPosition = it.positionOf(letter)
            if (selectedPosition != -1) {
                listView?.setSelection(selectedPosition)

                // An offset of 0 puts the item at the top edge. GridLayoutManager counts as a
                // LinearLayoutManager here. Any other layout manager is left unscrolled.
                recyclerView?.layoutManager?.let { layoutManager ->
                    when (layoutManager) {
                        is LinearLayoutManager -> {
                            recyclerView?.layoutManager?.let { layoutManager ->
                                (layoutManager as LinearLayoutManager)
                                    .scrollToPositionWithOffset(selectedPosition, 0)
                            }
                        }

                        is StaggeredGridLayoutManager -> {
                            recyclerView?.layoutManager?.let { layoutManager ->
                                (layoutManager as StaggeredGridLayoutManager)
                                    .scrollToPositionWithOffset(selectedPosition, 0)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onTouchingChanged(touching: Boolean) {
        // INVISIBLE rather than GONE keeps the indicator in layout between touches.
        letterIndicator.visibility = if (touching) View.VISIBLE else View.INVISIBLE
    }
}
