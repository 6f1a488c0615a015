/*
 * Holds two nullable string values; the class does no parsing or validation.
 */
package com.tormeren.duobao.model

data class RedPointModel (
        val activity: String?,
        val notification: String?
)
