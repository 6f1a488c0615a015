/*
 * Pairs an optional image string with an optional description string.
 */
package com.tormeren.duobao.model.main

data class Tag(val img: String?, val desc: String?){
    override fun toString(): String {
        return "TagModel(img=$img, desc=$desc)"
    }

}
