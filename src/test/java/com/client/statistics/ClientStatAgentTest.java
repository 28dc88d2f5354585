/*
 * Robolectric tests of ClientStatAgent uploads, checked against a local StoreServer that records
 * each posted body. A fresh RSA key pair replaces the agent's public key once per class, so the
 * tests can decrypt what the agent sends. Before each test the agent's looper is drained. Because
 * uploads run on the agent's thread, the tests poll with waitFor rather than assert at once.
 */
package com.client.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.client.statistics.common.BaseRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;

import storeserver.StoreServer;

/**
 * Events go RSA-encrypted to the stats server; a batch that fails to go is kept and sent with the next,
 * as is the error event of a crash.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientStatAgentTest {
    /**
     * Shared by both tests: the public half goes to the agent, and decrypt uses the private half
     * to read the uploads.
     */
    private static KeyPair keys;

    @BeforeClass
    public static void useTestKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte RSA blocks, which is the block size decrypt walks the
        // upload in. Another key size would no longer match that loop.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        ClientStatAgent.setPublicKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    /** Runs what waits on the agent's thread: the Application's onError, which installs the crash handler. */
    @Before
    public void drainAgentThread() throws Exception {
        Field handler = ClientStatAgent.class.getDeclaredField("sHandler");
        handler.setAccessible(true);
        // sHandler is private, so it is read by reflection. Idling its looper runs the queued work
        // now, which lets the assertion below check the crash handler at once.
        shadowOf(((Handler) handler.get(null)).getLooper()).idle();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyCrashHandler);
    }

    @Test
    public void failedBatchIsKeptAndMergedIntoTheNextPost() throws Exception {
        final StoreServer server = StoreServer.startOnce();
        Context app = RuntimeEnvironment.getApplication();
        // The server lives for the whole JVM and keeps earlier batches, so only batches from this
        // index on belong to this test.
        final int before = server.statBatches().size();
        // The real URL is saved so it can be restored once the failing upload has happened.
        String url = ClientStatAgent.sUrl;

        ClientStatAgent.setStatisticsUrl("http://stats.example:1/api.php"); // nothing listens there
        // This upload fails because nothing listens on that port, so the agent keeps the batch
        // holding "first".
        ClientStatAgent.onEvent(app, "first");
        // onError runs on the agent's thread after the failed upload: its handler marks that upload done
        Thread.setDefaultUncaughtExceptionHandler(null);
        ClientStatAgent.onError(app);
        // The handler turns non-null only after the queued onError has run, which shows the failed
        // upload queued before it has finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Thread.getDefaultUncaughtExceptionHandler() != null;
            }
        });
        ClientStatAgent.setStatisticsUrl(url);
        ClientStatAgent.onEvent(app, "second");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.statBatches().size() > before;
            }
        });

        List<String> names = new ArrayList<>();
        // get(before) is the first batch posted after the URL is restored, and it must carry both
        // events.
        for (JsonObject event : events(server.statBatches().get(before))) {
            names.add(event.get("eventName").getAsString());
        }
        // the new event first, then the kept batch (with any older kept events after it)
        assertEquals("[second, first]", names.subList(0, 2).toString());
    }

    @Test
    public void uncaughtExceptionIsSentAsAnErrorEventWithTheNextStart() throws Exception {
        StoreServer server = StoreServer.startOnce();
        Context app = RuntimeEnvironment.getApplication();
        // The uncaught exception on this plain thread goes to the default handler, which the
        // per-test setup checked is a MyCrashHandler.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker failed");
        });
        worker.setDaemon(true); // so is the report thread it starts, which loops on after the kill
        worker.start();
        // Robolectric records the kill instead of ending the JVM. The kill marks the point where
        // crash handling has run to its end.
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));

        int before = server.statBatches().size();
        // The batch sent after this call must include an event named error whose errorMsg holds
        // the exception's class and message.
        ClientStatAgent.onEvent(app); // the app's next start
        waitFor(() -> server.statBatches().size() > before);
        // Serves as the assertion message when no error event is found.
        String error = "no error event";
        for (JsonObject event : events(server.statBatches().get(before))) {
            if (event.get("eventName").getAsString().equals("error")) error = event.get("errorMsg").getAsString();
        }
        assertTrue(error, error.contains("java.lang.IllegalStateException: worker failed"));
    }

    /** The events of an upload, decrypted with the test's private key. */
    private static List<JsonObject> events(String body) throws Exception {
        // Bodies are form-encoded as data=<value>; substring(5) drops the five characters of
        // "data=".
        assertTrue(body, body.startsWith("data="));
        BaseRequest request = new Gson().fromJson(decrypt(body.substring(5)), BaseRequest.class);
        List<JsonObject> events = new ArrayList<>();
        for (String event : request.getEvents()) {
            events.add(JsonParser.parseString(event).getAsJsonObject());
        }
        return events;
    }

    private static String decrypt(String field) throws Exception {
        // The field is URL-encoded Base64, and undoing both layers gives the ciphertext bytes.
        byte[] data = Base64.getDecoder().decode(URLDecoder.decode(field, "UTF-8"));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each 128-byte block is decrypted on its own and the plaintexts are joined, so 384 bytes
        // give three blocks. A length that is not a multiple of 128 makes the last doFinal call
        // throw.
        for (int i = 0; i < data.length; i += 128) {
            out.write(cipher.doFinal(data, i, 128));
        }
        return out.toString("UTF-8");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Sets a 20 s deadline polled every 20 ms. The final call checks the condition once more,
        // so a timeout fails with "timed out".
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!condition.call() && System.nanoTime() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
