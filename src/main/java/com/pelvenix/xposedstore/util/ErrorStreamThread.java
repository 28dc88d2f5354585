/*
 * Reads a process's standard error on its own thread, logging each line and appending it to the
 * caller's list until the stream ends, so the process does not stall on a full pipe.
 */
package com.pelvenix.xposedstore.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

final class ErrorStreamThread extends Thread {
	final Process process;
	final ArrayList errorLines;

	ErrorStreamThread(String name, Process p, ArrayList errorLines) {
		super(name);
		this.process = p;
		this.errorLines = errorLines;
	}

	public void run() {
		InputStreamReader s = new InputStreamReader(process.getErrorStream());
		BufferedReader reader = new BufferedReader(s);
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				Log.e("CommandExecutor", "error:" + line);
				// The list is filled from this thread, so callers read it only after join.
				errorLines.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
