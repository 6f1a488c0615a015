/*
 * Holds one user entry with three nullable display strings; only index can be reassigned after
 * construction.
 */
package com.tormeren.duobao.model

data class MainApplyUserModel (
    val avatar: String?,
    val name: String?,
    val coin: String?,
    var index: Int
)
