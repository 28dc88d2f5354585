/*
 * Saves and loads two lists with Java serialization in the cache directory from StoragePaths: app
 * models, and a white list of strings. Each list has its own lock, so calls on the same list run
 * one at a time while the two lists don't block each other. Every call first runs initFiles, which
 * creates the directory and sets the File fields. Loads return null when the file is missing or
 * reading fails, and saves return false on failure.
 */
package com.pelvenix.xposedstore.util;

import com.pelvenix.xposedstore.model.AppModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.List;

import org.xutils.common.util.IOUtil;

public class ListStorage {

	/**
	 * Both file names are the decimal text of hash codes of fixed words.
	 */
	private final static String modelsFileName = "" + "ModulUpdate".hashCode();
	private final static String whiteListFileName = "" + "WhiteList".hashCode();

	/**
	 * These are set by initFiles on every call, not when the class loads.
	 */
	private static File modelsFile;
	private static File whiteListFile;

	private static Object modelsLock = new Object();
	private static Object whiteListLock = new Object();

	public static List<AppModel> loadModels() {
		synchronized (modelsLock) {
			initFiles();
			ObjectInputStream in = null;
			try {
				if (!modelsFile.exists()) {
					return null;
				}
				in = openInput(modelsFile);
				List<AppModel> data = (List<AppModel>) in.readObject();
				in.close();
				return data;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtil.closeQuietly(in);
			}
			return null;
		}
	}

	public static boolean saveModels(List<AppModel> data) {
		synchronized (modelsLock) {
			initFiles();
			ObjectOutputStream out = null;
			try {
				// Each save replaces the whole file.
				out = new ObjectOutputStream(new FileOutputStream(modelsFile));
				out.writeObject(data);
				out.flush();
				out.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtil.closeQuietly(out);
			}
			return false;
		}
	}

	public static List<String> loadWhiteList() {
		synchronized (whiteListLock) {
			initFiles();
			ObjectInputStream in = null;
			try {
				if (!whiteListFile.exists()) {
					return null;
				}
				in = openInput(whiteListFile);
				List<String> data = (List<String>) in.readObject();
				in.close();
				return data;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtil.closeQuietly(in);
			}
			return null;
		}
	}

	public static boolean saveWhiteList(List<String> data) {
		synchronized (whiteListLock) {
			initFiles();
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(new FileOutputStream(whiteListFile));
				out.writeObject(data);
				out.flush();
				out.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtil.closeQuietly(out);
			}
			return false;
		}
	}

	private static ObjectInputStream openInput(File file) throws IOException {
		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// For array names the element type follows the last '['. "[I" has length start+1
				// and resolves at once. "[Ljava.lang.String;" gives start 1, and substring(2, 18)
				// strips "L" and ";" to leave "java.lang.String".
				int start = name.lastIndexOf('[') + 1;
				if (start > 0 && name.length() == start + 1) {
					return super.resolveClass(desc);
				}
				if (start > 0 && name.endsWith(";")) {
					name = name.substring(start + 1, name.length() - 1);
				}
				// Any class outside these two prefixes stops reading with InvalidClassException,
				// which the load methods catch and turn into null.
				if (!name.startsWith("java.") && !name.startsWith("com.pelvenix.xposedstore.")) {
					throw new InvalidClassException(name, "Unexpected serialized class");
				}
				return super.resolveClass(desc);
			}
		};
	}

	private static void initFiles() {
		File xposedstoreDir = new File(StoragePaths.cacheDir);
		if (!xposedstoreDir.exists()) {
			xposedstoreDir.mkdirs();
		}
		String cacheRoot = StoragePaths.cacheDir + File.separator;
		modelsFile = new File(cacheRoot + modelsFileName);
		whiteListFile = new File(cacheRoot + whiteListFileName);
	}

}
