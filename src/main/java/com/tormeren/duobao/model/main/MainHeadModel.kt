/*
 * Holds an optional NormalBanner list and an optional winnerList of strings.
 */
package com.tormeren.duobao.model.main

data class MainHeadModel(
        val banner: List<NormalBanner>?,
        val winnerList: List<String>?
)
