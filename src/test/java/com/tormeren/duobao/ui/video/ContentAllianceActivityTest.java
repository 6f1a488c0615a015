package com.tormeren.duobao.ui.video;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dratetia.support.cldata.CLData;
import com.kwad.sdk.api.KsContentPage;
import com.tormeren.duobao.R;
import com.tormeren.duobao.api.PassportApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the content feed shows with its reward strip; a new user's bonus is still accumulating. */
@RunWith(RobolectricTestRunner.class)
public class ContentAllianceActivityTest {

    @Test
    public void feedShowsWithTheRewardStripOfTheUsersBonus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String cookie = CLData.create(PassportApi.class).loginWithThirdParty("viewer", "4").execute().headers().get("Set-Cookie");
        cn.branonex.user.storage.UserPrefs.saveAcToken(app, cookie.replaceAll(".*ac_token=([^;]*).*", "$1"));

        ContentAllianceActivity feed = Robolectric.buildActivity(ContentAllianceActivity.class).setup().get();
        assertTrue(feed.getSupportFragmentManager().findFragmentById(R.id.container) instanceof KsContentPage.PageFragment);
        View strip = feed.findViewById(R.id.mr_view);
        for (int i = 0; i < 200 && strip.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("累计中", ((TextView) strip.findViewById(R.id.data_intro_view)).getText().toString());
        assertEquals("0", ((TextView) strip.findViewById(R.id.data_view)).getText().toString());
    }
}
