package com.tormeren.duobao.model.user

/**
 * Wallet part of the user record, read by JsonBaseInfoGsonTypeAdapter.
 */
data class UserWalletInfo(
    val fortuneCoin: String?,
    val wallet: String?,
    val rowVersion: String?,
    val cash: String?
)
