/*
 * Retrofit interface for the feedback service: a form POST that submits feedback, a cached
 * category list, a paged history list, and an unread check. Base hosts per environment and
 * response caching are declared through the project's ApiHosts and CacheStrategy annotations.
 */
package com.dratetia.module.feedback.api;

import com.dratetia.module.feedback.model.FeedbackListModel;
import com.dratetia.module.feedback.model.FeedbackTypeModel;
import com.dratetia.module.feedback.model.ListResultModel;
import com.dratetia.module.feedback.model.ReadCheckModel;
import com.dratetia.module.feedback.model.SubmitResultModel;
import com.dratetia.support.cldata.ApiHosts;
import com.dratetia.support.cldata.cache.CacheStrategy;

import java.util.concurrent.TimeUnit;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Call;

@ApiHosts(
        release = "https://promotion.example/",
        develop = "https://promotion.example/",
        dynamicRelease = "http://promotion-test.example/",
        defaultDynamicEnv = 1
)
public interface FeedbackApi {

    /**
     * Sent as a form body; subOption goes out under the key subCategory3 and extras under
     * extraInfo, and Retrofit leaves out any field whose value is null.
     */
    @FormUrlEncoded
    @POST("feedBack/submit")
    Call<SubmitResultModel> submit(
            @Field("carNumber") String carNumber,
            @Field("category") String category,
            @Field("subCategory") String subCategory,
            @Field("subCategory3") String subOption,
            @Field("content") String content,
            @Field("contactInfo") String contactInfo,
            @Field("imageUrl") String imageUrl,
            @Field("extraInfo") String extras);


    /**
     * The category list is marked for caching for one day; the meaning of policy 2 belongs to
     * CacheStrategy.
     */
    @CacheStrategy(
            policy = 2,
            duration = 1L,
            timeUnit = TimeUnit.DAYS
    )
    @GET("feedBack/getCategories")
    Call<ListResultModel<FeedbackTypeModel>> getCategories();


    /**
     * Page values are passed as strings in the query, e.g. currentPage=1&pageSize=20.
     */
    @GET("feedBack/getList")
    Call<FeedbackListModel> getFeedbackList(@Query("currentPage") String currentPage, @Query("pageSize") String pageSize);

    @GET("feedBack/isReadCheck")
    Call<ReadCheckModel> checkReadStatus();
}
