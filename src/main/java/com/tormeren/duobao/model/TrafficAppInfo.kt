package com.tormeren.duobao.model

import android.graphics.Bitmap

data class TrafficAppInfo (
        val name: String?,
        val icon: Bitmap?,
        val traffic: String,
        val percent: Float
): Comparable<TrafficAppInfo> {

    /**
     * Sorts higher percent first; equal percents compare as 0.
     */
    override fun compareTo(other: TrafficAppInfo): Int {
        return other.percent.compareTo(percent)
    }
}
