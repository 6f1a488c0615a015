/*
 * Declares the Retrofit GET calls for the reward endpoints. Each call returns
 * ApiResponse<RewardDetailInfo>, and @ApiHosts picks the base URL for release, pre or test. The
 * paths come in receive and more pairs for bonus, bonus box, video and open-app rewards, plus
 * more-only calls for user and sign.
 */
package com.tormeren.duobao.api;

import com.tormeren.duobao.model.ApiResponse;
import com.tormeren.duobao.model.RewardDetailInfo;
import com.dratetia.support.cldata.ApiHosts;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiHosts(
        releaseHost = "https://rewards.example/",
        preHost = "https://rewardspre.example/",
        testHost = "http://rewards-test.example/"
)
public interface BonusApi {

    // 领取红包
    @GET("Bonus/receive")
    Call<ApiResponse<RewardDetailInfo>> receiveBonus();

    // 领取红包宝箱
    @GET("BonusBox/receive")
    Call<ApiResponse<RewardDetailInfo>> receiveBonusBox(@Query("id") String boxId);

    /**
     * A "more" call that takes no id; the id variants send their argument as the "id" query
     * parameter.
     */
    @GET("Bonus/more")
    Call<ApiResponse<RewardDetailInfo>> moreBonus();

    @GET("BonusBox/more")
    Call<ApiResponse<RewardDetailInfo>> moreBonusBox(@Query("id") String boxId);

    @GET("User/more")
    Call<ApiResponse<RewardDetailInfo>> moreUser();

    @GET("Video/more")
    Call<ApiResponse<RewardDetailInfo>> moreVideo(@Query("id") String id);

    @GET("Sign/more")
    Call<ApiResponse<RewardDetailInfo>> moreSign();

    @GET("Video/receive")
    Call<ApiResponse<RewardDetailInfo>> receiveVideo(@Query("id") String id);

    @GET("OpenApp/receive")
    Call<ApiResponse<RewardDetailInfo>> receiveOpenApp(@Query("id") String id);

    @GET("OpenApp/more")
    Call<ApiResponse<RewardDetailInfo>> moreOpenApp(@Query("id") String id);
}
