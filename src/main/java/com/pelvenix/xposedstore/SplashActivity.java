/*
 * Splash screen that resets per-run flags on creation, then runs SplashTimerTask after two
 * seconds. Leaving the screen earlier cancels the timer.
 */
package com.pelvenix.xposedstore;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.receiver.NetStateReceiver;
import com.pelvenix.xposedstore.util.AppPrefs;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    /**
     * A Timer runs its tasks on its own background thread, not on the UI thread.
     */
    Timer timer = new Timer();
    TimerTask splashTask = new SplashTimerTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // reset variables when start application
        NetStateReceiver.autoDownloadOnWifi = false;
        // These preferences are set to true on every launch, so each starts the run in the same
        // state.
        AppPrefs.setHitMobileNet(this, true);
        AppPrefs.setShowOnlyWifiDownload(this, true);
        AppPrefs.setNeedToShowActiveReboot(this, true);
        AppPrefs.setNeedToShowFrameNotActive(this, true);

        // schedule splashTask
        timer.schedule(splashTask, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the hand-off does not open the main screen, and the timer's thread ends.
        timer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
