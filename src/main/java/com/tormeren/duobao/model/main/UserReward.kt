/*
 * Holds five nullable strings. rewardStatus is a var, so updating it in place also changes what
 * equals and hashCode return.
 */
package com.tormeren.duobao.model.main

data class UserReward(
    var rewardStatus: String?,
    val rewardIds: String?,
    val rewardType: String?,
    val rewardAmount: String?,
    val rewardMore: String?
){
    override fun toString(): String {
        return "UserRewardModel(rewardStatus=$rewardStatus, rewardIds=$rewardIds, rewardType=$rewardType, rewardAmount=$rewardAmount, rewardMore=$rewardMore)"
    }

}
