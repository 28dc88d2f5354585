package com.client.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.client.statistics.common.BaseRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;

import storeserver.StoreServer;

/** Events go RSA-encrypted to the stats server; a batch that fails to go is kept and sent with the next. */
@RunWith(RobolectricTestRunner.class)
public class ClientStatAgentTest {

    @Test
    public void failedBatchIsKeptAndMergedIntoTheNextPost() throws Exception {
        final StoreServer server = StoreServer.startOnce();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        ClientStatAgent.setPublicKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        Context app = RuntimeEnvironment.getApplication();
        // the Application installs the crash handler through the agent's thread
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Thread.getDefaultUncaughtExceptionHandler() instanceof MyCrashHandler;
            }
        });
        final int before = server.statBatches().size();
        String url = ClientStatAgent.sUrl;

        ClientStatAgent.setStatisticsUrl("http://stats.example:1/api.php"); // nothing listens there
        ClientStatAgent.onEvent(app, "first");
        // onError runs on the agent's thread after the failed upload: its handler marks that upload done
        Thread.setDefaultUncaughtExceptionHandler(null);
        ClientStatAgent.onError(app);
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

        String body = server.statBatches().get(before);
        assertTrue(body, body.startsWith("data="));
        BaseRequest request = new Gson().fromJson(decrypt(body.substring(5), keys), BaseRequest.class);
        List<String> names = new ArrayList<>();
        for (String event : request.getEvents()) {
            names.add(JsonParser.parseString(event).getAsJsonObject().get("eventName").getAsString());
        }
        // the new event first, then the kept batch (with any older kept events after it)
        assertEquals("[second, first]", names.subList(0, 2).toString());
    }

    private static String decrypt(String field, KeyPair keys) throws Exception {
        byte[] data = Base64.getDecoder().decode(URLDecoder.decode(field, "UTF-8"));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 128) {
            out.write(cipher.doFinal(data, i, 128));
        }
        return out.toString("UTF-8");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!condition.call() && System.nanoTime() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
