/*
 * Fetches the home-page list and the activity configuration over the network, and each request
 * returns a new LiveData that is filled once when the call completes. Each load method creates its
 * own holder, passes it to a private callback, enqueues the call and returns the holder at once.
 * Observers see no value until a response or failure arrives, and a failed call, an error status
 * or an empty body all end as null.
 */
package com.tormeren.duobao.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.main.MainHeadModel
import com.tormeren.duobao.model.main.MainListDataModel
import com.dratetia.support.cldata.CLData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainDataRepository : BaseRepository() {

    /**
     * Built by CLData on first use, then reused by both load methods.
     */
    private val api: DuobaoApi by lazy {
        CLData.createApi(DuobaoApi::class.java)
    }
    /**
     * 获取首页数据
     */
    fun loadMainListData(params: String?): LiveData<MainListDataModel?> {
        // A new holder per call, so two loads never share or overwrite each other's result.
        val data = MutableLiveData<MainListDataModel?>()
        api.getHomePageList(params).enqueue(HomePageListCallback(data))
        return data
    }

    //首页列表回调类
    private class HomePageListCallback(val data: MutableLiveData<MainListDataModel?>) : Callback<ApiResponse<MainListDataModel>> {
        override fun onResponse(call: Call<ApiResponse<MainListDataModel>>, response: Response<ApiResponse<MainListDataModel>>) {
            // Retrofit gives a null body for a non-2xx status, so a 500 reply stores null just
            // like a network failure; assigning value directly requires this callback to run on
            // the main thread.
            data.value = response.body()?.data
        }

        override fun onFailure(call: Call<ApiResponse<MainListDataModel>>, t: Throwable) {
            data.value = null
        }
    }

    /**
     * 获取活动配置数据
     */
    fun loadActivityConfig(channel: String): LiveData<MainHeadModel?> {
        val data = MutableLiveData<MainHeadModel?>()
        // Unlike loadMainListData, channel is non-null here, so callers must supply one.
        api.getActivityConfig(channel).enqueue(ActivityConfigCallback(data))
        return data
    }

    //活动配置回调类
    private class ActivityConfigCallback(val data: MutableLiveData<MainHeadModel?>) : Callback<ApiResponse<MainHeadModel>> {

        override fun onResponse(call: Call<ApiResponse<MainHeadModel>>, response: Response<ApiResponse<MainHeadModel>>) {
            data.value = response.body()?.data
        }

        override fun onFailure(call: Call<ApiResponse<MainHeadModel>>, t: Throwable) {
            data.value = null
        }
    }
}
