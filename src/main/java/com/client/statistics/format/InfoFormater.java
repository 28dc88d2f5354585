/*
 * Gathers device and app details and turns an event into the JSON request string that
 * ClientStatAgent uploads. onFormatRequest stamps the event with the network type and the current
 * time and serializes it. It then fills a BaseRequest through onSetValue and appends the events of
 * any request saved after a failed upload; reading that request also deletes its file. IMEI and
 * IMSI are filled only when READ_PHONE_STATE is granted.
 */
package com.client.statistics.format;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.a.a.a.a_2;
import com.client.statistics.DataStorage;
import com.client.statistics.common.BaseEvent;
import com.client.statistics.common.BaseRequest;
import com.client.statistics.utils.LogUtil;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InfoFormater {

	/**
	 * 检测该包名所对应的应用是否具有类名的权限
	 * 
	 * @param context
	 * @param permissionName
	 *            权限名称
	 * @return
	 */
	public static boolean checkPermissions(Context context, String permissionName) {
		PackageManager packageManager = context.getPackageManager();
		return packageManager.checkPermission(permissionName,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Any failure returns "" instead of throwing; a null content makes URLEncoder throw, so it
	 * also gives "".
	 */
	public static String encode(String content) {
		try {
			return URLEncoder.encode(content, "utf-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppVersionName(Context context) {
		// This default survives only when the package lookup fails.
		String versionName = "1.0.0";
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getChannel(Context context) {
		String channel = null;
		try {
			// metaData is null when the manifest declares no meta-data; the resulting exception is
			// caught, and null is returned as the channel.
			String channelMask = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("CHANNEL");
			channel = a_2.a(context, "channel123", channelMask);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel;
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getModel() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		// Example: manufacturer "Samsung" with model "SM-G900" gives "Samsung SM-G900", while
		// model "samsung Galaxy" is returned unchanged because the prefix test ignores case.
		if (model == null
				|| manufacturer == null
				|| !model.toLowerCase(Locale.CHINA).startsWith(
						manufacturer.toLowerCase(Locale.CHINA))) {
			return manufacturer + " " + model;
		}
		return model;
	}

	public static String getNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A connected mobile network returns its subtype name, and Wi-Fi returns its type name;
		// any other type, or no connection, gives "".
		if ((info != null) && (info.getState() == NetworkInfo.State.CONNECTED)) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return info.getSubtypeName();
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return info.getTypeName();
			}
		}
		return "";
	}

	public static String getScreenDensity(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
	}

	public static boolean isSystemApp(Context context) {
		int mask = ApplicationInfo.FLAG_SYSTEM;
		// All bits of FLAG_SYSTEM must be set in the app's flags.
		return (context.getApplicationInfo().flags & mask) == mask;
	}

	public static String onFormatRequest(Context context, BaseEvent event) {
		if (event == null) {
			throw new IllegalArgumentException("event be null is illegal");
		}
		// The caller's event is changed in place, and each call overwrites its date and network
		// fields.
		event.setNetworkEnvironment(getNetworkInfo(context));
		event.setDate(System.currentTimeMillis());
		Gson gson = new Gson();
		String eventStr = gson.toJson(event);

		List<String> events = new ArrayList<String>();
		events.add(eventStr);
		BaseRequest request = new BaseRequest();
		onSetValue(context, request);
		// events of a request that failed to upload earlier are sent along
		String failedData = DataStorage.getData(context);
		if (!TextUtils.isEmpty(failedData)) {
			try {
				BaseRequest failedRequest = gson.fromJson(failedData,
						BaseRequest.class);
				// A malformed saved payload, or one with a null event list, falls into the empty
				// catch. Because getData already deleted the file, those events are not read
				// again.
				events.addAll(failedRequest.getEvents());
			} catch (Exception e) {
			}
		}
		request.setEvents(events);

		// The merged list holds the new event first, then the saved ones.
		String requestStr = gson.toJson(request);
		LogUtil.i("InfoFormater", "reqeustStr : " + requestStr);
		return requestStr;
	}

	public static void onSetValue(Context context, BaseRequest request) {

		request.setModel(getModel());
		request.setMacAddress(getMacAddress(context));
		request.setSn(android.os.Build.SERIAL);
		request.setBrand(android.os.Build.BRAND);
		request.setNetworkEnvironment(getNetworkInfo(context));
		request.setPixel(getScreenDensity(context));
		request.setOsVersion(android.os.Build.VERSION.RELEASE);
		request.setChannel(getChannel(context));
		request.setSystemApp(isSystemApp(context));

		request.setAppVersionName(getAppVersionName(context));

		// Without this permission, imei and imsi stay null and are left out of the JSON.
		if (checkPermissions(context, "android.permission.READ_PHONE_STATE")) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			request.setImei(tm.getDeviceId());
			request.setImsi(tm.getSubscriberId());
		}

	}
}
