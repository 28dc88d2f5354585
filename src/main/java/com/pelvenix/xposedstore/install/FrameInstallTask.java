/*
 * Runs ensureRoot, which blocks until su or the fallback shell answers, then posts a FrameCopyTask
 * to the main looper with the result.
 */
package com.pelvenix.xposedstore.install;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

class FrameInstallTask implements Runnable{

    final FrameStorage holder;
    final Context context;

    FrameInstallTask(FrameStorage holder, Context context){
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void run() {
        boolean shellOpenSucceed = holder.shell.ensureRoot();
        new Handler(Looper.getMainLooper()).post(new FrameCopyTask(this, shellOpenSucceed));
    }
}
