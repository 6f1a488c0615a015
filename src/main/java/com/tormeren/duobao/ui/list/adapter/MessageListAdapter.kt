package com.tormeren.duobao.ui.list.adapter

import com.tormeren.duobao.extra.listfragment.ListAdapter
import com.tormeren.duobao.model.mine.MessageModel
import com.tormeren.duobao.provider.DataEmptyProvider
import com.tormeren.duobao.ui.list.provider.MessageProvider

/** System message rows and the empty state. */
class MessageListAdapter : ListAdapter() {
    init {
        register(MessageModel::class.java, MessageProvider())
        register(DataEmptyProvider.EmptyModel::class.java, DataEmptyProvider())
    }
}
