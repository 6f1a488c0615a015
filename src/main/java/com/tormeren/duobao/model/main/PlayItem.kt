/*
 * Describes one list entry with nullable strings and nested models such as Tag, UnitPrice and
 * UserReward; only showRedPoint can change after construction.
 */
package com.tormeren.duobao.model.main

import kotlin.jvm.Transient

/**
 * showRedPoint is a transient var that defaults to false. Because it sits in the primary
 * constructor, it still takes part in equals, hashCode and copy.
 */
data class PlayItem(
    val id: String?,
    val base_id: String?,
    val image: String?,
    val title: String?,
    val subTitle: String?,
    val tags: List<Tag>?,
    val reward: RewardModel?,
    val unitPrice: UnitPrice?,
    val currentProgress: String?,
    val gameIcon: List<MainIconModel>?,
    val period: String?,
    val pastRecordsUrl: String?,
    val isPlay: String?,
    val joinUrl: String?,
    val status: String?,
    val isWin: String?,
    val rewardTime: String?,
    val userReward: UserReward?,
    @Transient var showRedPoint: Boolean = false,
) {
    override fun toString(): String {
        return "PlayItemModel(id=$id, base_id=$base_id, image=$image, title=$title, subTitle=$subTitle, tags=$tags, reward=$reward, unitPrice=$unitPrice, currentProgress=$currentProgress, gameIcon=$gameIcon, period=$period, pastRecordsUrl=$pastRecordsUrl, isPlay=$isPlay, joinUrl=$joinUrl, status=$status, isWin=$isWin, rewardTime=$rewardTime, userReward=$userReward, showRedPoint=$showRedPoint)"
    }
}
