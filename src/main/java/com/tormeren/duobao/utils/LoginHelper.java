/*
 * Gates actions behind a login check, where logged in means UserPrefs holds a non-empty phone. A
 * process-wide singleton keeps at most one pending listener and one local-broadcast receiver:
 * while logged out, checkLogin and checkLoginSilently store the listener and register the
 * receiver, and checkLogin also routes onward through CourierRouter. When the
 * receiver_bind_phone_success broadcast arrives, the listener runs once, is cleared, and the
 * receiver unregisters itself.
 */
package com.tormeren.duobao.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormeren.duobao.R;
import com.tormeren.duobao.courier.CourierRouter;
import com.dratetia.support.clutils.utils.LogUtils;
import cn.branonex.user.storage.UserPrefs;

/**
 * 登录工具类
 */
public class LoginHelper {

    private static LoginHelper instance;

    /**
     * 登陆状态监听器
     */
    private OnLoginListener loginListener;

    /**
     * 是否已注册广播
     */
    private boolean receiverRegistered;

    private LoginHelper() {
    }

    /**
     * Double-checked locking creates the single instance on first use.
     */
    public static LoginHelper getInstance() {
        if (instance == null) {
            synchronized (LoginHelper.class) {
                if (instance == null) {
                    instance = new LoginHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 检查是否已登录,未登录自动跳转至登录页
     *
     * @param context  上下文
     * @param listener 响应登录
     * @return true 已登录, false 未登录
     */
    public boolean checkLogin(Context context, @Nullable OnLoginListener listener) {
        if (!isLoggedIn(context)) {// 没有登录
            // Each logged-out call replaces the pending listener, even with null, so only the
            // latest caller is notified.
            loginListener = listener;
            // The flag keeps the receiver registered at most once until the broadcast unregisters
            // it.
            if (listener != null && !receiverRegistered) {
                registerBindReceiver(context);
                receiverRegistered = true;
            }
            // Sent with an empty string; the slide-in transition below applies only when the
            // context is an Activity.
            CourierRouter.send(context, "");
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_nothing);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查是否已登录，未登录时不打开登录页
     *
     * @return true 已登录, false 未登录
     */
    public boolean checkLoginSilently(Context context, @Nullable OnLoginListener listener) {
        if (!isLoggedIn(context)) {// 没有登录
            loginListener = listener;
            if (listener != null && !receiverRegistered) {
                registerBindReceiver(context);
                receiverRegistered = true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 注册广播，登录状态改变回调
     */
    private void registerBindReceiver(Context context) {
        IntentFilter filter = new IntentFilter("receiver_bind_phone_success");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(bindPhoneReceiver, filter);
    }

    private BroadcastReceiver bindPhoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log("LoginUtils BroadcastReceiver onReceive" + loginListener);
            // Clearing the listener and unregistering limit the callback to one call per
            // registration.
            if ("receiver_bind_phone_success".equals(intent.getAction())) {// 登录成功
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                    loginListener = null;
                } else {
                    LogUtils.log("LoginUtils OnLoginListener is null");
                }
                unregisterBindReceiver(context);// 监听登录成功通知之后，自动解除注册
            }
        }
    };

    /**
     * 解绑广播
     */
    private void unregisterBindReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(bindPhoneReceiver);
        receiverRegistered = false;
    }

    /**
     * 检查缓存是否登录
     *
     * @return true 已登录, false 未登录
     */
    private boolean isLoggedIn(Context context) {
        String phone = UserPrefs.getPhone(context);

        return !TextUtils.isEmpty(phone);
    }

    /**
     * onLoginSuccess does nothing unless a subclass overrides it.
     */
    public static abstract class OnLoginListener {
        /**
         * 登录成功
         */
        public void onLoginSuccess() {
        }
    }
}
