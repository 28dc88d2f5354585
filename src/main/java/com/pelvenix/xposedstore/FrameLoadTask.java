/*
 * Runnable that puts the device model, OS release, CPU ABI and ROM name into one GET request and
 * passes the reply to the main screen's frame callback.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.http.FrameParams;
import com.pelvenix.xposedstore.util.RomUtil;

import org.xutils.x;

class FrameLoadTask implements Runnable {

    final MainActivity activity;

    FrameLoadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FrameParams params = new FrameParams();
        params.setPhoneModel(RomUtil.getModel());
        params.setOsVersion(RomUtil.getReleaseVersion());
        params.setCpuAbi(RomUtil.getAbi());
        params.setRom(RomUtil.getUiName());
        // All four values are read fresh on each run.
        x.http().get(params, activity.frameCallback);
    }

}
