/*
 * Three nullable strings; both colors are kept as text, not parsed values.
 */
package com.tormeren.duobao.model.main

data class MainIconModel(
        val text: String?,
        val borderColor: String?,
        val textcolor: String?
)
