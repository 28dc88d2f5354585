/*
 * Checks against the local stub store server that an xUtils GET built from MainParams comes back
 * parsed as a MainResponse. The static get helper sends the request and pumps the main looper
 * until the Capture callback flags done or 10 seconds pass. A captured Throwable becomes an
 * AssertionError, so a test gets either a typed result or a failure. StoreServer.startOnce runs
 * before any test in the class.
 */
package com.pelvenix.xposedstore.http;

import static com.pelvenix.xposedstore.MainLooper.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        // The empty braces make an anonymous subclass, whose generic superclass carries
        // MainResponse at runtime; Capture is abstract, so it cannot be created without them.
        MainResponse response = get(new MainParams(), new Capture<MainResponse>() {}, MainResponse.class);
        assertTrue(response.isSuccess());
        assertFalse(response.getCompetitiveList().isEmpty());
        assertFalse(response.getTopicList().isEmpty());
        assertTrue(response.getTotalPage() > 1);
    }

    /** Anonymous subclasses give xUtils the concrete result type. */
    abstract static class Capture<T> extends SimpleCallback<T> {
        final AtomicBoolean done = new AtomicBoolean();
        /**
         * Holds either the parsed result or the Throwable from onError, which is why its type is
         * Object.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onSuccess(T r) {
            result.set(r);
            // Set after result, so a waiter that sees done also finds the stored value.
            done.set(true);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            result.set(ex);
            done.set(true);
        }
    }

    /** Sends the request and waits until it answered (10 s at most). */
    static <T> T get(CommonParams params, Capture<T> capture, Class<T> type) throws Exception {
        x.http().get(params, capture);
        idleUntil(10000, capture.done::get);
        // If neither callback ran in time, result is still null and this check fails with "no
        // answer".
        assertNotNull("no answer", capture.result.get());
        if (capture.result.get() instanceof Throwable) {
            throw new AssertionError("request failed", (Throwable) capture.result.get());
        }
        // The cast is checked at runtime and throws ClassCastException if the callback delivered
        // another type.
        return type.cast(capture.result.get());
    }
}
