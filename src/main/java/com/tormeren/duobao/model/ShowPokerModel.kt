/*
 * Holds number and color as nullable strings rather than numeric or enum types.
 */
package com.tormeren.duobao.model

data class ShowPokerModel(
        val number: String?,
        val color: String?
)
