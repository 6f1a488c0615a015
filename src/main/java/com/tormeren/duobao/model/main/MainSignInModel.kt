package com.tormeren.duobao.model.main

/**
 * Sign-in state (typeList holds each day's reward, signedNum counts from 1, todaySigned "1" when
 * done); the sign-in request answers with the same type, adding the reward and its ad fields.
 */
data class MainSignInModel(
    val typeList: List<String>?,
    val signedNum: String?,
    val todaySigned: String?,
    val adId: String?,
    val videoId: String?,
    val more: String?,
    val reward: RewardModel?
)
