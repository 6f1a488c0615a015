package com.tormeren.duobao;

import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** A run's clock keeps pace with its steps: the splash and main screen animate while it waits, and wait 7000 moves the app's clock 7 s. */
@RunWith(RobolectricTestRunner.class)
public class RunClockTest {
    @After
    public void clearSteps() {
        System.clearProperty("steps");
    }

    @Test
    public void aWaitMovesTheAppsClockByItsLength() throws Exception {
        Path steps = Files.createTempFile("steps", ".txt");
        Files.write(steps, Arrays.asList("tap button_confirm", "wait 7000"));
        System.setProperty("steps", steps.toString());
        long start = SystemClock.uptimeMillis();
        new AppRunner().run();
        assertEquals(7000, SystemClock.uptimeMillis() - start);
    }
}
