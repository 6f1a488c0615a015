package com.tormeren.duobao.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dratetia.support.cldata.CLData;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tormeren.duobao.api.PassportApi;
import com.tormeren.duobao.model.user.UserPrefs;
import com.tormeren.duobao.wxapi.WXEntryActivity;
import com.tormeren.duobao.wxapi.WeChatHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.Unit;
import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tormeren.duobao.LooperWait.waitFor;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** WeChat answers the auth request with a code; passport login and user info follow and are saved, and crash reports carry the user. */
    @Test
    public void weChatCodeSignsIn() throws Exception {
        LocalServer.start();
        WeChatHost.install(app);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] signedIn = {false};
        LoginManager.INSTANCE.login(activity, () -> {
            signedIn[0] = true;
            return Unit.INSTANCE;
        });
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertNotNull("the auth request goes to WeChat", asked);
        assertEquals(WeChatHost.PACKAGE, asked.getComponent().getPackageName());

        // The stand-in WeChat app answers through the app's WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-tester";
        resp.state = "clshare";
        Robolectric.buildActivity(WXEntryActivity.class, WeChatHost.answer(app, resp)).setup();

        waitFor(() -> signedIn[0]);
        assertTrue(UserPrefs.isLogin(app));
        assertFalse(cn.branonex.user.storage.UserPrefs.getAcToken(app).isEmpty());
        // crash reports now carry the user
        assertEquals(UserPrefs.getUID(app), CrashReport.getUserId());
    }

    /** A signed-in user's session cookie and user info are refreshed from the server. */
    @Test
    public void signedInSessionIsRefreshed() throws Exception {
        LocalServer.start();
        String cookie = CLData.create(PassportApi.class).loginWithThirdParty("refresher", "20004").execute()
                .headers().get("Set-Cookie");
        String token = cookie.substring("ac_token=".length(), cookie.indexOf(';'));
        cn.branonex.user.storage.UserPrefs.saveAcToken(app, token);
        cn.branonex.user.storage.UserPrefs.saveUser(app, "1", null, null, null);

        LoginManager.INSTANCE.refreshAuthCookie();
        LoginManager.INSTANCE.refreshUserInfo(app);

        waitFor(() -> !UserPrefs.getStringValue(app, UserPrefs.PREFS_NICK_NAME).isEmpty());
        assertEquals(token, cn.branonex.user.storage.UserPrefs.getAcToken(app));
        assertFalse("1".equals(UserPrefs.getUID(app)));
    }
}
