/*
 * Draws a three-step user guide overlay. The target for each step arrives through setStepInfo, and
 * a step-1 target shows the overlay with its first highlight. Each tap on the inflated layout
 * advances the step counter, showing the step-2 and step-3 panels and then hiding the overlay. For
 * every step one of the panels flA, flB or flC is shown, GuideMaskView gets a dark mask with a
 * cut-out around the target, and viewPos is moved and sized over that same target.
 */
package com.tormeren.duobao.ui.main.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.tormeren.duobao.R
import com.tormeren.duobao.event.GuideTarget
import com.dratetia.support.clutils.utils.DisplayUtils

class MainGuideView : FrameLayout {
    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        mainView = LayoutInflater.from(context).inflate(R.layout.widget_main_guide_user, this, true)
        flA = mainView.findViewById(R.id.fl_a)
        flB = mainView.findViewById(R.id.fl_b)
        flC = mainView.findViewById(R.id.fl_c)
        viewPos = mainView.findViewById(R.id.view_pos)
        recognizeRect = mainView.findViewById(R.id.recognize_rect)

        visibility = View.GONE

        // The handler reads the step before incrementing it; after step 3 the counter reaches 4,
        // and any further tap only keeps the view hidden until setStepInfo sends a new step 1.
        mainView.setOnClickListener {
            when (step) {
                1 -> {
                    showStepTwo()
                    step++
                }
                2 -> {
                    showStepThree()
                    step++
                }
                3 -> {
                    visibility = View.GONE
                    step++
                }
                else -> {
                    visibility = View.GONE
                }
            }
        }

    }

    private val mainView: View
    private val flA: FrameLayout
    private val flB: FrameLayout
    private val flC: FrameLayout
    private val viewPos: View
    private val recognizeRect: GuideMaskView


    private var stepOneInfo: GuideTarget? = null
    private var stepTwoInfo: GuideTarget? = null
    private var stepThreeInfo: GuideTarget? = null

    /**
     * Holds the step currently displayed, from 1 to 3, or 4 after the guide has been dismissed;
     * only setStepInfo with step 1 resets it.
     */
    private var step = 1

    /**
     * GuideTarget.step selects the step. Only step 1 shows the overlay and restarts it. Steps 2
     * and 3 are just stored and are read when their tap comes, so they must be set before then. Any
     * other value hides the guide.
     */
    fun setStepInfo(targetInfo: GuideTarget) {
        when (targetInfo.step) {
            1 -> {
                visibility = View.VISIBLE
                stepOneInfo = targetInfo
                step = 1
                showStepOne()

            }
            2 -> {
                stepTwoInfo = targetInfo
            }
            3 -> {
                stepThreeInfo = targetInfo
            }
            else -> visibility = View.GONE
        }
    }


    fun showStepOne() {

        // Because of this guard, which all three show methods share, a call made while the overlay
        // is hidden leaves the panels, mask and viewPos untouched.
        if (visibility == View.GONE) {
            return
        }

        flB.visibility = View.GONE
        flC.visibility = View.GONE
        flA.visibility = View.VISIBLE

        // Without a stored target only the panels change, and the mask and viewPos keep whatever
        // they last showed.
        stepOneInfo?.let {

            // The GuideTarget fields carry the target bounds. For example, x=40, y=100, width=200,
            // height=80 gives Rect(40, 100, 240, 180).
            recognizeRect.updateStyle(
                GuideMaskView.MaskOptions()
                    .setColor(0)
                    .setRect(
                        Rect(
                            it.x,
                            it.y,
                            it.x + it.width,
                            it.y + it.height
                        )
                    )
                    .setMaskColor(Color.parseColor("#c8000000")))


            // Casting to ConstraintLayout.LayoutParams requires viewPos to sit directly inside a
            // ConstraintLayout; the target's x and y become its left and top margins, so it covers
            // the highlighted area.
            val lp = viewPos.layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(it.x, it.y, 0, 0)
            lp.width = it.width
            lp.height = it.height
            viewPos.layoutParams = lp

        }
    }

    fun showStepTwo() {
        if (visibility == View.GONE) {
            return
        }

        flA.visibility = View.GONE
        flC.visibility = View.GONE
        flB.visibility = View.VISIBLE
        stepTwoInfo?.let {
            // Unlike steps one and three, this cut-out gets 10dp corner radii on both axes and
            // color 1 instead of 0.
            recognizeRect.updateStyle(
                GuideMaskView.MaskOptions()
                    .setColor(1)
                    .setCornerRadiusX(
                        DisplayUtils.dp2pxFloat(
                            10f
                        )
                    )
                    .setCornerRadiusY(
                        DisplayUtils.dp2pxFloat(
                            10f
                        )
                    )
                    .setRect(Rect(it.x, it.y, it.x + it.width, it.y + it.height))
                    .setMaskColor(Color.parseColor("#c8000000")))

            val lp = viewPos.layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(it.x, it.y, 0, 0)
            lp.width = it.width
            lp.height = it.height
            viewPos.layoutParams = lp
        }
    }

    fun showStepThree() {
        if (visibility == View.GONE) {
            return
        }


        flA.visibility = View.GONE
        flB.visibility = View.GONE
        flC.visibility = View.VISIBLE

        stepThreeInfo?.let {
            // Square highlight as tall as the target, shifted right by half the width/height difference
            val margin = Math.abs(it.width - it.height) / 2

            recognizeRect.updateStyle(
                GuideMaskView.MaskOptions()
                    .setColor(0)
                    .setRect(Rect(
                        it.x + margin,
                        it.y,
                        it.x + margin + it.height,
                        it.y + it.height
                    ))
                    .setMaskColor(Color.parseColor("#c8000000")))
            // viewPos still takes the full target rectangle, not the square cut-out.
            val lp = viewPos.layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(it.x, it.y, 0, 0)
            lp.width = it.width
            lp.height = it.height
            viewPos.layoutParams = lp
        }
    }

}
