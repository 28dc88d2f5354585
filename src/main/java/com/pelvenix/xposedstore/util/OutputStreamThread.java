/*
 * Reads a process's standard output on its own thread, logging each line at debug level and
 * appending it to the caller's list until the stream closes.
 */
package com.pelvenix.xposedstore.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

final class OutputStreamThread extends Thread {
	final Process process;
	final ArrayList outputLines;

	OutputStreamThread(String name, Process p, ArrayList outputLines) {
		super(name);
		this.process = p;
		this.outputLines = outputLines;
	}

	public void run() {
		InputStreamReader s = new InputStreamReader(process.getInputStream());
		BufferedReader reader = new BufferedReader(s);
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				Log.d("CommandExecutor", line);
				outputLines.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
