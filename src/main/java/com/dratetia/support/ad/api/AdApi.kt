package com.dratetia.support.ad.api

import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.model.AdResponse
import com.dratetia.support.ad.utils.AdRequestParams
import com.dratetia.support.cldata.ApiHosts
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AndroidUtils
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The ad server's zone request. */
object AdApi {

    @ApiHosts(release = "https://msg.adserver.example/", debug = "http://msg-test.adserver.example/", path = "advert")
    interface Service {
        @GET("msg/supplier/msgs")
        fun requestAds(
            @Header("User-Agent") userAgent: String?,
            @QueryMap params: Map<String, String>,
            @Query("zoneIds") zoneIds: String
        ): Call<AdResponse>
    }

    /**
     * Asks for the ads of the dot-joined ids; cachedIds names the creatives already on disk, and
     * the two flags tell the server whether a cached answer may do and whether this is a refresh.
     */
    fun requestAds(ids: String, cachedIds: String, cache: Boolean, network: Boolean): Call<AdResponse> {
        val params = AdRequestParams.getRequestParams()
        params["cachedIds"] = cachedIds
        params["cache"] = if (cache) "1" else "0"
        params["refresh"] = if (network) "1" else "0"
        return CLData.create(Service::class.java)
            .requestAds(AndroidUtils.getUserAgent(AdManager.getConfig().context), params, ids)
    }
}
