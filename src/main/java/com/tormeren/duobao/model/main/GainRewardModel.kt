/*
 * Pairs nullable showType and openType strings with an optional RewardModel.
 */
package com.tormeren.duobao.model.main

data class GainRewardModel(
        val showType: String?,
        val openType: String?,
        val reward: RewardModel?
)
