package com.tormeren.duobao.api;

import com.dratetia.support.cldata.CLData;
import com.tormeren.duobao.model.SimpleResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An API built by CLData, with the interceptors the Application registers, reaches the server that duobao.server names. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPlumbingTest {
    @Test
    public void thirdPartyLoginGoesThroughCLDataToTheServer() throws Exception {
        LocalServer.start();
        Response<SimpleResponse> reply = CLData.create(PassportApi.class).loginWithThirdParty("plumber", "4").execute();
        assertTrue(reply.isSuccessful());
        assertEquals(1, reply.body().getCode());
        String cookie = reply.headers().get("Set-Cookie");
        assertTrue(cookie, cookie != null && cookie.contains("ac_token="));
    }
}
