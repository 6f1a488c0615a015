package com.dratetia.support.ad.api

import com.dratetia.support.cldata.ApiHosts
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** Reports a clicked splash ad with its uploaded screenshot. */
@ApiHosts(release = "https://msg.adserver.example/", debug = "http://msg-test.adserver.example/", path = "advert")
interface CLAdApi {
    @GET("msg/report")
    fun reportAd(
        @Header("User-Agent") userAgent: String,
        @QueryMap params: Map<String, String>,
        @Query("adUrl") adUrl: String?,
        @Query("clickUrl") clickUrl: String?,
        @Query("temp") filePath: String
    ): Call<String>
}
