package com.tormeren.duobao.ui.video;

import android.view.View;
import android.widget.TextView;

import com.kwad.sdk.api.KsContentPage;
import com.tormeren.duobao.LooperWait;
import com.tormeren.duobao.R;
import com.tormeren.duobao.model.MainAccumulateInfo;
import com.tormeren.duobao.ui.main.widget.MainRewardView;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The content feed shows with its reward strip; a new user's bonus is still accumulating. */
@RunWith(RobolectricTestRunner.class)
public class ContentAllianceActivityTest {

    @Test
    public void feedShowsWithTheRewardStripOfTheUsersBonus() throws Exception {
        SignedIn.account();

        ContentAllianceActivity feed = Robolectric.buildActivity(ContentAllianceActivity.class).setup().get();
        assertTrue(feed.getSupportFragmentManager().findFragmentById(R.id.container) instanceof KsContentPage.PageFragment);
        View strip = feed.findViewById(R.id.mr_view);
        LooperWait.waitFor(() -> strip.getVisibility() == View.VISIBLE);
        assertEquals("累计中", ((TextView) strip.findViewById(R.id.data_intro_view)).getText().toString());
        assertEquals("0", ((TextView) strip.findViewById(R.id.data_view)).getText().toString());
    }

    /** A bonus one second short of full (1 coin a minute) fills: the strip offers the whole amount that its claim pays. */
    @Test
    public void aFilledBonusShowsTheAmountItPays() throws Exception {
        MainRewardView strip = new MainRewardView(Robolectric.buildActivity(ContentAllianceActivity.class).setup().get(), null);
        strip.setBonusView(new MainAccumulateInfo(60, 3600, 1, "3125"));
        LooperWait.idle(3000);
        assertEquals("领取分红", ((TextView) strip.findViewById(R.id.data_intro_view)).getText().toString());
        assertEquals("60", ((TextView) strip.findViewById(R.id.data_view)).getText().toString());
    }

    /** A day without bonus hides the strip; the next bonus shows it again. */
    @Test
    public void aBonusAfterADayWithoutOneShowsTheStrip() throws Exception {
        MainRewardView strip = new MainRewardView(Robolectric.buildActivity(ContentAllianceActivity.class).setup().get(), null);
        strip.setBonusView(null);
        strip.setBonusView(new MainAccumulateInfo(60, 3600, 600, "3125"));
        assertEquals(View.VISIBLE, strip.getVisibility());
    }
}
