package com.tormeren.duobao.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.branonex.user.storage.UserPrefs
import com.tormeren.duobao.api.ApiAuto
import com.tormeren.duobao.app.AppStatusPrefs
import com.tormeren.duobao.app.CustomApplication
import com.tormeren.duobao.event.LoginRewardEvent
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.MobileTraffic
import com.dratetia.support.cldata.CLData
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginRewardRepository : BaseRepository() {

    private val api: ApiAuto by lazy {
        CLData.createApi(ApiAuto::class.java)
    }

    /**
     * Each call returns a fresh LiveData that gets one value: the response data, or null on
     * failure, a non-2xx status or absent data.
     */
    fun loadLoginReward(params: String?): LiveData<MobileTraffic?> {
        val data = MutableLiveData<MobileTraffic?>()
        api.getIndex(params).enqueue(LoginRewardCallback(data))
        return data
    }

    private class LoginRewardCallback(val data: MutableLiveData<MobileTraffic?>) : Callback<ApiResponse<MobileTraffic>> {

        override fun onResponse(call: Call<ApiResponse<MobileTraffic>>, response: Response<ApiResponse<MobileTraffic>>) {
            // This is set before the login check, so observers get the data whether or not the
            // user is signed in. setValue must run on the main thread.
            data.value = response.body()?.data
            //没有登录
            if (!UserPrefs.isLoggedIn(CustomApplication.getAppContext())) {
                //缓存登录奖励金额并通知
                val amount = response.body()?.data?.login_reward?.amount
                // If there is no amount, nothing is cached and no event is posted.
                amount?.let {
                    val newUserCount = amount.toString()
                    // This is stored before the event is posted, so subscribers that read
                    // AppStatusPrefs see the new amount.
                    AppStatusPrefs.setNewUserCount(CustomApplication.getAppContext(), newUserCount)
                    EventBus.getDefault().post(LoginRewardEvent())
                }
            }

        }

        override fun onFailure(call: Call<ApiResponse<MobileTraffic>>, t: Throwable) {
            data.value = null
        }
    }
}
