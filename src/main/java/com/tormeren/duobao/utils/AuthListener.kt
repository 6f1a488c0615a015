/*
 * Handles the result of a third-party authorization. On success it sends the returned code to the
 * passport login endpoint. On a reply with code 1 it stores the ac_token cookie and passes the
 * same activity, dialog and onSuccess to LoginManager.requestLogin to fetch the profile. In that
 * case the dialog stays open, and LoginCallback closes it later. Each failure path closes the
 * dialog if the activity is not finishing and then shows a tip.
 */
package com.tormeren.duobao.utils

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import com.tormeren.duobao.api.PassportApi
import com.tormeren.duobao.model.SimpleResponse
import com.dratetia.clshare.api.ShareCallback
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AppStateUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthListener internal constructor(
    private val activity: Activity,
    private val dialog: ProgressDialog,
    private val onSuccess: () -> Unit
) : ShareCallback {
    override fun onSuccess(bundle: Bundle?) {
        if (bundle != null) {
            // Whatever object the bundle holds under "code" is turned into a string. A missing key
            // sends null as the code.
            val code = bundle["code"]?.toString()
            CLData.create(PassportApi::class.java).loginWithThirdParty(code, "20004")
                .enqueue(object : Callback<SimpleResponse> {
                    override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                        // Once the activity is destroyed, the reply is dropped without touching
                        // the dialog or showing a tip.
                        if (AppStateUtils.isDestroyed(activity)) return
                        if (!activity.isFinishing && dialog.isShowing) dialog.dismiss()
                        Tips.show(activity, "网络异常，请稍后再试！")
                    }

                    override fun onResponse(
                        call: Call<SimpleResponse>,
                        response: Response<SimpleResponse>
                    ) {
                        if (AppStateUtils.isDestroyed(activity)) return
                        if (response.body() == null) {
                            if (!activity.isFinishing && dialog.isShowing) dialog.dismiss()
                            Tips.show(activity, "网络异常，请稍后再试！")
                            return
                        }

                        val body = response.body()
                        // Only code 1 counts as success for the passport reply, while
                        // LoginCallback treats 0 as success.
                        if (body?.code == 1) {
                            // Authorization accepted: keep the session, load the user's profile next
                            LoginManager.saveAcToken(response)
                            LoginManager.requestLogin(activity, dialog, onSuccess)
                        } else {
                            if (!activity.isFinishing && dialog.isShowing) dialog.dismiss()
                            Tips.show(activity, response.body()?.msg)
                        }
                    }
                })
        } else {
            if (!activity.isFinishing && dialog.isShowing) dialog.dismiss()
            Tips.show(activity, "授权失败")
        }
    }

    /**
     * A cancel shows its tip before closing the dialog, which is the reverse of the other failure
     * paths.
     */
    override fun onCancel() {
        Tips.show(activity, "授权被取消")
        if (!activity.isFinishing && dialog.isShowing) dialog.dismiss()
    }

    override fun onError(i: Int, s: String) {
        if (!activity.isFinishing && dialog.isShowing) dialog.dismiss()
        Tips.show(activity, "授权出错,错误码：" + i + "," + "请重试");
    }

}
