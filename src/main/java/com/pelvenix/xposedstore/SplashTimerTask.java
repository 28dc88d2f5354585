/*
 * Ends the splash screen when the timer fires: it starts MainActivity and finishes the splash
 * activity so Back does not return to it. run executes on the Timer's thread, not the main thread.
 */
package com.pelvenix.xposedstore;

import android.content.Intent;

import java.util.TimerTask;

class SplashTimerTask extends TimerTask {
    final SplashActivity activity;

    SplashTimerTask(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
