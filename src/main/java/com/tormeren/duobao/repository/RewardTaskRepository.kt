/*
 * Sends the reward requests (bonus, bonus boxes, extra rewards, video and open-app rewards) and
 * reports every outcome through the one callback given to the constructor. Each public method
 * enqueues a single asynchronous call and returns at once. Its listener passes the parsed response
 * body on success and null on a transport failure. Because all methods feed the same callback,
 * overlapping requests report in the order they complete, not the order they were issued.
 */
package com.tormeren.duobao.repository

import com.tormeren.duobao.api.BonusApi
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.RewardDetailInfo
import com.dratetia.support.cldata.CLData
import retrofit2.Call
import retrofit2.Response

/**
 * callback receives null both for a failed call and for a response without a body, such as a
 * non-2xx status, so the argument alone cannot tell these two apart.
 */
class RewardTaskRepository(val callback: (ApiResponse<RewardDetailInfo>?) -> Unit) {

    /**
     * Created lazily on the first request, then shared by every method below.
     */
    private val api: BonusApi by lazy {
        CLData.createApi(BonusApi::class.java)
    }

    /**
     * Takes no arguments, and its result reaches callback, not the caller.
     */
    fun receiveBonus() {
        api.receiveBonus().enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {

            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            // The body is passed through without any check of its contents, so whatever
            // ApiResponse the server sends reaches callback unchanged.
            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    /**
     * id is forwarded unchanged, null included. Any check on it is left to the server.
     */
    fun receiveBonusBox(id: String?) {
        api.receiveBonusBox(id).enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {

            //请求失败回调
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            //请求成功回调
            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) {
                // For example, a 404 reply has no body here, so callback gets null just as in
                // onFailure.
                callback.invoke(response.body())
            }
        })
    }

    /**
     * Uses the same callback as receiveBonus, so if both are in flight their results cannot be
     * told apart by type.
     */
    fun moreBonus() {
        api.moreBonus().enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {

            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    /**
     * id is forwarded as given, null included, the same as in receiveBonusBox.
     */
    fun moreBonusBox(id: String?) {
        api.moreBonusBox(id).enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    /**
     * Like receiveBonus, takes no id and reports only through callback.
     */
    fun moreUser() {
        api.moreUser().enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {

            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) {
                callback.invoke(response.body())
            }
        })
    }

    /**
     * id is passed on unchanged, and the result arrives through the shared callback.
     */
    fun moreVideo(id: String?) {
        api.moreVideo(id).enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    fun moreSign() {
        api.moreSign().enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    /**
     * Results of the video and open-app calls share the same callback and model type
     * as the reward calls. Callers must track which request they issued.
     */
    fun receiveVideo(id: String?) {
        // A transport failure yields null here too, the same as for the reward calls.
        api.receiveVideo(id).enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    fun receiveOpenApp(id: String?) {
        api.receiveOpenApp(id).enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    /**
     * Like receiveOpenApp, it forwards id unchanged and reports into the same callback, so a
     * caller that issues both must tell the two results apart itself.
     */
    fun moreOpenApp(id: String?) {
        api.moreOpenApp(id).enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

}
