package com.tormeren.duobao.model.main

/**
 * type "1" flow coins, "2" cash (money in yuan), "4" shows text instead of money; more is the multiplier.
 */
data class RewardModel(
    val type: String?,
    val money: String?,
    val more: String?,
    val text: String? = null
)
