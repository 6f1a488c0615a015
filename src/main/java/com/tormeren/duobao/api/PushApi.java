/*
 * Retrofit calls that report push device data as form-encoded POSTs, each reply read as a raw
 * String. In updateUser several Java names differ from the keys sent, such as type_id sent as
 * platform, send_count as duration, time_zone as type and is_activity as enable.
 */
package com.tormeren.duobao.api;

import com.dratetia.support.cldata.ApiHosts;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@ApiHosts(
        releaseHost = "https://notify.example/",
        testHost = "http://notify-test.example/",
        configKey = "msg_push",
        appId = 4
)
public interface PushApi {

    /**
     * 更新推送设备信息
     */
    @POST("user/update")
    @FormUrlEncoded
    Call<String> updateUser(@Field("platform") int type_id
            , @Field("device_token") String token
            , @Field("start_time") int start_time
            , @Field("duration") int send_count
            , @Field("type") int time_zone
            , @Field("enable") int is_activity
            , @Field("tag") String agency
            , @Field("uid") String uid);


    /**
     * Sends only the device token as a form field.
     */
    @POST("user/unbind")
    @FormUrlEncoded
    Call<String> unbindDevice(@Field("device_token") String deviceToken);


    /**
     * The type and citycode strings go as form fields beside the device token.
     */
    @POST("user/location")
    @FormUrlEncoded
    Call<String> updateLocation(@Field("device_token") String deviceToken
            , @Field("type") String type
            , @Field("citycode") String citycode);

}
