/*
 * Runs a command in a root shell started with "su" and returns its exit code, collecting error and
 * output lines. execute writes the command to the shell's input, readStreams reads both streams on
 * two threads and waits for the process, and the lines are then copied into the caller's array.
 */
package com.pelvenix.xposedstore.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RootCommand {

	/**
	 * Joining both readers before waitFor means every line is in the lists when execute copies
	 * them; with bWaitFor false that wait is skipped.
	 */
	private static int readStreams(Process process, ArrayList<String> errResult, ArrayList<String> result, boolean bWaitFor) throws java.lang.InterruptedException {
		assert errResult != null;
		assert result != null;
		Thread t1 = new ErrorStreamThread("t1", process, errResult);
		Thread t2 = new OutputStreamThread("t2", process, result);
		t1.start();
		t2.start();
		if (bWaitFor) {
			try {
				t1.join();
				t2.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return process.waitFor();
	}

	// retResult[0] receives the error lines, retResult[1] the output lines
	public static int execute(String command, boolean isWaitFor, String[][] retResult) {
		int retvalue = 0;
		Process process = null;
		ArrayList<String> errStrs = new ArrayList<String>();
		ArrayList<String> strs = new ArrayList<String>();
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.write(command.getBytes());
			// exit ends the shell after the command, so the stream readers and waitFor return
			os.writeBytes("\nexit\n");
			os.flush();
			retvalue = readStreams(process, errStrs, strs, isWaitFor);
		} catch (Exception e) {
			e.printStackTrace();
			// -1 means su could not be started or written to; any other value is the shell's exit
			// code.
			retvalue = -1;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}
		// The lines are copied even after a failure, and an array shorter than two slots is left
		// untouched.
		if (null != retResult && retResult.length >= 2) {
			retResult[0] = errStrs.toArray(new String[errStrs.size()]);
			retResult[1] = strs.toArray(new String[strs.size()]);
		}
		return retvalue;
	}

	/**
	 * Always waits for both readers before returning.
	 */
	public static int execute(String commands, String[][] retResult) {
		return execute(commands, true, retResult);
	}

}
