/*
 * Holds five nullable strings; even countdown is text, not a number.
 */
package com.tormeren.duobao.model.main

data class MainBoxModel(
        val posId: String?,
        val name: String?,
        val countdown: String?,
        val showType: String?,
        val adId: String?
)
