/*
 * Holds two nullable strings, api_ticket and url, with no validation of either.
 */
package com.tormeren.duobao.model

data class VerifyModel(
        val api_ticket: String?,
        val url: String?
)
