/*
 * Starts the login screen when the user is not logged in and reports the outcome to one pending
 * callback held by a lazily created singleton. Each login variant stores the callback and
 * registers the singleton on the default EventBus; a LoginStateEvent of 1 or 2 then calls success
 * or failure, clears the callback and unregisters. A new login call replaces any earlier callback
 * without notifying it.
 */
package com.tormeren.duobao.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tormeren.duobao.R;
import com.tormeren.duobao.courier.CourierRouter;
import com.tormeren.duobao.event.LoginStateEvent;
import com.tormeren.duobao.model.user.UserPrefs;
import com.dratetia.support.clutils.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginHelper2 {

    private static LoginHelper2 instance;
    private LoginCallback callback;

    @Subscribe
    public void onLoginEvent(LoginStateEvent event) {
        // Value 1 means success and 2 means failure; any other value is ignored and leaves the
        // helper registered.
        switch (event.value) {
            case 1:
                if (callback != null) {
                    callback.onLoginSuccess();
                    // The callback is cleared before unregistering, so it fires at most once per
                    // login attempt.
                    callback = null;
                } else {
                    LogUtils.log("LoginUtils OnLoginListener is null");
                }
                unregisterEventBus();
                break;
            case 2:
                if (callback != null) {
                    callback.onLoginFailure();
                    callback = null;
                }
                unregisterEventBus();
                break;
            default:
                break;
        }
    }

    public static LoginHelper2 getInstance() {
        // Double-checked creation under the class lock, so concurrent first calls share one
        // instance.
        if (null == instance) {
            synchronized (LoginHelper2.class) {
                if (null == instance) {
                    instance = new LoginHelper2();
                }
            }
        }
        return instance;
    }

    private LoginHelper2() {

    }

    public boolean login(final Context context, LoginCallback callback) {
        // Defaults to animation type 100, the slide-in-from-bottom transition.
        return login(context, callback, 100);
    }

    public boolean login(Context context, LoginCallback callback, int animationType) {
        // When already logged in, the method returns true at once and the callback is never
        // called.
        if (!UserPrefs.isLogin(context)) {
            this.callback = callback;
            // Registration happens only with a callback, so a null callback starts the login
            // screen and listens for nothing.
            if (this.callback != null) {
                registerEventBus();
            }
            CourierRouter.IntentLauncher.open(context);
            // Transitions can only be overridden on an Activity; 100 slides up from the bottom,
            // 101 fades in, and other values keep the default animation.
            if (context instanceof Activity) {
                if (animationType == 100) {
                    ((Activity) context).overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_nothing);
                } else if (animationType == 101) {
                    ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.activity_nothing);
                }
            }
            // False means the login screen was started and the outcome will arrive through the
            // callback.
            return false;
        }
        return true;
    }

    public boolean login(Context context, String url, LoginCallback callBack) {
        if (!UserPrefs.isLogin(context)) {
            this.callback = callBack;
            if (this.callback != null) {
                registerEventBus();
            }
            CourierRouter.IntentLauncher.show(context, url);
            return false;
        } else {
            return true;
        }
    }

    public boolean login(Context context, Bundle bundle, LoginCallback callBack) {
        if (!UserPrefs.isLogin(context)) {
            this.callback = callBack;
            if (this.callback != null) {
                registerEventBus();
            }
            CourierRouter.IntentLauncher.open(context, bundle);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The callback hears failure but the helper stays registered; a later login event finds no
     * callback and only unregisters.
     */
    public void cancelLogin() {
        if (callback != null) {
            callback.onLoginFailure();
        }
        callback = null;
    }

    /**
     * Unlike cancelLogin, this drops the callback without notifying it.
     */
    public void reset(){
        this.callback = null;
        unregisterEventBus();
    }

    /**
     * Both hooks do nothing by default, so subclasses override only the outcome they care about.
     */
    public abstract static class LoginCallback {
        public void onLoginSuccess() {
        }

        public void onLoginFailure() {
        }
    }

    private void unregisterEventBus() {
        // The isRegistered checks keep these calls idempotent; without them a second register
        // would make EventBus throw for a duplicate subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
