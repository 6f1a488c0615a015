/*
 * Holds three nullable integer lists, any of which may be absent.
 */
package com.tormeren.duobao.model

data class AdClickConfigModel(
    val close: ArrayList<Int>?,
    val receive: ArrayList<Int>?,
    val videoId: ArrayList<Int>?
)
