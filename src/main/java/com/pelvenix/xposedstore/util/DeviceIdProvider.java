/*
 * Produces a device ID string and keeps it in two files with the same name: one in the app's
 * private files directory and one in an "XposedStore" folder under a storage root. getDeviceId
 * reads the file that getIdFilePath chooses, and when that read gives nothing it derives a new
 * UUID and saves it to both places. getStorageRoot uses primary external storage when it is
 * mounted and the write permission is granted. Otherwise it tests the mount points listed in
 * vold.fstab.
 */
package com.pelvenix.xposedstore.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class DeviceIdProvider {

	/**
	 * The name is the decimal text of a fixed hash code, so every call builds the same two paths.
	 */
	private static String uuidFileName = "" + "UUID".hashCode();

	public static String getDeviceId(Context context) {
		// The class lock stops two callers from each creating and saving a different ID at the
		// same moment.
		synchronized (DeviceIdProvider.class) {
			String uuid = FileUtils.readFile(getIdFilePath(context));
			if (uuid == null || uuid.equals("")) {
				// Concatenation turns a null ANDROID_ID into the text "null" rather than a null
				// reference, so getBytes below cannot fail on null.
				String androidDeviceId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				try {
					if (!"9774d56d682e549c".equals(androidDeviceId)) {
						// A name-based UUID always gives the same ID for the same input, so a lost
						// file is rebuilt with the same value.
						uuid = UUID.nameUUIDFromBytes(androidDeviceId.getBytes("utf8")).toString();
					} else {
						String mac = NetworkUtils.getMacAddress(context);
						String serial = NetworkUtils.getSerialNumber(context);
						// When ANDROID_ID equals the fixed value above, MAC plus serial is used
						// instead, and a random UUID is used when either of them is null.
						String deviceId = (mac == null || serial == null) ? null : mac + serial;
						if (deviceId != null) {
							uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString();
						} else {
							uuid = UUID.randomUUID().toString();
						}
					}
				} catch (Exception e) {
					uuid = UUID.randomUUID().toString();
				}
			}

			if (!uuid.equals("")) {
				saveId(context, uuid);
			}

			return uuid;
		}
	}

	private static ArrayList<String> getMountPoints() {
		String content = FileUtils.readFile("/system/etc/vold.fstab");
		ArrayList<String> listMountPoint = new ArrayList<String>();
		if (content != null) {
			String[] mountArray = content.split(" ");
			for (int i = 0; i < mountArray.length; i++) {
				// The mount point is read two tokens after each "dev_mount" token, and it is kept
				// only if that path exists.
				if (mountArray[i].contains("dev_mount")) {
					if ((new File(mountArray[i + 2])).exists()) {
						String mount = mountArray[i + 2];
						listMountPoint.add(mount);
					}
				}
			}
		} else {
			listMountPoint.add("/storage/sdcard1");
		}
		return listMountPoint;
	}

	private static void saveId(Context context, String uuid) {
		String filePath = getStorageRoot(context) + "/XposedStore/" + uuidFileName;
		try {
			FileUtils.writeFile(filePath, uuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		filePath = context.getFilesDir().getAbsolutePath() + "/" + uuidFileName;
		FileUtils.writeFile(filePath, uuid);
	}

	public static String getIdFilePath(Context context) {
		String resultPath = null;
		String filePath = context.getFilesDir().getAbsolutePath() + "/" + uuidFileName;
		File idFile = new File(filePath);
		// The private copy is used only when it exists and is non-empty. Otherwise the external
		// path is returned even if no file is there, and readFile then gives null.
		if (idFile.exists() && idFile.length() != 0) {
			resultPath = filePath;
		} else {
			resultPath = getStorageRoot(context) + "/XposedStore/" + uuidFileName;
		}
		return resultPath;

	}

	public static String getStorageRoot(Context context) {
		String root = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && com.client.statistics.format.InfoFormater.checkPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			File sdPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			root = sdPath.getAbsolutePath();
		} else {
			ArrayList<String> mountPoints = getMountPoints();
			for (String path : mountPoints) {
				File mount = new File(path);
				if (mount.isDirectory() && mount.canWrite()) {
					// Each writable mount overwrites root, so the last mount that passes the probe
					// wins.
					String found = root;
					root = mount.getAbsolutePath();
					// probe that the mount point is really writable; a failed one keeps the root found before
					String date = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
					File test = new File(root, "test_" + date);
					if (test.mkdirs()) {
						test.delete();
					} else {
						root = found;
					}
				}
			}
			// When no mount passes, the relative path "sdcard/" is returned.
			root = (root == null) ? "sdcard/" : new File(root).getAbsolutePath();
		}
		return root;
	}

}
