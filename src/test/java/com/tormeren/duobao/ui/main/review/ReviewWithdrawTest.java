package com.tormeren.duobao.ui.main.review;

import android.os.Looper;
import android.view.ViewGroup;

import com.tormeren.duobao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The review exchange screen offers its three options and tells a new user the coins fall short. */
@RunWith(RobolectricTestRunner.class)
public class ReviewWithdrawTest {

    @Test
    public void newUserIsToldCoinsFallShort() {
        LocalServer.start();
        ViewMobileWithdrawActivity activity = Robolectric.buildActivity(ViewMobileWithdrawActivity.class).setup().get();
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.fblayout)).getChildCount());
        activity.findViewById(R.id.withdraw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("流量币不足哦！", ShadowToast.getTextOfLatestToast());
    }
}
