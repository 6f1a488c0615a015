/*
 * Ten nullable string fields, so even amount, time and rate arrive as text.
 */
package com.tormeren.duobao.model

data class FlowOperation(val index:String?,
    val id:String?,
    val adId:String?,
    val amount:String?,
    val type:String?,
    val icon:String?,
    val url:String?,
    val text:String?,
    val time:String?,
    val rate:String?)
