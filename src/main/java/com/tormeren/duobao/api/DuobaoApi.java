/*
 * Retrofit interface for the rewards backend: each method maps to one relative path under the base
 * URL, and calling it only builds a Call, so nothing is sent until execute or enqueue runs. Every
 * parameter is a String, so amounts and positions must be formatted by the caller. Most replies
 * are wrapped in ApiResponse with a typed payload, while receiveReward, sendCaptcha,
 * updateUserInfo, bindPhone, checkCoinWithdraw and cancelAccount parse into SimpleResponse. List
 * endpoints take a pos argument. Retrofit leaves a null @Query or @Field argument out of the
 * request instead of sending it empty.
 */
package com.tormeren.duobao.api;

import com.tormeren.duobao.model.ApiResponse;
import com.tormeren.duobao.model.MobileTrafficModel;
import com.tormeren.duobao.model.MsgPointModel;
import com.tormeren.duobao.model.NormalListInfo;
import com.tormeren.duobao.model.ReplacePokerModel;
import com.tormeren.duobao.model.SimpleResponse;
import com.tormeren.duobao.model.TitledContent;
import com.tormeren.duobao.model.VerifyModel;
import com.tormeren.duobao.model.main.CoinListDetailModel;
import com.tormeren.duobao.model.main.GainRewardModel;
import com.tormeren.duobao.model.main.InviteStats;
import com.tormeren.duobao.model.main.LevelUpInfo;
import com.tormeren.duobao.model.main.MainGainResModel;
import com.tormeren.duobao.model.main.MainHeadModel;
import com.tormeren.duobao.model.main.MainListDataModel;
import com.tormeren.duobao.model.main.MainSignInModel;
import com.tormeren.duobao.model.main.MineListData;
import com.tormeren.duobao.model.main.UserProfile;
import com.tormeren.duobao.model.mine.CashInfoModel;
import com.tormeren.duobao.model.mine.MessageListInfo;
import com.tormeren.duobao.model.mine.WithdrawResultModel;
import com.tormeren.duobao.model.user.UserInfo;
import com.tormeren.duobao.model.mine.CoinCashModel;
import com.dratetia.support.cldata.ApiHosts;
import com.dratetia.support.cldata.annotation.RequestOption;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Only withdraw and coinWithdraw are POSTs, and they are form-encoded, so their values go in the
 * body, while every other call puts its arguments in the query string. Several Java parameter
 * names differ from the keys sent: withdraw and coinWithdraw send codeType as type and money as
 * amount, sendCaptcha sends state as code and apikey as apiTicket, bindPhone sends pwd as captcha,
 * updateUserInfo sends headerUrl as avatar, and receiveReward sends id as ids. getActivityConfig
 * and getLevelInfo also carry RequestOption with value 4.
 */
@ApiHosts(
        releaseHost = "https://rewards.example/",
        preHost = "https://rewards-pre.example/",
        testHost = "http://rewards-test.example/"
)
public interface DuobaoApi {

    /**
     * 获取用户信息
     */
    @GET("User/getUserInfo")
    Call<ApiResponse<UserInfo>> getUserInfo();


    /**
     * 活动配置
     */
    @GET("Activity/config")
    @RequestOption(value = 4)
    Call<ApiResponse<MainHeadModel>> getActivityConfig(@Query("channel") String channel);


    /**
     * 广告视频领取奖励
     */
    @GET("video/receive")
    Call<ApiResponse<GainRewardModel>> receiveVideo(@Query("id") String id, @Query("sdkExt") String sdkExt);

    /**
     * 提现记录
     */
    @GET("wallet/withdrawlog")
    Call<ApiResponse<NormalListInfo<WithdrawResultModel>>> getWithdrawLog(@Query("type") String type,
                                                                          @Query("status") String status, @Query("pos") String pos);


    /**
     * 提现
     */
    @FormUrlEncoded
    @POST("wallet/withdraw")
    Call<ApiResponse<TitledContent>> withdraw(@Field("type") String codeType,
                                              @Field("amount") String money, @Field("name") String name, @Field("desc") String desc);


    /**
     * 登录
     */
    @GET("User/login")
    Call<ApiResponse<UserInfo>> login();

    /**
     * 获取首页信息
     */
    @GET("Activity/homePageList")
    Call<ApiResponse<MainListDataModel>> getHomePageList(@Query("pos") String pos);

    /**
     * 往期列表
     */
    @GET("Activity/pastList")
    Call<ApiResponse<MainListDataModel>> getPastList(@Query("pos") String pos,
                                                     @Query("baseActivityId") String baseActivityId);

    /**
     * 换牌接口
     */
    @GET("Poker/changePoker")
    Call<ApiResponse<ReplacePokerModel>> changePoker(@Query("activityId") String activityId,
                                                     @Query("cardsIndex") String cardsIndex, @Query("video") String video);

    /**
     * 金币提现
     */
    @FormUrlEncoded
    @POST("wallet/coinwithdraw")
    Call<ApiResponse<TitledContent>> coinWithdraw(@Field("type") String codeType,
                                                  @Field("amount") String money, @Field("name") String name, @Field("desc") String desc);


    /**
     * 签到接口
     */
    @GET("sign/sign")
    Call<ApiResponse<MainSignInModel>> signIn();


    /**
     * 获取用户消息列表
     */
    @GET("User/messageList")
    Call<ApiResponse<MessageListInfo>> getMessageList(@Query("pos") String pos);


    /**
     * 领取奖励
     */
    @GET("reward/receive")
    Call<SimpleResponse> receiveReward(@Query("ids") String id,
                                       @Query("type") String type);


    /**
     * 签到信息
     */
    @GET("sign/info")
    Call<ApiResponse<MainSignInModel>> getSignInfo();


    /**
     * 用户参与列表
     */
    @GET("Activity/userParticipationList")
    Call<ApiResponse<MineListData>> getUserParticipationList(@Query("pos") String pos);


    /**
     * 日志列表
     */
    @GET("log/list")
    Call<ApiResponse<CoinListDetailModel>> getLogList(@Query("pos") String pos,
                                                      @Query("type") String type);


    /**
     * 发送验证码
     */
    @GET("Common/sendCaptcha")
    Call<SimpleResponse> sendCaptcha(@Query("phone") String phoneNum,
                                     @Query("code") String state, @Query("imageCode") String imageCode,
                                     @Query("apiTicket") String apikey);


    /**
     * 视频信息
     */
    @GET("video/info")
    Call<ApiResponse<MainGainResModel>> getVideoInfo();


    /**
     * 好友明细列表
     */
    @GET("User/friendDetailList")
    Call<ApiResponse<NormalListInfo<UserProfile>>> getFriendDetailList(@Query("pos") String pos);


    /**
     * 修改用户信息
     */
    @GET("User/updateUserInfo")
    Call<SimpleResponse> updateUserInfo(@Query("nickName") String nickName,
                                        @Query("avatar") String headerUrl);


    /**
     * 获取提现配置
     */
    @GET("wallet/config")
    Call<ApiResponse<CashInfoModel>> getWalletConfig();

    /**
     * GET Index/index, whose only argument is named id in Java but is sent under the query key
     * open_times, and the payload is parsed as MobileTrafficModel inside ApiResponse. A null id
     * drops the key from the URL entirely.
     */
    @GET("Index/index")
    Call<ApiResponse<MobileTrafficModel>> getIndex(@Query("open_times") String id);


    /**
     * 绑定手机
     */
    @GET("User/bindPhone")
    Call<SimpleResponse> bindPhone(@Query("phone") String phone,
                                   @Query("captcha") String pwd);


    /**
     * 获取金币提现配置
     */
    @GET("wallet/coinconfig")
    Call<ApiResponse<CoinCashModel>> getCoinConfig();


    /**
     * Takes the same type and amount keys as coinWithdraw but sends them as query parameters on a
     * GET instead of form fields on a POST, and the reply has no typed payload, only
     * SimpleResponse.
     */
    @GET("wallet/coinWithdrawCheck")
    Call<SimpleResponse> checkCoinWithdraw(@Query("type") String codeType,
                                           @Query("amount") String money);

    /**
     * 获取验证方式
     */
    @GET("Common/getVerifyCode")
    Call<ApiResponse<VerifyModel>> getVerifyCode();


    /**
     * GET with no arguments, so the request carries only the path, and the reply is a bare
     * SimpleResponse with no typed payload.
     */
    @GET("User/cancelAccount")
    Call<SimpleResponse> cancelAccount();

    /**
     * 个人中心
     */
    @GET("User/personalCenter")
    Call<ApiResponse<MsgPointModel>> getPersonalCenter();


    /**
     * 邀请好友奖金
     */
    @GET("User/inviteFriendsReward")
    Call<ApiResponse<InviteStats>> getInviteFriendsReward();


    /**
     * 获取邀请好友详情接口
     */
    @GET("User/friendsDetail")
    Call<ApiResponse<InviteStats>> getFriendsDetail();


    /**
     * 等级升级
     */
    @GET("level/upgrade")
    Call<ApiResponse<LevelUpInfo>> upgradeLevel();


    /**
     * 获取等级详细信息
     */
    @GET("level/info")
    @RequestOption(value = 4)
    Call<ApiResponse<LevelUpInfo>> getLevelInfo();

}
