/*
 * Pairs a non-null string value with an integer percent; neither field accepts null.
 */
package com.tormeren.duobao.model

data class TrafficInfoModel(
        val value: String,
        val percent: Int
)
