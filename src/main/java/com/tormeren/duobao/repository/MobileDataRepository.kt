/*
 * Requests the index traffic data and publishes it through a LiveData. For a user who is not
 * logged in, it also caches the login-reward amount and announces it on the EventBus. The callback
 * fills the LiveData first and only then checks the login state, so the cache write and the event
 * follow only a response that carries a reward amount.
 */
package com.tormeren.duobao.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.branonex.user.storage.UserPrefs
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.app.AppStatusPrefs
import com.tormeren.duobao.app.CustomApplication
import com.tormeren.duobao.event.LoginRewardEvent
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.MobileTrafficModel
import com.dratetia.support.cldata.CLData
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MobileDataRepository : BaseRepository() {

    private val api: DuobaoApi by lazy {
        CLData.createApi(DuobaoApi::class.java)
    }

    fun loadMobileData(params: String?): LiveData<MobileTrafficModel?> {
        val data = MutableLiveData<MobileTrafficModel?>()
        api.getIndex(params).enqueue(LoginRewardCallback(data))
        return data
    }

    private class LoginRewardCallback(val data: MutableLiveData<MobileTrafficModel?>) : Callback<ApiResponse<MobileTrafficModel>> {

        override fun onResponse(call: Call<ApiResponse<MobileTrafficModel>>, response: Response<ApiResponse<MobileTrafficModel>>) {
            // This is set before the login check, so observers get the data whether or not a
            // reward is cached; a missing body gives null.
            data.value = response.body()?.data
            //没有登录
            if (!UserPrefs.isLoggedIn(CustomApplication.getAppContext())) {
                //缓存登录奖励金额并通知
                val amount = response.body()?.data?.login_reward?.amount
                amount?.let {
                    // The amount is kept as its toString() text, and the event is posted after the
                    // write so a subscriber that reads AppStatusPrefs sees the new count.
                    val newUserCount = amount.toString()
                    AppStatusPrefs.setNewUserCount(CustomApplication.getAppContext(), newUserCount)
                    EventBus.getDefault().post(LoginRewardEvent())
                }
            }

        }

        override fun onFailure(call: Call<ApiResponse<MobileTrafficModel>>, t: Throwable) {
            // Only the LiveData is cleared; any earlier cached count is left as it was.
            data.value = null
        }
    }
}
