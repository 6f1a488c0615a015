/*
 * Holds the views of a traffic item laid out as a left and a right panel, each with a progress
 * circle, several text views and a shadow. The init block posts the traffic area's screen bounds
 * over EventBus once it is laid out, the same way the head holder does for its data area. It also
 * sets the number font on the two traffic totals. All other fields are public and left for the
 * binding code to fill.
 */
package com.tormeren.duobao.ui.main.provider

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.event.GuideTarget
import com.tormeren.duobao.ui.main.widget.TrafficCheckView
import com.tormeren.duobao.widget.AdProgressCircleView
import org.greenrobot.eventbus.EventBus

class MainMobileTrafficViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val mobileTrafficView = itemView.findViewById<TextView>(R.id.traffic_mobile)
    val leftProgressView = itemView.findViewById<AdProgressCircleView>(R.id.progress_left)
    val leftIntroView = itemView.findViewById<TextView>(R.id.left_intro)
    val leftUseView = itemView.findViewById<TextView>(R.id.left_use)
    val leftMbView = itemView.findViewById<TextView>(R.id.left_mb)
    val leftPercentView = itemView.findViewById<TextView>(R.id.left_percent_view)
    val wifiTrafficView = itemView.findViewById<TextView>(R.id.traffic_wifi)
    val rightProgressView = itemView.findViewById<AdProgressCircleView>(R.id.progress_right)
    val rightIntroView = itemView.findViewById<TextView>(R.id.right_intro)
    val rightUseView = itemView.findViewById<TextView>(R.id.right_use)
    val rightMbView = itemView.findViewById<TextView>(R.id.right_mb)
    val rightPercentView = itemView.findViewById<TextView>(R.id.right_percent_view)
    val leftTrafficLayout = itemView.findViewById<ConstraintLayout>(R.id.left_traffic)
    val rightTrafficLayout = itemView.findViewById<ConstraintLayout>(R.id.right_traffic)
    val logoIntroView = itemView.findViewById<TextView>(R.id.tv_logo_intro)
    val tipView = itemView.findViewById<TextView>(R.id.tv_tip)
    val checkView = itemView.findViewById<TrafficCheckView>(R.id.check_view)
    val leftShadowView = itemView.findViewById<View>(R.id.left_shadow)
    val rightShadowView = itemView.findViewById<View>(R.id.right_shadow)
    val trafficLayout = itemView.findViewById<View>(R.id.ll_traffic)

    init {
        // Report the on-screen bounds of the traffic area once it is laid out
        trafficLayout.post {
            // Posting waits for layout so width and height are measured; traffic receives x then y
            // from getLocationOnScreen. This runs once per holder construction, so a recreated
            // holder reports its bounds again.
            val traffic = intArrayOf(0, 0)
            trafficLayout.getLocationOnScreen(traffic)
            // The first GuideTarget argument, 2, tags these bounds as the traffic area; the head
            // holder sends 1. Coordinates are screen pixels from getLocationOnScreen.
            EventBus.getDefault().post(
                GuideTarget(
                    2,
                    traffic[0],
                    traffic[1],
                    trafficLayout.width,
                    trafficLayout.height
                )
            )
        }
        // Each total loads the same asset font separately, once per holder construction; the other
        // text views keep their layout fonts.
        wifiTrafficView.typeface =
            Typeface.createFromAsset(itemView.context.assets, "ccnumbers_regular.ttf")
        mobileTrafficView.typeface =
            Typeface.createFromAsset(itemView.context.assets, "ccnumbers_regular.ttf")
    }
}
