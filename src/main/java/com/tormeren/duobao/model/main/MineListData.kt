/*
 * Bundles two nullable PlayItem lists with nullable pos and more strings, so callers must
 * null-check each one.
 */
package com.tormeren.duobao.model.main

data class MineListData(
    val pos: String?,
    val more: String?,
    val noAwardLists: List<PlayItem>?,
    val awardLists: List<PlayItem>?
){
    override fun toString(): String {
        return "MineListDataModel(pos=$pos, more=$more, noAwardLists=$noAwardLists, awardLists=$awardLists)"
    }

}
