package com.dratetia.module.feedback.api;

import com.dratetia.module.feedback.model.FeedbackListModel;
import com.dratetia.module.feedback.model.FeedbackTypeModel;
import com.dratetia.module.feedback.model.ListResultModel;
import com.dratetia.module.feedback.model.ReadCheckModel;
import com.dratetia.module.feedback.model.SubmitResultModel;
import com.dratetia.support.cldata.ApiHosts;
import com.dratetia.support.cldata.cache.CacheStrategy;

import java.util.concurrent.TimeUnit;

import retrofit2.O00000Oo.O00000o0;
import retrofit2.O00000Oo.O0000O0o;
import retrofit2.O00000Oo.O0000OOo;
import retrofit2.O00000Oo.O000O0o0;
import retrofit2.O00000Oo.O000OOOo;
import retrofit2.O00000Oo_2;

/**
 * Release and develop share one host; only the dynamic release entry points elsewhere.
 */
@ApiHosts(
        release = "https://promotion.example/",
        develop = "https://promotion.example/",
        dynamicRelease = "http://promotion-test.example/",
        defaultDynamicEnv = 1
)
public interface FeedbackApi {

    /**
     * The quoted field names are the keys sent to the server; subOption goes out as "subCategory3"
     * and extras as "extraInfo", so keep the keys when renaming parameters.
     */
    @O0000O0o
    @O000O0o0(O000000o = "feedBack/submit")
    O00000Oo_2<SubmitResultModel> submit(
            @O00000o0(O000000o = "carNumber") String carNumber,
            @O00000o0(O000000o = "category") String category,
            @O00000o0(O000000o = "subCategory") String subCategory,
            @O00000o0(O000000o = "subCategory3") String subOption,
            @O00000o0(O000000o = "content") String content,
            @O00000o0(O000000o = "contactInfo") String contactInfo,
            @O00000o0(O000000o = "imageUrl") String imageUrl,
            @O00000o0(O000000o = "extraInfo") String extras);


    /**
     * The category list is cached for one day (duration 1, DAYS), so server changes can take up to
     * a day to appear.
     */
    @CacheStrategy(
            policy = 2,
            duration = 1L,
            timeUnit = TimeUnit.DAYS
    )
    @O0000OOo(O000000o = "feedBack/getCategories")
    O00000Oo_2<ListResultModel<FeedbackTypeModel>> getCategories();


    /**
     * Paging values are passed as strings under the keys "currentPage" and "pageSize".
     */
    @O0000OOo(O000000o = "feedBack/getList")
    O00000Oo_2<FeedbackListModel> getFeedbackList(@O000OOOo(O000000o = "currentPage") String currentPage, @O000OOOo(O000000o = "pageSize") String pageSize);

    @O0000OOo(O000000o = "feedBack/isReadCheck")
    O00000Oo_2<ReadCheckModel> checkReadStatus();
}
