/*
 * Holds a banner's nullable image URL and link strings.
 */
package com.tormeren.duobao.model.main

data class NormalBanner(
    val imgUrl: String?,
    val link: String?
){
    override fun toString(): String {
        return "NormalBannerModel(imgUrl=$imgUrl, link=$link)"
    }
}
