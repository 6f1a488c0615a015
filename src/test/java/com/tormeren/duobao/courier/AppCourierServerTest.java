package com.tormeren.duobao.courier;

import android.app.Activity;
import android.content.Intent;

import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierRequest;
import com.dratetia.support.courier.handler.RouteHandler;
import com.dratetia.support.courier.ServiceManager;
import com.tormeren.duobao.ui.CommonBrowserActivity;
import com.tormeren.duobao.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's courier service "app" opens the sign-in and browser screens that other modules ask for. */
@RunWith(RobolectricTestRunner.class)
public class AppCourierServerTest {
    @Test
    public void theAppServiceOpensSignInAndTheBrowser() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Courier.getInstance().setup(from);
        Object service = ServiceManager.getInstance().getService("app");
        assertTrue(service instanceof AppCourierServer);
        AppCourierServer app = (AppCourierServer) service;

        app.doLogin(from, "wechat", false, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());

        // A caller waiting for the result hears "cancel" when the sign-in screen is left.
        String[] state = {null};
        app.doLogin(from, "wechat", false, new RouteHandler() {
            @Override
            public void handle(CourierRequest request) {
            }

            @Override
            public void onResult(CourierRequest result) {
                state[0] = String.valueOf(result.getParams().get("state"));
            }
        });
        shadowOf(from).getNextStartedActivity();
        app.loginCancel();
        assertEquals("cancel", state[0]);

        app.openUrl(from, "http://127.0.0.1:9/rules.html", "规则");
        Intent browser = shadowOf(from).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/rules.html", browser.getStringExtra("news_url"));
    }
}
