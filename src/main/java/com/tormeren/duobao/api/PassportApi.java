/*
 * Declares the account calls for refreshing the auth cookie, logging in with a third-party code
 * and logging out, using the passport-named host set.
 */
package com.tormeren.duobao.api;

import com.tormeren.duobao.model.SimpleResponse;
import com.dratetia.support.cldata.ApiHosts;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

@ApiHosts(
        releaseHost = "https://account.example/",
        preHost = "https://accountpre.example/",
        testHost = "https://account-test.example/",
        name = "passport",
        type = 1
)
public interface PassportApi {

    /**
     * The body is typed Object, so no response model is bound.
     */
    @GET("api_v2/refresh_auth_cookie")
    Call<Object> refreshAuthCookie();

    /**
     * Sent as a FormBody, so AuthInterceptor also appends its token and location fields to these
     * form fields.
     */
    @FormUrlEncoded
    @POST("api_v2/login_with_thirdparty")
    Call<SimpleResponse> loginWithThirdParty(
            @Field("code") String code,
            @Field("app_id") String appId);

    /**
     * 退出当前账号
     */
    @POST("api_v2/logout")
    Call<SimpleResponse> logout();

}
