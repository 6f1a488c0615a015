/*
 * Bundles a PosModel, a more string and a list of MessageModel.
 */
package com.tormeren.duobao.model.mine

data class MessageListInfo(val pos: PosModel?, val more: String?, val list: List<MessageModel>?)
