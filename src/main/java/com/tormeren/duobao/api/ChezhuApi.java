package com.tormeren.duobao.api;

import java.util.Map;

import com.tormeren.duobao.model.ApiResponse;
import com.tormeren.duobao.model.auth.AccountInfo;
import com.dratetia.support.cldata.ApiHosts;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * All three calls send appId under the key app_id. getAuth and getToken also
 * send host. getOpenUid and getToken return a plain string map, so callers must read its entries
 * by key.
 */
@ApiHosts(
        releaseHost = "https://account.example/",
        preHost = "https://account-pre.example/",
        testHost = "http://account-test.example/"
)
public interface ChezhuApi {

    /**
     * 换取openuid
     */
    @GET("OpenApi/openUid")
    Call<ApiResponse<Map<String, String>>> getOpenUid(@Query("app_id") String appId);


    /**
     * 授权
     */
    @GET("OpenApi/auth")
    Call<ApiResponse<AccountInfo>> getAuth(@Query("app_id") String appId,
                                           @Query("host") String host);


    /**
     * 获取 token
     */
    @GET("OpenApi/token")
    Call<ApiResponse<Map<String, String>>> getToken(@Query("app_id") String appId,
                                                    @Query("host") String host);
}
