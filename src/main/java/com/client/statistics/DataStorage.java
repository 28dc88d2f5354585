/*
 * Keeps the last failed request in one RC4-encrypted file so it can be sent again. Both public
 * data methods synchronize on the class, so a read-and-delete cannot interleave with a write. The
 * file path is resolved once and cached: a directory given to setDataStorageDir, otherwise the
 * app's files directory.
 */
package com.client.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.client.statistics.utils.IOTools;
import com.client.statistics.utils.RC4;

import java.io.File;

public class DataStorage {

	/**
	 * Must be set before the first getData or saveData call, because initFile caches the File only
	 * once.
	 */
	private static String sDir;

	private static final String STATISTICS_FILE = "statistics";

	private static File sStatisticsFile;

	public synchronized static String getData(Context ctx) {
		String dataStr = null;
		DataStorage.initFile(ctx);
		try {
			if (DataStorage.sStatisticsFile.exists()) {
				dataStr = RC4.decry_RC4(IOTools.readStringFromFile(ctx,
						DataStorage.sDir + "/"
								+ DataStorage.STATISTICS_FILE), "abc");
				// Deleted right after reading, so the next call returns null unless a new failure
				// has been saved since.
				DataStorage.sStatisticsFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataStr;
	}

	private static void initFile(Context ctx) {
		if (DataStorage.sStatisticsFile == null) {
			// Only a custom directory needs mkdirs; getFilesDir already returns an existing
			// directory.
			if (TextUtils.isEmpty(DataStorage.sDir)) {
				DataStorage.sDir = ctx.getFilesDir().getAbsolutePath();
			} else {
				File dir = new File(DataStorage.sDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
			DataStorage.sStatisticsFile = new File(DataStorage.sDir,
					DataStorage.STATISTICS_FILE);
		}

	}

	public synchronized static boolean saveData(Context ctx, String data) {
		DataStorage.initFile(ctx);
		String dataStr = RC4.encry_RC4_string(data, "abc");
		// Returns whatever IOTools reports, and ClientStatAgent ignores this result.
		return IOTools.writeStringToFile(DataStorage.sDir + "/"
				+ DataStorage.STATISTICS_FILE, dataStr);
	}

	public static void setDataStorageDir(String dstDir) {
		DataStorage.sDir = dstDir;
	}

}
