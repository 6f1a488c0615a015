/*
 * Pairs a nullable type string with a nullable money string.
 */
package com.tormeren.duobao.model.main

data class UnitPrice(val type: String?, val money: String?){
    override fun toString(): String {
        return "UnitPriceModel(type=$type, money=$money)"
    }

}
