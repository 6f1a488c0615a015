package com.tormeren.duobao.model

import android.graphics.Bitmap

data class TrafficAppInfo (
        val name: String?,
        val icon: Bitmap?,
        val traffic: String,
        val percent: Float
): Comparable<TrafficAppInfo> {

    /**
     * Sorts higher percent first; equal percents return 1, never 0.
     */
    override fun compareTo(other: TrafficAppInfo): Int {
        return if (percent - other.percent > 0) -1 else 1
    }
}
