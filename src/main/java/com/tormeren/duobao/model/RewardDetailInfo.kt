/*
 * Combines five nullable string fields with an optional RewardModel, so any field may be absent.
 */
package com.tormeren.duobao.model

import com.tormeren.duobao.model.main.RewardModel

data class RewardDetailInfo(
        val adId: String?,
        val videoId: String?,
        val openType: String?,
        val showType: String?,
        val more: String?,
        val reward: RewardModel?
)
