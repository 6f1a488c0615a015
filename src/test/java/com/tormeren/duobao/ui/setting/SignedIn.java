package com.tormeren.duobao.ui.setting;

import android.app.Application;
import android.content.Intent;

import com.dratetia.support.cldata.CLData;
import com.tormeren.duobao.LooperWait;
import com.tormeren.duobao.api.PassportApi;
import com.tormeren.duobao.model.user.UserPrefs;
import com.tormeren.duobao.utils.LoginManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubs.server.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/** Test fixture: a fresh account on the local server, signed in as LoginManagerTest signs in. */
public final class SignedIn {
    private SignedIn() {
    }

    /** Signs a new account in and waits until the user info from the server is saved. */
    public static String account() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String cookie = CLData.create(PassportApi.class).loginWithThirdParty("u" + System.nanoTime(), "4").execute()
                .headers().get("Set-Cookie");
        String token = cookie.substring("ac_token=".length(), cookie.indexOf(';'));
        cn.branonex.user.storage.UserPrefs.saveAcToken(app, token);
        cn.branonex.user.storage.UserPrefs.saveUser(app, "1", null, null, null);
        LoginManager.INSTANCE.refreshUserInfo(app);
        LooperWait.waitFor(() -> !"1".equals(UserPrefs.getUID(app)));
        return token;
    }

    /** A static field of the local server (its state: SMS codes, captchas, devices...). */
    @SuppressWarnings("unchecked")
    public static <T> T server(String field) throws Exception {
        Field f = LocalServer.class.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(null);
    }

    /** The next started activity of the given class, skipping others. */
    public static Intent next(android.app.Activity from, Class<?> type) {
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }
}
