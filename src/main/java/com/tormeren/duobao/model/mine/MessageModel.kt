/*
 * A single message record in which every field, timestamps included, is an optional string.
 */
package com.tormeren.duobao.model.mine

data class MessageModel(
    val title: String?,
    val sub_title: String?,
    val content: String?,
    val link: String?,
    val ext: String?,
    val create_time: String?,
    val update_time: String?,
    val msgType: String?
)
