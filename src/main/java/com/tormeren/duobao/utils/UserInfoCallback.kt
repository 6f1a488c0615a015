/*
 * Saves the profile fetched by LoginManager.refreshUserInfo when the reply's code is 0. A null
 * body, any other code or a failed call changes nothing and shows no message.
 */
package com.tormeren.duobao.utils

import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.user.UserInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserInfoCallback internal constructor() : Callback<ApiResponse<UserInfo>> {
    override fun onResponse(
        call: Call<ApiResponse<UserInfo>>,
        response: Response<ApiResponse<UserInfo>>
    ) {
        if (response.body() == null) return

        val body = response.body()
        if (body?.code == 0) {
            LoginManager.saveUserInfo(body.data)
        }
    }

    override fun onFailure(call: Call<ApiResponse<UserInfo>>, t: Throwable) {

    }
}
