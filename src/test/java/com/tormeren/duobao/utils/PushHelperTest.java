package com.tormeren.duobao.utils;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dratetia.support.cldata.CLData;
import com.dratetia.support.privacy.AgreementUtils;
import com.tormeren.duobao.api.PushApi;
import com.tormeren.duobao.ui.StartPageActivity;
import com.tormeren.duobao.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.service.JPushMessageReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push registration reaches the server, and a notification tap opens its route through the start page. */
@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registrationIsUploadedAndATapOpensTheRouteThroughTheStartPage() throws Exception {
        AgreementUtils.setAgreed(app);
        shadowOf(Looper.getMainLooper()).idle();
        String id = PushHelper.getRegistrationId(app);
        assertFalse(id.isEmpty());
        // The server knows the device only once user/update has stored it.
        String answer = null;
        for (int i = 0; i < 100 && (answer == null || !answer.contains("\"code\":0")); i++) {
            Thread.sleep(50);
            answer = CLData.create(PushApi.class).updateLocation(id, "GAODE", "110000").execute().body();
        }
        assertTrue(answer, answer.contains("\"code\":0"));

        // The push service delivers the tap to the app's receiver.
        app.sendBroadcast(JPushMessageReceiver.eventIntent(app, JPushMessageReceiver.TYPE_OPENED)
                .putExtra(JPushMessageReceiver.EXTRA_EXTRAS, "{\"L\":\"http://127.0.0.1:9/news\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartPageActivity.class.getName(), start.getComponent().getClassName());

        StartPageActivity page = Robolectric.buildActivity(StartPageActivity.class, start).setup().get();
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/news", main.getStringExtra("_from_url_"));
    }

    /** A new id issued right after the first upload reaches the server too. */
    @Test
    public void aNewRegistrationIdIsUploadedAtOnce() throws Exception {
        AgreementUtils.setAgreed(app);
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(JPushMessageReceiver.registerIntent(app, "renewed-id"));
        shadowOf(Looper.getMainLooper()).idle();
        String answer = null;
        for (int i = 0; i < 100 && (answer == null || !answer.contains("\"code\":0")); i++) {
            Thread.sleep(50);
            answer = CLData.create(PushApi.class).updateLocation("renewed-id", "GAODE", "110000").execute().body();
        }
        assertTrue(answer, answer.contains("\"code\":0"));
    }
}
