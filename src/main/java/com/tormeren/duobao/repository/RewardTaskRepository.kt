package com.tormeren.duobao.repository

import com.tormeren.duobao.api.BonusApi
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.RewardDetailInfo
import com.dratetia.support.cldata.CLData
import retrofit2.Call
import retrofit2.Response

/**
 * All requests below report to this single callback, so a caller with several requests in flight
 * cannot tell which one a result belongs to. Each enqueued call ends in exactly one invocation.
 */
class RewardTaskRepository(val callback: (ApiResponse<RewardDetailInfo>?) -> Unit) {

    /**
     * Built on the first request, not when the repository is constructed.
     */
    private val api: BonusApi by lazy {
        CLData.createApi(BonusApi::class.java)
    }

    fun loadRewardInfo() {
        api.receiveBonus().enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {

            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                // The Throwable is dropped, so a failed request only shows up as null.
                callback.invoke(null)
            }

            // Retrofit gives a null body for non-2xx responses, so HTTP errors reach the callback
            // as null, the same as network failures.
            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    /**
     * type is forwarded unchanged, null included. Any check on it is left to the server.
     */
    fun claimReward(type: String?) {
        api.receiveBonusBox(type).enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {

            //请求失败回调
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            //请求成功回调
            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) {
                // A 2xx response with an empty or unparsed body also arrives here as null.
                callback.invoke(response.body())
            }
        })
    }

    fun loadTaskList() {
        api.moreBonus().enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {

            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    fun claimTask(type: String?) {
        api.moreBonusBox(type).enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    fun loadBanner() {
        api.moreUser().enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {

            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) {
                callback.invoke(response.body())
            }
        })
    }

    fun finishTask(type: String?) {
        api.moreVideo(type).enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    fun loadSignInInfo() {
        api.moreSign().enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    /**
     * Results of starting, detailing and submitting a task share the same callback and model type
     * as the reward calls. Callers must track which request they issued.
     */
    fun startTask(taskId: String?) {
        api.receiveVideo(taskId).enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    fun loadTaskDetail(taskId: String?) {
        api.receiveOpenApp(taskId).enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

    fun submitTask(params: String?) {
        api.moreOpenApp(params).enqueue(object : retrofit2.Callback<ApiResponse<RewardDetailInfo>> {
            override fun onFailure(call: Call<ApiResponse<RewardDetailInfo>>, t: Throwable) {
                callback.invoke(null)
            }

            override fun onResponse(call: Call<ApiResponse<RewardDetailInfo>>, response: Response<ApiResponse<RewardDetailInfo>>) = callback.invoke(response.body())
        })
    }

}
