/*
 * Holds an optional PlayItem list alongside nullable pos and more strings.
 */
package com.tormeren.duobao.model.main

data class MainListDataModel(
        val pos: String?,
        val more: String?,
        val list: List<PlayItem>?
)
