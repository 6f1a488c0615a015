/*
 * Holds the common and user position and more strings, all nullable.
 */
package com.tormeren.duobao.model.mine

data class PosModel(val commonPos: String?, val userPos: String?, val commonMore: String?, val userMore: String?)
