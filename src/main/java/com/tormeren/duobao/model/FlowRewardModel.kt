/*
 * Four nullable strings; MobileTrafficModel lists these under bonus_box.
 */
package com.tormeren.duobao.model

data class FlowRewardModel(val id:String?,
                      val status:String?,
                      val text:String?,
                      val adId:String?)
