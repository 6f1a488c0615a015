/*
 * Immutable data class whose six fields are all nullable strings, amount included.
 */
package com.tormeren.duobao.model.main

data class CoinDetailModel(
        val id: String?,
        val type: String?,
        val desc: String?,
        val currency_type: String?,
        val amount: String?,
        val ctime: String?
)
