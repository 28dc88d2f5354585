/*
 * Gathers device, network and app details inside an Xposed-hosted process and keeps a per-device
 * ID on disk. The static context and TelephonyManager are set once by init, and most getters read
 * them, so init must succeed first; several getters use context without a null check and would
 * throw before then. getUniversalID first looks for a stored ID through getUUIDFromFile, otherwise
 * derives one from ANDROID_ID or from telephony and Wi-Fi values, and saveUUID writes it to up to
 * three files. The raw file helpers serve both the ID files and the vold.fstab parsing.
 */
package de.robv.android.xposed.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

public class MachineUtils {
	/**
	 * Set only by init and left null until init succeeds; the null checks in the getters rely on
	 * this.
	 */
	private static Context context = null;
	private static TelephonyManager tManager = null;
	private static String PACKAGENAME = "com.pelvenix.xposedstore";
	private static String STORE_PATH = File.separator + "data" + File.separator + "data" + File.separator + PACKAGENAME;
	private static String PWD = "CHANNEL_PASSWORD_PLACEHOLDER";
	/**
	 * A relative name, appended either to the external storage root or to the app data directory;
	 * its last part is the decimal hashCode of the literal "UUID".
	 */
	private static String filePath = File.separator + "XposedStore" + File.separator + "UUID".hashCode();
	private static String SYSTEM_UUID_FILE_PATH = File.separator + "data" + File.separator + "system" + File.separator + "UUID".hashCode();
	private static String STORE_UUID_FILE_PATH = File.separator + "data" + File.separator + "data" + File.separator + PACKAGENAME + filePath;
	
	/**
	 * Takes the system context from ActivityThread and passes it, with its telephony service, to
	 * the two-argument init; returns false when no context was found.
	 */
	public static boolean init() {
		Context context = MachineUtils.getContext();
		return context != null && MachineUtils.init(context, (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
	}
	
	/**
	 * The first successful call wins: once both fields are set, later calls return true and ignore
	 * their arguments, even different ones.
	 */
	public static boolean init(final Context context, final TelephonyManager telephonyManager) {
		// check if already initialized
		if(null != MachineUtils.context && null != MachineUtils.tManager) {
			return true;
		}
		
		// validate Context and TelephonyManager
		if(null == context || null == telephonyManager) {
			return false;
		}
		
		// Set manager to helper class
		MachineUtils.context = context;
		MachineUtils.tManager = telephonyManager;
		
		return true;
	}

	public static String getModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Prefixes the manufacturer unless the model already starts with it, compared
		// case-insensitively; maker "Acme" with model "X1" gives "Acme X1", while model "acme X1"
		// is kept as is.
		if (!model.toLowerCase(Locale.CHINA).startsWith(manufacturer.toLowerCase(Locale.CHINA))) {
			model = manufacturer + " " + model;
		}
		return model;
	}

	public static String getScreenDensity() {
		WindowManager wManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dMetrics = new DisplayMetrics();
		// Width comes first, then height, in pixels of the default display, for example
		// "1080x1920".
		wManager.getDefaultDisplay().getMetrics(dMetrics);
		int width = dMetrics.widthPixels;
		int height = dMetrics.heightPixels;
		return width + "x" + height;
	}

	public static String getMacAddress() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = (WifiInfo) XposedHelpers.callMethod(wifiManager,
				"getConnectionInfo");
		return wifiInfo.getMacAddress();
	}

	public static String getNetworkInfo() {
		String netTypeName = "";
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// Only a connected network counts: mobile gives its subtype name, Wi-Fi its type name, and
		// any other type or no connection gives "".
		if (networkInfo != null
				&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				netTypeName = networkInfo.getSubtypeName();
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netTypeName = networkInfo.getTypeName();
			}
		}
		return netTypeName;
	}

	public static boolean isConnected() {
		boolean isConnected = false;
		// Unlike getNetworkInfo, this checks context, so it returns false before init instead of
		// throwing.
		if (context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
				isConnected = true;
		}
		return isConnected;
	}

	public static String getIMIE() {
		// Returns null before init rather than throwing.
		return tManager != null ? tManager.getDeviceId() : null;
	}

	public static String getIMSI() {
		return tManager != null ? tManager.getSubscriberId() : null;
	}

	public static String getSN() {
		return Build.SERIAL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Reads the channel from this package's installed APK file through MCPTool.readContent with
	 * PWD; any failure, including a missing package, is printed and yields null.
	 */
	public static String getChannel(){
		try {
			if (context == null)
				return null;
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(PACKAGENAME, PackageManager.GET_META_DATA);
			return MCPTool.readContent(new File(appInfo.sourceDir), PWD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isSystemApp() {
		boolean isSystem = false;
		if (context != null) {
			try {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo appInfo = packageManager.getApplicationInfo(PACKAGENAME, PackageManager.GET_META_DATA);
				// Tests the FLAG_SYSTEM bit of the package's ApplicationInfo, so the result is
				// false before init or when the package is not installed.
				isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return isSystem;
	}
	
	public static String getAppVersionName() {
		// Kept as the result before init or when the package lookup fails.
		String versionName = "1.0.0";
		if (context != null) {
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packInfo = packageManager.getPackageInfo(PACKAGENAME, PackageManager.GET_CONFIGURATIONS);
				versionName = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionName;
	}

	public static Location getLocation() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Asks only the passive provider for a cached fix, so no new location is requested and the
		// result can be null.
		return (Location) XposedHelpers.callMethod(manager,
				"getLastKnownLocation", LocationManager.PASSIVE_PROVIDER);
	}
	
	/**
	 * The file is split on single spaces, and the token two after "dev_mount" is taken as the
	 * mount path. For example, "dev_mount sdcard /mnt/sdcard auto" gives "/mnt/sdcard". A missing
	 * file reads as no text, so the list is empty.
	 */
	private static ArrayList<String> getDevMountList() {
        String text = readFileText("/system/etc/vold.fstab");
        String[] toSearch = (text == null ? "" : text).split(" ");
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < toSearch.length; i++) {
            if (toSearch[i].contains("dev_mount")) {
                if (new File(toSearch[i + 2]).exists()) {
                    out.add(toSearch[i + 2]);
                }
            }
        }
        return out;
    }
    /**
     * Prefers the primary external storage when it is mounted; otherwise probes the vold.fstab
     * mount points and keeps the last one that passes a real write test.
     */
    public static String getExternalSdCardPath() {
        String path = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdCardFile = Environment.getExternalStorageDirectory();
            path = sdCardFile.getAbsolutePath();
        } else { 
            ArrayList<String> devMountList = getDevMountList();
            // Each writable directory overwrites path. A failed probe on a later one puts back the
            // path an earlier one passed with, or null.
            for (String devMount : devMountList) {
                File file = new File(devMount);
                if(file.isDirectory() && file.canWrite()) {
                    String found = path;
                    path = file.getAbsolutePath();

                    // The time stamp makes the probe directory name unlikely to match an existing
                    // entry, so mkdirs succeeding shows the directory really accepts writes.
                    String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
                    File testWritable = new File(path, "test_" + timeStamp);

                    if(testWritable.mkdirs()) {
                        testWritable.delete();
                    } else {
                        path = found;
                    }
                }
            }
            if(null != path) {
                File sdCardFile = new File(path);
                path = sdCardFile.getAbsolutePath();
			}
		}
		return path;
	}
	/**
	 * Falls back to this package's data directory when no external storage path is found.
	 */
	public static String getPath(){
		String path = getExternalSdCardPath();
		if(path == null){
			path = STORE_PATH;
		}
		return path;
	}
    public static String readFileText(String filePath){
    	String textString = null;
		// A missing or unreadable file gives null rather than an empty string, and callers treat
		// both alike.
		byte[] buf = readFileBytes(filePath);
		if(null != buf)
		{
			try {
				textString = new String(buf,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				textString = null;
				e.printStackTrace();
			}
		}
    	return textString;
    }
    
    public static boolean writFileText(String filePath, String strText)
    {
    	if(null == filePath)
    	{
    		return false;
    	}
		// A null text still opens the file and so leaves it truncated to zero length.
		return (null == strText) ? writFileBytes(filePath, null):writFileBytes(filePath, strText.getBytes());
    }
    
    public static byte[] readFileBytes(String filePath){
    	byte[] bytes = null;
		FileInputStream fis = null;
		try {
			File file = new File(filePath);
			if(file.exists()){
				fis = new FileInputStream(file);
				int length = fis.available();
				byte[] buffer = new byte[length];
				fis.read(buffer);
				fis.close();
				bytes = buffer;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A failed read closes the file too.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	return bytes;
    }
    
    public static boolean writFileBytes(String filePath, byte[] bytesContent){
    	boolean isSuccess = false;
    	if (filePath != null) {
    		FileOutputStream fos = null;
		    try{
		        File file = new File(filePath);
		        // Opening the stream truncates any existing file; a missing parent directory
		        // throws FileNotFoundException, which is why saveUUID calls makeDirs first.
		        fos = new FileOutputStream(file);
				// A null or empty array still leaves an empty file and counts as success.
				if (bytesContent != null && bytesContent.length != 0) {
					fos.write(bytesContent);
				}
				fos.close();
				isSuccess = true;
		    }catch(FileNotFoundException e){
		    	e.printStackTrace();
		    }catch(IOException e){
		    	e.printStackTrace();
		    }finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		    }
    	}
    	return isSuccess;
    }
    
    private static String getUUIDFromFile(){
    	String strUUID = null;
    	// Looks in external storage, then app data, then the system path; the first non-empty text
    	// wins. Without external storage that place is skipped.
    	String sdCardPath = getExternalSdCardPath();
    	strUUID = (null == sdCardPath) ? null : readFileText(sdCardPath + filePath);
		if (strUUID == null || strUUID.length() == 0) {
			strUUID = readFileText(STORE_UUID_FILE_PATH);
			if (strUUID == null || strUUID.length() == 0) {
				strUUID = readFileText(SYSTEM_UUID_FILE_PATH);
				if(strUUID == null || strUUID.length() == 0)
				{
					strUUID = null;
				}
			}
		}
		return strUUID;
    }
	/**
	 * Returns null before init; the class lock keeps concurrent callers from each generating and
	 * saving a different ID.
	 */
	public static String getUniversalID() {
		String strUUID = null;
		if (context == null) {
			return null;
		}
		synchronized (MachineUtils.class) {
			strUUID = getUUIDFromFile();
			if(strUUID == null || strUUID.equals("")){
				// Joining with "" turns a null ANDROID_ID into the text "null", so the hashing
				// below never sees null.
				String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				UUID uuid = null;
				try {
					// For any ANDROID_ID other than one fixed value, a name-based UUID of its
					// UTF-8 bytes is used, so the same ANDROID_ID always maps to the same ID.
					if (!"9774d56d682e549c".equals(androidId)) {
						uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
						strUUID = uuid.toString();
					} else {
						String deviceId = getIMIE();
						String macId = getMacAddress();
						String createId = null;
						// Both the device ID and the MAC are needed; if either is null a random
						// UUID is used, which stays stable only because it is saved.
						if (deviceId != null && macId != null) {
							createId = deviceId + macId;
						}
						if (createId != null) {
							uuid = UUID.nameUUIDFromBytes(createId.getBytes("utf8"));
							strUUID = uuid.toString();
						} else {
							strUUID = UUID.randomUUID().toString();
						}
					}
				} catch (Exception e) {
					// Any exception while encoding or reading the telephony or Wi-Fi values falls
					// back to a random UUID.
					strUUID = UUID.randomUUID().toString();
				}
				// Each branch above assigns a UUID string, so every newly made ID reaches
				// saveUUID.
				if(!strUUID.equals(""))
				{
					saveUUID(strUUID);
				}
			}
		}
		return strUUID;
	}
	
	/**
	 * Returns the text before the last separator: "/data/system/x" gives "/data/system", a name
	 * without a separator gives "", and null or empty is returned unchanged.
	 */
	private static String getFolderName(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return filePath;
		}
		int filePosi = filePath.lastIndexOf(File.separator);
		return (filePosi == -1) ? "" : filePath.substring(0, filePosi);
	}
	/**
	 * Makes sure the parent directory exists; true when it already does or when mkdirs creates it.
	 */
	private static boolean makeDirs(String filePath) {
		String folderName = getFolderName(filePath);
		boolean isSuccess = false;
		if (filePath == null || filePath.length() == 0) {
			return isSuccess;
		}
		File folder = new File(folderName);
		if (folder.exists() && folder.isDirectory()) {
			isSuccess = true;
		} else {
			isSuccess = folder.mkdirs();
		}
		return isSuccess;
	}
	
	/**
	 * Writes to all three locations, or the two besides external storage when none is found. A
	 * failure in one does not stop the others, and a location
	 * whose directory cannot be made is skipped without logging.
	 */
	private static void saveUUID(String str){
		List<String> paths = new ArrayList<String>();
		String path = null;
		path = SYSTEM_UUID_FILE_PATH;
		paths.add(path);
		path = getExternalSdCardPath();
		// Without external storage only the other two places are written.
		if (null != path) {
			paths.add(path + filePath);
		}
		path = STORE_UUID_FILE_PATH;
		paths.add(path);
		for(String s:paths){
			if(makeDirs(s)){
				if(!writFileText(s, str)){
					XposedBridge.log("Write uuid failed.");
				}
			}
		}
	}
	
	/**
	 * Reads the "version" key of /system/xposed.prop; a file without that key gives "0", while a
	 * missing or unreadable file gives null.
	 */
	public static String getZipVersion() {
		String zipVersion = null;
		Properties props = new Properties();
		FileInputStream is = null;
		try {
			is = new FileInputStream("/system/xposed.prop");
			props.load(is);
			zipVersion = props.getProperty("version", "0");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return zipVersion;
	}
	
	/**
	 * 判断屏幕是否点亮
	 */
	public static boolean isScreenOnByPackageManager(){
		boolean isScreenOn = false;
		if(context != null){
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			if(null != pm){
				//如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
				isScreenOn = pm.isScreenOn();
			}
		}
		return isScreenOn;
	}
	
	/**
	 * 判断锁屏状态是否锁屏
	 */
	public static boolean isScreenOn(){
		// Before init, or without a KeyguardManager, the result stays false.
		boolean isScreenOn = false;
		if (context != null) {
			KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
			if(null != keyguardManager){
				boolean flag = keyguardManager.inKeyguardRestrictedInputMode();
				// 此处注意，如果flag = true,则手机处于锁屏状态
				//如果为false，则表示屏幕“解锁”
				isScreenOn = !flag;
			}
		}
		return isScreenOn;
	}
	
	/**
	 * Reaches the system context through ActivityThread by reflection; only a null current
	 * ActivityThread is logged, and other failures propagate from XposedHelpers.
	 */
	private static Context getContext() {
		Class activityThreadClass = XposedHelpers.findClass("android.app.ActivityThread", null);
		Object activityThread = XposedHelpers.callStaticMethod(activityThreadClass, "currentActivityThread");
		if (activityThread == null) {
			XposedBridge.log("get context failed.");
			return null;
		}else{
			return (Context) XposedHelpers.callMethod(activityThread, "getSystemContext");
		}
	}

}
