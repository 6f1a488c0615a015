package com.tormeren.duobao.model.mine

/**
 * Coin withdraw configuration; callers use the first entry.
 */
data class CoinCashModel(val list: List<CoinDrawModel>?)
