/*
 * Runs on the main looper after RootCheckTask has tried to obtain root. With root it runs the
 * shell reboot command, reports a nonzero exit in a toast, and then cleans up the extracted
 * binaries. Without root it only shows a long toast.
 */
package com.pelvenix.xposedstore;

import android.widget.Toast;

import com.pelvenix.xposedstore.util.BinaryExtractor;

import java.util.LinkedList;
import java.util.List;

class RebootTask implements Runnable {
	final RootCheckTask task;
    final boolean rootGranted;

    RebootTask(RootCheckTask task, boolean rootGranted) {
        this.task = task;
        this.rootGranted = rootGranted;
    }

    @Override
    public void run() {
        if (rootGranted) {
            List<String> output = new LinkedList<>();
            // Output lines are collected here so that a failure message can show them.
            int ret = task.owner.shell.runCommand("reboot",
                    output);
            if (ret != 0) {
                // The toast text is the failure string followed by the list's toString of the
                // command output.
                Toast
                        .makeText(task.owner,
                                task.owner.getString(R.string.reboot_fail)
                                        + output.toString(), Toast.LENGTH_SHORT)
                        .show();
            }
            // Runs after any reboot attempt, whether or not the command succeeded.
            BinaryExtractor.cleanUp();
        } else {
            Toast.makeText(task.owner, R.string.reboot_fail_not_root,
                    Toast.LENGTH_LONG).show();
        }
    }
}
