/*
 * Lays out a horizontal row of sign-in reward boxes, with one column for each entry in data, and
 * each column holds a box image above a day label. The entry codes "1" to "4" pick copper, silver,
 * gold or diamond art, shown open for positions before the signed count and closed from there on.
 * Every label reads "N天" except today's column, which turns red and reads "今天"; mode decides which
 * column that is. populate removes all existing children and rebuilds the row on every call.
 */
package com.tormeren.duobao.ui.main.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dratetia.support.clutils.utils.DisplayUtils

class TreasureBoxView(context: Context, set: AttributeSet?) : LinearLayout(context, set) {

    init {
        orientation = HORIZONTAL
    }

    fun populate(data: List<String>, signedNum: String, mode: String?) {
        // If signedNum is not numeric, this falls back to 0, so every box is drawn closed and
        // today is day 1 unless mode is "1".
        var signIndex = try {
            signedNum.toInt()
        } catch (e: Exception) {
            0
        }

        removeAllViews()
        // The box side is the screen width minus ten 16dp gaps, divided by 7. For example, at 1080
        // px wide and density 3 (16dp = 48 px), (1080 − 480) / 7 = 85 px, and each column is 85 +
        // 48 = 133 px.
        var outcome = (context.resources.displayMetrics.widthPixels - DisplayUtils.dip2px(16f) * 10) / 7

        data.forEachIndexed { index, s ->
            var newIndex = index + 1
            var frameLayout = LinearLayout(context).apply {
                setPadding(0, DisplayUtils.dip2px(25f), 0, 0)
                layoutParams = LinearLayout.LayoutParams(outcome + DisplayUtils.dip2px(16f), ViewGroup.LayoutParams.WRAP_CONTENT)
                orientation = VERTICAL
                gravity = Gravity.CENTER
            }
            var imageView = ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_XY
                var params = LinearLayout.LayoutParams(outcome, outcome).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    leftMargin = DisplayUtils.dip2px(8f)
                    rightMargin = DisplayUtils.dip2px(8f)
                }
                layoutParams = params
                // index is zero-based, so with signIndex 3 the boxes at indices 0–2 are open. An
                // unknown code sets resource 0, which leaves the image empty.
                setImageResource(when(s) {
                    "1" -> if (index < signIndex) BoxType.Copper.openResId else BoxType.Copper.closeResId
                    "2" -> if (index < signIndex) BoxType.Silver.openResId else BoxType.Silver.closeResId
                    "3" -> if (index < signIndex) BoxType.Gold.openResId else BoxType.Gold.closeResId
                    "4" -> if (index < signIndex) BoxType.Diamond.openResId else BoxType.Diamond.closeResId
                    else -> 0
                })
            }
            frameLayout.addView(imageView)
            var textView = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(20f)).apply {
                    topMargin = DisplayUtils.dip2px(5f)
                }
                text = "${newIndex}天"
                // In mode "1", today is day signIndex, the last signed day; otherwise it is
                // signIndex + 1, the next day. With signIndex 3, mode "1" highlights day 3 and any
                // other mode highlights day 4.
                if (newIndex == when(mode) {
                    "1" -> signIndex
                    else -> signIndex + 1
                }) { //今天
                    text = "今天"
                    setTextColor(Color.parseColor("#F65348"))
                } else {
                    setTextColor(Color.parseColor("#999999"))
                }
            }
            frameLayout.addView(textView)


            addView(frameLayout)
        }

    }
}
