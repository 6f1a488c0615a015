package com.tormeren.duobao.ui;

import android.os.Looper;
import android.widget.TextView;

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

/** Job 6: the alternate splash screen loads its ad, counts down and closes by itself. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {
    @Test
    public void splashShowsItsAdCountsDownAndCloses() throws Exception {
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        TextView skip = splash.findViewById(R.id.skip_tv);
        for (int i = 0; i < 100 && !skip.getText().toString().equals("5 跳过"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("5 跳过", skip.getText().toString());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(splash.isFinishing());
    }
}
