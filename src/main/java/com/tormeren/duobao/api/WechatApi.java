/*
 * Form-encoded POSTs for WeChat binding; getWechatBind returns a raw JsonObject, so callers must
 * read its fields by name.
 */
package com.tormeren.duobao.api;

import com.google.gson.JsonObject;

import java.util.Map;

import com.tormeren.duobao.model.SimpleResponse;
import com.dratetia.support.cldata.ApiHosts;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 微信绑定接口
 */
@ApiHosts(
        releaseHost = "https://social.example/",
        preHost = "http://social-pre.example/",
        testHost = "http://social-test.example/",
        configKey = "dratetia_https",
        appId = 1
)
public interface WechatApi {

    @POST("oauth/get_wechat_bind")
    @FormUrlEncoded
    Call<JsonObject> getWechatBind(@Field("wxappid") String wxAppId);


    /**
     * Each map entry becomes one form field; Retrofit rejects a null map, key or value with an
     * exception.
     */
    @POST("oauth/bind_weixin")
    @FormUrlEncoded
    Call<SimpleResponse> bindWeixin(@FieldMap Map<String, String> params);

}
