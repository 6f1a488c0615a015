/*
 * Ties each box tier to an open and a closed drawable, and separately turns a string code into a
 * video box drawable.
 */
package com.tormeren.duobao.ui.main.widget

import androidx.annotation.DrawableRes
import com.tormeren.duobao.R

/**
 * Each subclass is a singleton object, so tiers compare by identity and a when over BoxType can be
 * exhaustive without an else branch.
 */
sealed class BoxType(@DrawableRes val openResId: Int, @DrawableRes val closeResId: Int) {

    object Copper : BoxType(R.drawable.img_box_copper_open, R.drawable.img_box_copper_close)

    object Silver : BoxType(R.drawable.img_box_silver_open, R.drawable.img_box_silver_close)

    object Gold : BoxType(R.drawable.img_box_gold_open, R.drawable.img_box_gold_close)

    object Diamond : BoxType(R.drawable.img_box_diamond_open, R.drawable.img_box_diamond_close)

    companion object {
        fun getVideoBoxResId(boxType: String?): Int {
            return when (boxType) {
                "0" -> {
                    R.drawable.video_box_random
                }
                "1" -> {
                    R.drawable.video_box_copper
                }
                "2" -> {
                    R.drawable.video_box_silver
                }
                "3" -> {
                    R.drawable.video_box_gold
                }
                "4" -> {
                    R.drawable.video_box_diamond
                }
                else -> {
                    R.drawable.video_box_random
                }
            }
        }
    }
}
