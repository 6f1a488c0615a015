/*
 * Eager singleton that registers with the default EventBus when it is created and tags Bugly crash
 * reports with the user. A login-state value of 1 sets the UID from UserPrefs, 3 sets "unknown",
 * and any other value changes nothing.
 */
package com.tormeren.duobao.extra.login;

import com.tormeren.duobao.app.CustomApplication;
import com.tormeren.duobao.event.LoginStateEvent;
import com.tormeren.duobao.model.user.UserPrefs;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AccountTracker {

    /**
     * Built when the class is first loaded, which is when the EventBus registration happens.
     */
    private static AccountTracker instance = new AccountTracker();

    private AccountTracker() {
        EventBus.getDefault().register(this);
    }

    public static AccountTracker getInstance() {
        return instance;
    }

    @Subscribe
    public void onLoginEvent(LoginStateEvent event) {
        switch (event.value) {
            case 1:
                CrashReport.setUserId(UserPrefs.getUID(CustomApplication.getAppContext()));
                break;
            case 3:
                CrashReport.setUserId("unknown");
                break;
        }
    }
}
