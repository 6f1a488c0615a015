/*
 * Declares the single Retrofit call that fetches supplier ads for one or more zones; AdvertManager
 * creates it through CLData.create and supplies the user agent and the device query map.
 */
package com.dratetia.support.clad.advert;

import androidx.annotation.RestrictTo;

import com.dratetia.support.cldata.ApiHosts;
import com.dratetia.support.clad.model.AdListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@ApiHosts(release = "https://msg.adserver.example/", debug = "http://msg-test.adserver.example/",
        path = "advert", retryCount = 3)
public interface AdApi {

    /**
     * zoneIds is sent as one query value holding a comma-separated list, next to the params
     * entries and the User-Agent header.
     */
    @GET("msg/supplier/msgs")
    Call<AdListResponse> fetchSupplierAds(@Header("User-Agent") String userAgent, @QueryMap Map<String, String> params, @Query("zoneIds") String zoneIds);

}
