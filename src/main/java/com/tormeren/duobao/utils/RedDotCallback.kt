/*
 * Handles the personal-center reply that RedDotManager requests. When the reply holds a red-dot
 * model, it saves the model to UserPrefs and then posts RedDotEvent, so listeners read the new
 * counts.
 */
package com.tormeren.duobao.utils

import com.tormeren.duobao.event.RedDotEvent
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.MsgPointModel
import com.tormeren.duobao.model.RedPointModel
import com.tormeren.duobao.model.user.UserPrefs
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RedDotCallback internal constructor() : Callback<ApiResponse<MsgPointModel>> {
    override fun onFailure(call: Call<ApiResponse<MsgPointModel>>, t: Throwable) {
    }

    override fun onResponse(
        call: Call<ApiResponse<MsgPointModel>>,
        response: Response<ApiResponse<MsgPointModel>>
    ) {
        // The reply code is not checked. A missing body, data or redDot, or a failed call, leaves
        // the stored counts unchanged.
        val redDot: RedPointModel? = response.body()?.data?.redDot
        if (redDot != null) {
            UserPrefs.saveMsgNumber(redDot)
            EventBus.getDefault().post(RedDotEvent())
        }
    }
}
