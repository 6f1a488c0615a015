/*
 * Result of one withdrawal request, with its id, status, text, amount and request time.
 */
package com.tormeren.duobao.model.mine

data class WithdrawResultModel(
    val id: String?,
    val status: String?,
    val desc: String?,//文案
    val amount: String?,//提现金额
    val ctime: String?//申请时间
)
