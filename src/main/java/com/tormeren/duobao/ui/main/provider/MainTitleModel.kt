/*
 * Holds a title row's logo drawable id and its optional text.
 */
package com.tormeren.duobao.ui.main.provider

data class MainTitleModel(val logoRes:Int,val str:String?)
