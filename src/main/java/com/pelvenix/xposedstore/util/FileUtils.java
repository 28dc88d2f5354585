/*
 * Small file helpers. readFile returns a file's text, writeFile writes or appends a string after
 * creating any missing parent directories, and parentPath and ensureParentDir find and create the
 * directory part of a path.
 */
package com.pelvenix.xposedstore.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

	public static String readFile(String path) {
		String result = null;
		File file = new File(path);
		// Gives null when the path is not a regular file. A read error after opening gives "" or
		// the text read so far.
		if (file.isFile()) {
			result = "";
			InputStreamReader read = null;
			try {
				BufferedReader reader = null;
				try {
					read = new InputStreamReader(new FileInputStream(file));
					reader = new BufferedReader(read);
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Lines are joined with no separator, so a file holding "a", newline, "b"
						// reads back as "ab".
						result = result + line;
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (reader != null) {
						reader.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean writeFile(String path, String string) {
		return writeFile(path, string, false);
	}

	public static boolean writeFile(String path, String string, boolean append) {
		// Returns false only for a null or empty path; I/O failures throw RuntimeException
		// instead.
		if (path==null||path.length() == 0) {
			return false;
		}
		FileWriter writer = null;
		try {
			try {
				ensureParentDir(path);
				writer = new FileWriter(path, append);
				writer.write(string);
				writer.close();
			} catch (IOException e) {
				throw new RuntimeException("IOException occurred. ", e);
			}
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					throw new RuntimeException("IOException occurred. ", e);
				}
			}
		}
		return true;
	}

	public static String parentPath(String path) {
		if (path==null||path.length() == 0)
			return path;
		int lastSep = path.lastIndexOf(File.separator);
		// For example, "/a/b/c.txt" gives "/a/b", and a name with no separator gives "".
		return lastSep == -1 ? "" : path.substring(0, lastSep);
	}

	public static boolean ensureParentDir(String path) {
		String p = parentPath(path);
		if (path==null|| path.length() == 0)
			return false;
		File dir = new File(p);
		return (dir.exists() && dir.isDirectory()) || dir.mkdirs();
	}

}
