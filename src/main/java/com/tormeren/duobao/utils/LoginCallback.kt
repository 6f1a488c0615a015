/*
 * Ends the login chain by handling the DuobaoApi.login reply started by LoginManager.requestLogin.
 * On code 0 it saves the user, marks a new user and posts UserWrapper and then LoginStateEvent(1)
 * on the EventBus. Only after those posts does it run onSuccess. Any other outcome shows a tip,
 * and onSuccess does not run.
 */
package com.tormeren.duobao.utils

import android.app.Dialog
import android.content.Context
import cn.branonex.adstatistic.AdStatistics
import com.tormeren.duobao.event.LoginStateEvent
import com.tormeren.duobao.event.UserWrapper
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.user.UserInfo
import com.tormeren.duobao.model.user.UserPrefs
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.clutils.utils.AppStateUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginCallback internal constructor(
    private val context: Context,
    private val dialog: Dialog,
    private val onSuccess: () -> Unit
) : Callback<ApiResponse<UserInfo>> {
    override fun onFailure(call: Call<ApiResponse<UserInfo>>, t: Throwable) {
        if (AppStateUtils.isDestroyed(context)) return
        if (dialog.isShowing) dialog.dismiss()
        Tips.show(context, "网络异常，请稍后再试！")
    }

    override fun onResponse(
        call: Call<ApiResponse<UserInfo>>,
        response: Response<ApiResponse<UserInfo>>
    ) {
        if (AppStateUtils.isDestroyed(context)) return
        // The dialog is closed before the body is checked, so every reply to a live context closes
        // it.
        if (dialog.isShowing) dialog.dismiss()
        if (response.body() == null) {
            Tips.show(context, "网络异常，请稍后再试！")
            return
        }

        val body = response.body()
        if (body?.code == 0) {
            Tips.show(context, "登录成功")
            LoginManager.saveUserInfo(response.body()?.data)
            val newUser = response.body()?.data?.isNewUser()
            // isNewUser() is compared as a string, so only "1" triggers the statistics dispatch
            // and the new-user flag.
            if ("1" == newUser) {
                AdStatistics.dispatchType("10")
                UserPrefs.setNewUser(context)
            }
            EventBus.getDefault().post(UserWrapper(response.body()?.data))
            EventBus.getDefault().post(LoginStateEvent(1))
            onSuccess.invoke()
        } else {
            Tips.show(context, body?.msg)
        }
    }
}
