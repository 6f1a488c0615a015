/*
 * Holds the list of withdrawal options, and the list may be null.
 */
package com.tormeren.duobao.model.mine

data class CashInfoModel(val list: List<WithdrawModel>?)
