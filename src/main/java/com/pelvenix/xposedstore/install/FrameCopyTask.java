/*
 * Installs an XposedBridge jar with root shell commands, then records success in FrameStorage. On
 * devices before Lollipop it remounts /data and copies the jar into the Xposed installer app's
 * data directory. On Lollipop and later it remounts /system, picks a jar variant by the ROM's UI
 * name, copies it into /system/framework and deletes the extracted copy. Each step runs only if
 * the previous command exited with 0 or the extraction returned a file, so any failure leaves the
 * success flag unset. FrameInstallTask posts this task to the main looper after trying to open a
 * root shell.
 */
package com.pelvenix.xposedstore.install;

import android.os.Build;

import com.pelvenix.xposedstore.util.BinaryExtractor;
import com.pelvenix.xposedstore.util.RomUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

class FrameCopyTask implements Runnable{

    final FrameInstallTask task;
    /**
     * Whether the root shell opened; when false, run does nothing and the success flag is left as
     * it was.
     */
    final boolean shouldCopy;

    FrameCopyTask(FrameInstallTask task, boolean shouldCopy){
        this.task = task;
        this.shouldCopy = shouldCopy;
    }

    @Override
    public void run() {
        if (shouldCopy){
            // One list gathers the output of every command in this run, since runRootCommand
            // appends to whatever list it is given.
            List<String> result = new LinkedList<>();
            // Before Lollipop the target lives under /data, so /data is remounted read-write; from
            // Lollipop on the target is /system/framework, so /system is remounted instead.
            if (RomUtil.getSdkInt() < Build.VERSION_CODES.LOLLIPOP){
                int mountExit = task.holder.shell.runRootCommand(
                        "mount -o remount,rw /data",
                        result
                );
                if (mountExit == 0){
                    // 0644 is a Java octal literal: the owner may read and write, everyone else
                    // may only read. The jar is first extracted into the app's own bin directory
                    // so the root shell can copy it from there with cp -a, which keeps its mode.
                    File jarFile = BinaryExtractor.extract(
                            "XposedBridge58.jar",
                            new File(task.context.getApplicationInfo().dataDir, "bin/XposedBridge.jar"),
                            0644
                    );
                    if (jarFile != null){
                        // The flag is set only after the copy exits with 0.
                        int copyExit = task.holder.shell.runRootCommand(
                                "cp -a " + jarFile.getAbsolutePath()
                                        + " /data/data/de.robv.android.xposed.installer/bin/XposedBridge.jar",
                                result
                        );
                        if (copyExit == 0){
                            FrameStorage.setJarUpdateSucceed(task.context, true);
                        }
                    }
                }
            } else {
                int mountExit = task.holder.shell.runRootCommand(
                        "mount -o remount,rw /system",
                        result
                );
                if (mountExit == 0){
                    String uiName = RomUtil.getUiName();
                    // Only the UI names MIUI and NubiaUI from RomUtil.getUiName get the 84
                    // variant; every other result, including the fallback AndroidUI, gets the 86
                    // variant.
                    String jarName = "MIUI".equals(uiName) || "NubiaUI".equals(uiName)
                            ? "XposedBridge84.jar"
                            : "XposedBridge86.jar";
                    File jarFile = BinaryExtractor.extract(
                            jarName,
                            new File(task.context.getApplicationInfo().dataDir, "bin/XposedBridge.jar"),
                            0644
                    );
                    if (jarFile != null){
                        int copyExit = task.holder.shell.runRootCommand(
                                "cp -a " + jarFile.getAbsolutePath()
                                        + " /system/framework/XposedBridge.jar",
                                result
                        );
                        if (copyExit == 0){
                            // The extracted copy is removed only after the copy into /system
                            // succeeded. The exit code of rm is not checked, so the flag is set
                            // even if the delete fails.
                            task.holder.shell.runRootCommand(
                                    "rm " + jarFile.getAbsolutePath(),
                                    result
                            );
                            FrameStorage.setJarUpdateSucceed(task.context, true);
                        }
                    }
                }

            }
        }
    }
}
