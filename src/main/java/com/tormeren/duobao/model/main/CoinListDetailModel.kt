/*
 * Wraps a nullable CoinDetailModel list with nullable pos and more strings.
 */
package com.tormeren.duobao.model.main

data class CoinListDetailModel(
        val list: List<CoinDetailModel>?,
        val pos: String?,
        val more: String?
)
