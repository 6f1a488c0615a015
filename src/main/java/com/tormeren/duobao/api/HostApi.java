/*
 * Fetches host configuration from q/getHost as an untyped Gson JsonObject, with the base URL
 * chosen per environment by @ApiHosts.
 */
package com.tormeren.duobao.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;

import com.dratetia.support.cldata.ApiHosts;

@ApiHosts(
        releaseHost = "https://config.example/",
        preHost = "https://config.example/",
        testHost = "https://172.16.0.49/"
)
public interface HostApi {

    @GET(
            "q/getHost"
    )
    Call<JsonObject> getHost();
}
