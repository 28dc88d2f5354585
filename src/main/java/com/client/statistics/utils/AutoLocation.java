/*
 * Wraps one location SDK client: callers register listeners, then start and stop the client to
 * receive location results.
 */
package com.client.statistics.utils;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.BDLocationListener;

/** Locates the device once per event through the location SDK's client. */
public class AutoLocation {
	private final LocationClient client;

	public AutoLocation(Context context) {
		// Built on the application context, so the client does not keep a passed activity alive.
		client = new LocationClient(context.getApplicationContext());
	}

	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
