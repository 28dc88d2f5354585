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
		BufferedReader b1 = new BufferedReader(s);
		String line1 = null;
		try {
			while ((line1 = b1.readLine()) != null) {
				Log.e("CommandExecutor", "error:" + line1);
				errorLines.add(line1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
