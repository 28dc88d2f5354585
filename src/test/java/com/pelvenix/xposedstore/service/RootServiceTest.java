/*
 * Binds RootService twice by hand, as the system would, and records each root result its callback
 * reports as "isSucceed error". The first bind runs with the libsuperuser.su.granted system
 * property unset and must report false with ROOT_DENIED. The second, with the property set to
 * "true", must report true with a null error. tearDown clears the property so it does not carry
 * into other tests.
 */
package com.pelvenix.xposedstore.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A client binds RootService, sets its callback once connected, and is told whether su was granted. */
@RunWith(RobolectricTestRunner.class)
public class RootServiceTest {
    /**
     * Collects results in the order the callback delivers them.
     */
    private final List<String> results = new ArrayList<>();

    private final ServiceConnection client = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ((RootService.LocalBinder) binder).getService().setCallback(
                    (isSucceed, process, error) -> results.add(isSucceed + " " + error));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @After
    public void tearDown() {
        System.clearProperty("libsuperuser.su.granted");
    }

    @Test
    public void bindingDeliversTheRootResult() {
        bind();
        System.setProperty("libsuperuser.su.granted", "true");
        bind();
        // The order proves the first bind was denied and the second granted; a null error
        // concatenates as "null".
        assertEquals("[false ROOT_DENIED, true null]", results.toString());
    }

    /** What the system does for bindService: onBind, then the binder to the client's connection. */
    private void bind() {
        Intent intent = new Intent();
        // A new service instance per bind, so each bind checks su afresh under the current
        // property value.
        RootService service = Robolectric.buildService(RootService.class, intent).create().get();
        client.onServiceConnected(new ComponentName(service, RootService.class), service.onBind(intent));
        // Runs the work the service posted, delivering its result to the callback set just above.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
