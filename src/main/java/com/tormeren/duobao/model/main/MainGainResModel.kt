/*
 * Groups optional MainBoxModel and RewardModel lists; either may be null.
 */
package com.tormeren.duobao.model.main

data class MainGainResModel(
        val list: List<MainBoxModel>?,
        val reward: List<RewardModel>?
)
