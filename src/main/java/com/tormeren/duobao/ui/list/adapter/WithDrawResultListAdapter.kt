package com.tormeren.duobao.ui.list.adapter

import com.tormeren.duobao.extra.listfragment.ListAdapter
import com.tormeren.duobao.model.mine.WithdrawResultModel
import com.tormeren.duobao.provider.DataEmptyProvider
import com.tormeren.duobao.ui.list.provider.WithdrawResultProvider

/** Withdrawal record rows and the empty state. */
class WithDrawResultListAdapter : ListAdapter() {
    init {
        register(WithdrawResultModel::class.java, WithdrawResultProvider())
        register(DataEmptyProvider.EmptyModel::class.java, DataEmptyProvider())
    }
}
