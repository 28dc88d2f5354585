/*
 * Public static entry point for reporting statistics events: each event waits for a location fix
 * and gets its city and district. It is then formatted, RSA-encrypted when a public key is set,
 * URL-encoded and posted to the statistics URL, all on one background handler thread.
 * Configuration lives in static fields filled by the setters, and setMember must be called before
 * any onEvent or it throws. A failed upload stores the plain request through DataStorage, and
 * InfoFormater merges it into the next request. onError installs a crash handler as the default
 * uncaught-exception handler.
 */
package com.client.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.client.statistics.common.BaseEvent;
import com.client.statistics.format.InfoFormater;
import com.client.statistics.http.NetCommutation;
import com.client.statistics.utils.AutoLocation;
import com.client.statistics.utils.LogUtil;
import com.client.statistics.utils.RsaEncrypt;

public class ClientStatAgent {
	/**
	 * Handler bound to a dedicated HandlerThread, so uploads and crash-handler setup run off the
	 * caller's thread, in the order they were posted.
	 */
	private static Handler sHandler;

	private static final String TAG = "Statistics:ClientStatAgent";

	/**
	 * Listener registered by the most recent onEvent; each listener compares itself to this one to
	 * decide whether it should stop the location client.
	 */
	private static MyLocationListener sListener;

	/**
	 * Shared location client, created lazily by onEvent and dropped to null once the latest
	 * listener has received its fix.
	 */
	private static AutoLocation sLocation;

	/**
	 * Sent as the "member" query parameter; stays null until setMember, and onEvent throws while
	 * it is null.
	 */
	static String sMember;

	static String sUrl = "http://stats.example/api.php";

	/**
	 * Set to null through setPublicKey to upload the request without RSA encryption.
	 */
	static String sPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCm1YchJdHVy9iXsDfQfMEB2mdO5wuaEiqUEerHO7HbKKkvhuIfc7haQV5bKTiKZ76FnkkXJMF+onMrQrrqk4TiWlYZoilesPM88jr01Z9MmhzKV7vWboVhYcd8cw2Mua0HwAMyl9TDt5OLWmT00C4/Lu72lRL21avxRTvmDQoAqQIDAQAB";

	static {
		HandlerThread handlerThread = new HandlerThread(
				ClientStatAgent.TAG);
		handlerThread.start();
		sHandler = new Handler(handlerThread.getLooper());
	}

	public static void onError(final Context context) {
		// The Thread object only serves as a Runnable: it is posted to the handler and never
		// started, so run() executes on the HandlerThread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final MyCrashHandler handler = MyCrashHandler
						.getInstance();
				handler.init(context.getApplicationContext());
				// Replaces the process-wide default handler, so it catches uncaught exceptions
				// from every thread.
				Thread.setDefaultUncaughtExceptionHandler(handler);
			}
		});

		sHandler.post(thread);
	}

	public static void onEvent(final Context context) {
		// The no-argument form reports an event named "start".
		ClientStatAgent.onEvent(context, "start");
	}

	public static void onEvent(Context context, BaseEvent event) {
		LogUtil.d(TAG,
				"Thread eventId : "
						+ Thread.currentThread().getId()
						+ " : "
						+ Thread.currentThread().getName());
		// sUrl has a default value, so this only fires after setStatisticsUrl(null).
		if (sUrl == null) {
			throw new IllegalArgumentException(
					"statistics url  is null , url should be initialized first");
		}

		if (sMember == null) {
			throw new IllegalArgumentException(
					"project Name  is null , url should be initialized first");
		}

		if (event == null) {
			throw new IllegalArgumentException("event be null is illegal");
		}
		// Each event gets its own listener, so an event reported while a location is still pending
		// is uploaded too.
		if (sLocation == null) {
			sLocation = new AutoLocation(context);
		}
		sListener = new MyLocationListener(context, event);
		sLocation.registerListener(sListener);
		sLocation.start();
	}

	public static void onEvent(Context context, String eventId) {
		// Date and network environment are filled later by InfoFormater.onFormatRequest, not here.
		BaseEvent event = new BaseEvent();
		event.setEventName(eventId);
		ClientStatAgent.onEvent(context, event);
	}

	public static void setLogDebug(boolean isDebug) {
		LogUtil.DEBUG = isDebug;
	}

	public static void setMember(String member) {
		ClientStatAgent.sMember = member;
	}

	public static void setPublicKey(String publicKey) {
		ClientStatAgent.sPublicKey = publicKey;
	}

	public static void setStatisticsUrl(String statUrl) {
		ClientStatAgent.sUrl = statUrl;
	}

	static class MyLocationListener implements BDLocationListener {

		Context mContext;
		BaseEvent mEvent;

		public MyLocationListener(Context ctx, BaseEvent event) {
			mContext = ctx;
			mEvent = event;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Example: city "Beijing" and district "Haidian" give "BeijingHaidian"; a null
			// location gives "", and an empty part is skipped.
			String cityAndDistrict = "";
			if (location != null) {
				String city = location.getCity();
				String district = location.getDistrict();
				if (!TextUtils.isEmpty(city)) {
					cityAndDistrict += city;
				}
				if (!TextUtils.isEmpty(district)) {
					cityAndDistrict += district;
				}
			}
			// Each listener unregisters itself; the latest event's listener also stops the client.
			if (sLocation != null) {
				sLocation.unregisterListener(this);
				if (sListener == this) {
					sLocation.stop();
					sLocation = null;
					sListener = null;
				}
			}

			mEvent.setLocatedCity(cityAndDistrict);
			// Formatting, file access and the network request run on the handler thread, not on
			// the location callback's thread.
			sHandler.post(new Runnable() {

				@Override
				public void run() {
					String requestStr = InfoFormater.onFormatRequest(mContext,
							mEvent);
					// With no public key the request JSON itself is the payload.
					String dataStr = requestStr;
					if (ClientStatAgent.sPublicKey != null) {
						dataStr = RsaEncrypt.encryptByPublicKey(requestStr,
								ClientStatAgent.sPublicKey);
					}
					// URL-encoding lets the payload travel as the value of the "data" form field.
					dataStr = InfoFormater.encode(dataStr);
					// keep the unencrypted request so it can be merged into the next upload
					if (!NetCommutation.postData(mContext,
							ClientStatAgent.sPublicKey, ClientStatAgent.sUrl
									+ "?member=" + ClientStatAgent.sMember,
							"data=" + dataStr)) {
						DataStorage.saveData(mContext, requestStr);
					}
				}
			});
		}
	}
}
