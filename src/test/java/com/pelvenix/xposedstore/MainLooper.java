package com.pelvenix.xposedstore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** The PAUSED main looper runs only when a test idles it: these wait for asynchronous work by idling it. */
public final class MainLooper {
    private MainLooper() {
    }

    /** Runs main-looper tasks until the condition holds or timeoutMs has passed; tells whether it holds. */
    public static boolean idleUntil(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + timeoutMs * 1_000_000L;
        while (!condition.call() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }

    /** As idleUntil, failing the test when the time runs out. */
    public static void waitUntil(long timeoutMs, Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", idleUntil(timeoutMs, condition));
    }
}
