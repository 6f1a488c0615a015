package com.tormeren.duobao;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lets real time and the main Looper's clock run together, 50 ms a step, while the app's background work answers. */
public final class LooperWait {
    private LooperWait() {
    }

    public static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Up to ten seconds for done to hold; fails if it does not. A NullPointerException counts as not yet (what it reads is not there). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !holds(done); i++) idle(50);
        assertTrue(done.getAsBoolean());
    }

    private static boolean holds(BooleanSupplier done) {
        try {
            return done.getAsBoolean();
        } catch (NullPointerException e) {
            return false;
        }
    }
}
