package com.tormeren.duobao.wxapi;

import android.app.Application;
import android.content.Intent;

import com.tormeren.duobao.ui.StartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A message that WeChat shows for the app opens the app through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void aMessageFromWeChatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        WeChatHost.install(app);

        // The stand-in WeChat app sends its request through the opensdk channel, as that app would.
        Intent message = WeChatHost.showMessage(app, "page=home");

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, message).setup().get();
        Intent opened = shadowOf(entry).getNextStartedActivity();
        assertEquals(StartPageActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }
}
