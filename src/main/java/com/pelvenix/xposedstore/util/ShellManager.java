/*
 * Wraps one interactive libsuperuser shell and makes its asynchronous callbacks blocking. Each
 * call sets busy, hands work to the shell and then waits on callbackThread's monitor until
 * ShellResultListener stores exitCode and output and clears busy. openSu and openDzsu start the
 * shell, each with a new callback thread. runCommand needs an open shell and runRootCommand
 * prefixes the command with an extracted binary. The public methods except runRootCommand are
 * synchronized, so only one command is in flight at a time.
 */
package com.pelvenix.xposedstore.util;

import android.os.Handler;
import android.os.HandlerThread;

import eu.chainfire.libsuperuser.Shell;

import java.util.List;

public class ShellManager {

    private Shell.Interactive shell = null;
    HandlerThread callbackThread = null;
    /**
     * busy, exitCode and output are package-visible so that ShellResultListener can write them.
     * busy must be set to true before any work is queued, or waitForResult could return at once.
     */
    boolean busy = false;
    int exitCode = -1;
    List<String> output = null;


    private Shell.OnCommandResultListener resultListener = new ShellResultListener(this);

    private void waitForResult(){
        // Waits on the same object the listener notifies, and loops because wait can wake up
        // before busy is cleared.
        synchronized (callbackThread){
            while (busy){
                try {
                    callbackThread.wait();
                }catch (InterruptedException e){
                    // ignore
                }
            }
        }
        // In libsuperuser, -1 and -2 report a watchdog timeout and a dead shell. The shell is then
        // closed, so the next open call starts a new one.
        if (exitCode == -1 || exitCode == -2)
            close();
    }

    /**
     * Must not be called on callbackThread itself. The result is delivered through that thread's
     * looper, so the wait would never end. It throws IllegalStateException if no shell is open.
     */
    public synchronized int runCommand(String cmd, List<String> result) {
        if (shell != null){
            busy = true;
            shell.addCommand(cmd, 0, resultListener);
            waitForResult();
            if (result != null) {
                result.addAll(output);
            }
            return exitCode;
        }else {
            throw new IllegalStateException("shell is not running");
        }
    }

    public synchronized boolean openSu() {
        if (shell != null){
            if (shell.isRunning()){
                return true;
            }else {
                close();
            }
        }
        // Callbacks arrive on their own looper thread, which lets the caller block in
        // waitForResult without stopping their delivery.
        callbackThread = new HandlerThread("su callback listener");
        callbackThread.start();
        busy = true;
        // The open callback releases waitForResult, and only exit code 0 counts as success. The
        // watchdog timeout of 10 is in seconds in libsuperuser, and it bounds how long an open or
        // a command may hang.
        shell = new Shell.Builder().
                useSU().
                setHandler(new Handler(callbackThread.getLooper())).
                setWantSTDERR(true).
                setWatchdogTimeout(10).
                open(resultListener);
        waitForResult();
        if (exitCode != 0){
            close();
            return false;
        }
        return true;
    }

    public int runRootCommand(String cmd, List<String> result){
        // Every root command is run through BinaryExtractor.binaryFile after
        // BinaryExtractor.prepare(), so the raw command text becomes arguments to that binary.
        BinaryExtractor.prepare();
        return runCommand(BinaryExtractor.binaryFile.getAbsolutePath() + " " + cmd, result);
    }


    public synchronized boolean ensureRoot() {
        // Tries su first. Only if that fails, openDzsu is tried; an already running shell returns
        // true without opening anything.
        boolean shellOpenSucceed = openSu();
        if (!shellOpenSucceed){
            shellOpenSucceed = openDzsu();
        }
        return shellOpenSucceed;
    }

    public synchronized boolean openDzsu() {
        if (shell != null){
            if (shell.isRunning()){
                return true;
            }else {
                close();
            }
        }
        callbackThread = new HandlerThread("dzsu callback listener");
        callbackThread.start();
        busy = true;
        shell = new Shell.Builder().
                useDZSU().
                setHandler(new Handler(callbackThread.getLooper())).
                setWantSTDERR(true).
                setWatchdogTimeout(10).
                open(resultListener);
        waitForResult();
        if (exitCode != 0){
            close();
            return false;
        }
        return true;
    }

    public synchronized void close(){
        // Quits and clears the callback thread along with the shell. Each open call then creates
        // both again, and close is a no-op when no shell is open.
        if (shell != null){
            try {
                shell.close();
            }catch (Exception e){
            }
            shell = null;
            callbackThread.quit();
            callbackThread = null;
        }
    }

    @Override
    protected void finalize() {
        close();
    }
}
