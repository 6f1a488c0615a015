/*
 * Carries the text shown in one time row, used as is by TimeProvider; it may be null.
 */
package com.tormeren.duobao.ui.list.provider

data class TimeProviderModel(
    val time: String?
)
