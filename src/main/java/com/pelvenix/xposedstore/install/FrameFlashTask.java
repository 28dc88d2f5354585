/*
 * Worker-thread step of FrameInstaller.install: it checks for root, unzips only the installer
 * script from the downloaded zip into a flash folder in the cache directory, runs it with sh, and
 * passes null or an error message to onInstalled.
 */
package com.pelvenix.xposedstore.install;

import android.os.Handler;
import android.os.Looper;

import com.pelvenix.xposedstore.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs the zip's installer script (META-INF/com/google/android/update-binary, as a recovery does)
 * through the root shell, then hands the result to the main looper.
 */
class FrameFlashTask implements Runnable {
    static final String SCRIPT = "META-INF/com/google/android/update-binary";
    final FrameInstaller installer;

    FrameFlashTask(FrameInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void run() {
        // flash blocks on the root shell, so it runs on this thread and only its result moves to
        // the main thread, where onInstalled updates the snackbar.
        final String error = flash();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                installer.onInstalled(error);
            }
        });
    }

    private String flash() {
        // Without root neither command runs, and the no-root message is the result.
        if (!installer.shell.ensureRoot()) {
            return installer.context.getString(R.string.installer_no_root);
        }
        String zip = installer.zipFile.getAbsolutePath();
        File dir = new File(installer.context.getCacheDir(), "flash");
        List<String> output = new LinkedList<>();
        // -o overwrites a script left by an earlier run; both commands append to the same output
        // list, so a failure message carries the output of both.
        int ret = installer.shell.runRootCommand("unzip -o " + zip + " " + SCRIPT + " -d " + dir, output);
        if (ret == 0) {
            // The script runs only when unzip exited with 0; it gets 2, 1 and the zip path as
            // arguments, in the order a recovery passes them to an update binary.
            ret = installer.shell.runRootCommand("sh " + new File(dir, SCRIPT) + " 2 1 " + zip, output);
        }
        // Success means both exit codes were 0; otherwise the failure string is followed by the
        // output lines in List.toString form, such as "[a, b]".
        return ret == 0 ? null : installer.context.getString(R.string.installer_flash_fail) + output;
    }
}
