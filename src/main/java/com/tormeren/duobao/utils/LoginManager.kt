/*
 * Runs the login flow and keeps the signed-in user's data. login shows a progress dialog and
 * starts authorization through AuthListener, which calls saveAcToken and then requestLogin.
 * requestLogin's LoginCallback then calls saveUserInfo. refreshAuthCookie and refreshUserInfo
 * repeat the cookie step and the profile step on their own. Each login creates a new dialog, which
 * the callbacks carry along and close.
 */
package com.tormeren.duobao.utils

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.api.PassportApi
import com.tormeren.duobao.app.CustomApplication
import com.tormeren.duobao.event.UserInfoEvent
import com.tormeren.duobao.model.user.UserInfo
import com.tormeren.duobao.model.user.UserPrefs
import com.dratetia.clshare.api.ShareApi
import com.dratetia.support.cldata.CLData
import okhttp3.Cookie
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object LoginManager {
    fun login(activity: Activity, onSuccess: () -> Unit) {
        val dialog = ProgressDialog(activity)
        dialog.setMessage("正在登录")
        dialog.setCancelable(true)
        // The dialog is shown only while the activity is alive, but authorization starts either
        // way.
        if (!activity.isFinishing) {
            dialog.show()
        }
        ShareApi.instance.authorize(
            activity,
            4,
            AuthListener(activity, dialog, onSuccess)
        )
    }

    internal fun requestLogin(
        context: Context,
        dialog: Dialog,
        onSuccess: () -> Unit
    ) {
        CLData.create(DuobaoApi::class.java).login().enqueue(
            LoginCallback(context, dialog, onSuccess)
        )
    }

    /**
     * Renews the passport session of a signed-in user; the reply's ac_token cookie is stored.
     */
    fun refreshAuthCookie() {
        CLData.create(PassportApi::class.java).refreshAuthCookie().enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) = saveAcToken(response)

            // A failed refresh keeps whatever token is already stored.
            override fun onFailure(call: Call<Any>, t: Throwable) {}
        })
    }

    /**
     * The passport replies carry the session as the cookie ac_token, which AuthInterceptor sends.
     */
    internal fun saveAcToken(response: Response<*>) {
        // Cookies are parsed against the URL of the request behind the raw response, and only the
        // first non-empty ac_token is saved. If none is found, the stored token is left unchanged.
        Cookie.parseAll(response.raw().request().url(), response.headers())
            .firstOrNull { it.name() == "ac_token" && it.value().isNotEmpty() }
            ?.let { cn.branonex.user.storage.UserPrefs.saveAcToken(CustomApplication.getAppContext(), it.value()) }
    }

    fun refreshUserInfo(context: Context) {
        // UserInfoCallback saves the reply through saveUserInfo, but only when its code is 0.
        CLData.create(DuobaoApi::class.java).userInfo.enqueue(UserInfoCallback())
    }

    /**
     * A null user is ignored. UserInfoEvent is posted only after the prefs were written.
     */
    internal fun saveUserInfo(user: UserInfo?) {
        if (user == null) return
        UserPrefs.saveUserInfo(CustomApplication.getAppContext(), user)
        EventBus.getDefault().post(UserInfoEvent())
    }
}
