/*
 * Passes shell results back to the ShellManager that is blocked waiting. It stores the exit code
 * and output, then clears busy and wakes the waiter under the manager's callback-thread monitor.
 */
package com.pelvenix.xposedstore.util;

import eu.chainfire.libsuperuser.Shell;

import java.util.List;

class ShellResultListener implements Shell.OnCommandResultListener{

    final ShellManager manager;

    ShellResultListener(ShellManager manager){
        this.manager = manager;
    }

    @Override
    public void onCommandResult(int commandCode, int exitCode, List<String> output) {
            // Both values are written before busy is cleared, so a waiter that sees busy false
            // reads this result. commandCode is ignored, because the manager only ever has one
            // command in flight.
            manager.exitCode = exitCode;
            manager.output = output;
            synchronized (manager.callbackThread) {
                manager.busy = false;
                manager.callbackThread.notifyAll();
            }
    }
}
