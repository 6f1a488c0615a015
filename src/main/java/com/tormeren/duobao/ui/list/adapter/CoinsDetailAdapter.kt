package com.tormeren.duobao.ui.list.adapter

import com.tormeren.duobao.extra.listfragment.ListAdapter
import com.tormeren.duobao.model.main.CoinDetailModel
import com.tormeren.duobao.provider.DataEmptyProvider
import com.tormeren.duobao.ui.list.provider.CoinDetailProvider
import com.tormeren.duobao.ui.list.provider.TimeProvider
import com.tormeren.duobao.ui.list.provider.TimeProviderModel

/** Coin detail rows, each day's date row and the empty state. */
class CoinsDetailAdapter : ListAdapter() {
    init {
        register(CoinDetailModel::class.java, CoinDetailProvider())
        register(TimeProviderModel::class.java, TimeProvider())
        register(DataEmptyProvider.EmptyModel::class.java, DataEmptyProvider())
    }
}
