// Stand-in for the location SDK (a third-party service, not rebuilt), answering no location: its client.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Has no location source: each start() answers every registered listener at once with null. */
public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        // a copy: a listener may unregister itself while answered
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(null);
        }
    }

    public void stop() {
    }
}
