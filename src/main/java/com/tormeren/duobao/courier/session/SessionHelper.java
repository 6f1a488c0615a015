/*
 * Static session operations that all use the application context: saveUser parses a JSON string
 * and stores it, resetState and refreshState delegate to the LoginHelper2 singleton, and bindPhone
 * saves a phone number and then announces it.
 */
package com.tormeren.duobao.courier.session;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormeren.duobao.app.CustomApplication;
import com.tormeren.duobao.model.user.UserInfo;
import com.tormeren.duobao.model.user.UserPrefs;
import com.tormeren.duobao.utils.LoginHelper2;
import com.dratetia.support.cldata.GsonHolder;

import java.util.Map;

/**
 * 会话控制
 * <p/>
 */
public class SessionHelper {

    /**
     * 保存用户登录信息
     *
     * @param user 需要保存的用户信息
     */

    public static void saveUser(String user) {
        UserInfo userInfo = GsonHolder.getGson().fromJson(user, UserInfo.class);
        UserPrefs.saveUserInfo(CustomApplication.getAppContext(),userInfo);
    }

    /**
     * ***************************  登录/注销  ********************************
     */
    public static void resetState() {
        LoginHelper2.getInstance().cancelLogin();
    }


    public static void refreshState() {
        LoginHelper2.getInstance().reset();
    }


    public static void bindPhone(Map<String, Object> param, String phone) {
        // This UserPrefs is the one in cn.branonex.user.storage, not the imported com.tormeren
        // class that saveUser writes to.
        cn.branonex.user.storage.UserPrefs.savePhone(CustomApplication.getAppContext(), phone);
        // Sent after the save so that receivers of this in-process local broadcast can read the
        // new phone number.
        LocalBroadcastManager.getInstance(CustomApplication.getAppContext()).sendBroadcast(new Intent("receiver_bind_phone_success"));
    }

}
