package com.pelvenix.xposedstore.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.Callback;
import org.xutils.x;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import storeserver.StoreServer;

/** The app's signed request reaches the store and its JSON answer becomes the Response class. */
@RunWith(RobolectricTestRunner.class)
public class StoreRequestTest {

    @BeforeClass
    public static void startServer() {
        StoreServer.startOnce();
    }

    @Test
    public void signedMainRequestIsParsedIntoMainResponse() throws Exception {
        MainResponse response = get(new MainParams(), new Capture<MainResponse>() {}, MainResponse.class);
        assertTrue(response.isSuccess());
        assertFalse(response.getCompetitiveList().isEmpty());
        assertFalse(response.getTopicList().isEmpty());
        assertTrue(response.getTotalPage() > 1);
    }

    /** Anonymous subclasses give xUtils the concrete result type. */
    abstract static class Capture<T> extends SimpleCallback<T> {
        final AtomicBoolean done = new AtomicBoolean();
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onSuccess(T r) {
            result.set(r);
            done.set(true);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            result.set(ex);
            done.set(true);
        }
    }

    /** Sends the request and, on the PAUSED looper, runs main-looper tasks until it answered (10 s at most). */
    static <T> T get(CommonParams params, Capture<T> capture, Class<T> type) throws InterruptedException {
        x.http().get(params, capture);
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!capture.done.get() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no answer", capture.result.get());
        if (capture.result.get() instanceof Throwable) {
            throw new AssertionError("request failed", (Throwable) capture.result.get());
        }
        return type.cast(capture.result.get());
    }
}
