/*
 * Reads a whole file into a UTF-8 string, and overwrites a file with a string's UTF-8 bytes after
 * creating any missing directories.
 */
package com.client.statistics.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Whole-file UTF-8 text. */
public class IOTools {

	public static String readStringFromFile(Context ctx, String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			// Decodes once at the end, so a multibyte character split across two 4096-byte reads
			// still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Replaces the file's content with the text; false when it cannot be written. */
	public static boolean writeStringToFile(String path, String data) {
		try {
			new File(path).getParentFile().mkdirs();
			// Opening without append truncates any existing content first.
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(data.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
