/*
 * amount and time are mutable; total_time and adId are fixed once constructed.
 */
package com.tormeren.duobao.model

data class MainAccumulateInfo(var amount:Int?,val total_time:Int?,var time:Int?,val adId:String?)
