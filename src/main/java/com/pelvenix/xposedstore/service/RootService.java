/*
 * Bound service that starts getting root when bound. It sets a RootListenerRelay on the root API
 * Environment, calls initAuto, and returns a LocalBinder that gives clients the service. Results
 * reach only the callback present when they arrive, so a client should set its callback through
 * the binder.
 */
package com.pelvenix.xposedstore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ly.rootapi.Environment;
import com.ly.rootapi.ResultEnum;

public class RootService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        Environment env = Environment.getInstance(this);
        env.setmRootResultListener(new RootListenerRelay(this));
        env.initAuto();
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means Android does not call onRebind when a client binds again after all
        // clients have unbound.
        return false;
    }

    RootCallback callback;

    public void setCallback(RootCallback callback) {
        this.callback = callback;
    }

    public class LocalBinder extends Binder {
        public RootService getService() {
            return RootService.this;
        }
    }

    public interface RootCallback{
        public void onRootResult(boolean isSucceed, Process process,ResultEnum error);
    }
}
