package com.tormeren.duobao.ui;

import android.os.Looper;
import android.widget.TextView;

import com.dratetia.support.ad.pangolin.data.PangolinAdData;
import com.dratetia.support.ad.view.splash.AdSplashView;
import com.tormeren.duobao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alternate splash screen loads its slot from the ad server, shows the ad with a skip
 * countdown and closes when the countdown ends, or on skip.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {
    @Test
    public void splashShowsItsAdAndClosesWhenTheCountdownEnds() throws Exception {
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        AdSplashView adView = splash.findViewById(R.id.ad_view);
        for (int i = 0; i < 100 && adView.getCurrentAd() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(adView.getCurrentAd() instanceof PangolinAdData);
        assertTrue(adView.getChildCount() > 0);
        TextView skip = splash.findViewById(R.id.skip_tv);
        assertEquals("5 跳过", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("2 跳过", skip.getText().toString());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipClosesTheSplash() {
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        splash.findViewById(R.id.skip_tv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }
}
