/*
 * Groups nullable bonus_box and flow_operation lists, two MainAccumulateInfo values, and a mutable
 * message list.
 */
package com.tormeren.duobao.model

data class MobileTrafficModel(
    val bonus_box: List<FlowRewardModel>?,
    val flow_operation:List<FlowOperation>?,
    val bonus: MainAccumulateInfo?,
    val login_reward: MainAccumulateInfo?,
    var message:ArrayList<String>?
)
