/*
 * The 20 s limit is measured on the real clock rather than the looper's, and each round also
 * sleeps 10 ms so work on other threads has time to post back; a miss fails with "timed out".
 */
package com.minebex.makinfotech.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, 100 ms of its clock at a time, until done holds or 20 s have passed. */
class Idle {

    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
