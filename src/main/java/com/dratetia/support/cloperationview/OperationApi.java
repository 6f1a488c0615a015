/*
 * Retrofit interface for the entrance-icon request; @ApiHosts gives per-environment hosts and a
 * service name, and OperationView builds it through CLData.createApi.
 */
package com.dratetia.support.cloperationview;

import com.dratetia.support.cldata.ApiHosts;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiHosts(
        releaseHost = "https://service.example/",
        preReleaseHost = "http://service-pre.example/",
        testHost = "http://service-test.example/",
        serviceName = "car_owners_service")
interface OperationApi {
    @GET("entranceIcon/geticon")
    Call<ClOperationAdModel> getEntranceIcon(@Query("iconId") String iconId);
}
