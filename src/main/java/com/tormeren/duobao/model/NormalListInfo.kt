/*
 * Generic holder that pairs a nullable list of T with two nullable string fields.
 */
package com.tormeren.duobao.model

data class NormalListInfo<T>(
        val pos: String?,
        val more: String?,
        val list: List<T>?
)
