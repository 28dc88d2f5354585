package com.pelvenix.xposedstore;

import android.os.Handler;
import android.os.Looper;

class RootCheckTask implements Runnable {
	final BaseActivity owner;

    RootCheckTask(BaseActivity owner) {
        this.owner = owner;
    }

    /**
     * The result of ensureRoot is posted to the main looper so RebootTask shows its toasts on the UI
     * thread.
     */
    @Override
    public void run() {
        final boolean rooted = owner.shell.ensureRoot();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new RebootTask(this, rooted));
    }
}
