/*
 * Declares one POST whose full URL is supplied on each call through @Url, so the placeholder host
 * is not used, and which sends a needSystemParam header.
 */
package com.tormeren.duobao.api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

import com.dratetia.support.cldata.ApiHosts;

@ApiHosts(releaseHost = "http://dynamic")
public interface DynamicApi {

    @Headers(
            "needSystemParam: 1"
    )
    @POST
    Call<String> post(
            @Url String url,
            @Body RequestBody body
    );
}
