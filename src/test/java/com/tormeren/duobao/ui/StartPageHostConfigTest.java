package com.tormeren.duobao.ui;

import android.app.Application;
import android.content.Intent;

import com.dratetia.support.privacy.AgreementUtils;
import com.google.gson.JsonObject;
import com.tormeren.duobao.api.ApiConfig;
import com.tormeren.duobao.app.HttpPrefs;
import com.tormeren.duobao.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The start page fetches the encrypted host config, applies it and keeps it for the next start. */
@RunWith(RobolectricTestRunner.class)
public class StartPageHostConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void startAndReachMain() throws Exception {
        StartPageActivity page = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        Intent next = StartPageActivityTest.waitForNextScreen(page);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void hostsComeFromTheServerAndFallBackToTheStoredValue() throws Exception {
        String server = LocalServer.start();
        AgreementUtils.setAgreed(app);
        ApiConfig.mainHost = null;
        startAndReachMain();
        assertEquals(server + "/", ApiConfig.mainHost);
        assertEquals(server, ApiConfig.violationHost);
        assertNotNull(HttpPrefs.getGetUrl(app));

        // Server unreachable: the value stored by the last good fetch is applied again.
        ApiConfig.mainHost = null;
        System.setProperty("duobao.server", "http://127.0.0.1:9");
        try {
            startAndReachMain();
        } finally {
            System.setProperty("duobao.server", server);
        }
        assertEquals(server + "/", ApiConfig.mainHost);
    }

    @Test
    public void loadHostsKeepsAHostThatTheConfigLeavesOut() {
        ApiConfig.welfareHost = "http://kept";
        JsonObject hosts = new JsonObject();
        hosts.addProperty("dratetia", "http://main");
        hosts.addProperty("welfare_huodong", "");
        ApiConfig.loadHosts(hosts);
        assertEquals("http://main/", ApiConfig.mainHost);
        assertEquals("http://kept", ApiConfig.welfareHost);
    }
}
