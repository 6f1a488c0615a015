/*
 * Immutable data class holding five nullable strings, coinReward among them.
 */
package com.tormeren.duobao.model.main

data class LevelUpInfo(
        val level: String?,
        val collect: String?,
        val upgrade: String?,
        val prizeShowType: String?,
        val coinReward: String?
)
