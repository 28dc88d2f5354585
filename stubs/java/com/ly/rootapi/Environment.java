// Stand-in for the root SDK (not served by any registry): it tries no exploit and starts no process; it reports success or failure from the system property libsuperuser.su.granted (default: failure, as on an unrooted device).
package com.ly.rootapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Environment {
    private static Environment instance;
    private volatile RootResultListener listener;

    private Environment() {
    }

    public static synchronized Environment getInstance(Context context) {
        if (instance == null) {
            instance = new Environment();
        }
        return instance;
    }

    public void setmRootResultListener(RootResultListener listener) {
        this.listener = listener;
    }

    /** Reports later, through the main thread's queue, as a real root attempt answers only after su was asked. No shell process is started, so success hands on none. */
    public void initAuto() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RootResultListener l = listener;
                boolean granted = Boolean.getBoolean("libsuperuser.su.granted");
                Log.i("rootapi", granted ? "root granted" : "root denied");
                if (l == null) {
                    return;
                }
                if (granted) {
                    l.onRootSuccess(null, ResultEnum.ROOT_GRANTED);
                } else {
                    l.onRootFail(ResultEnum.ROOT_DENIED);
                }
            }
        });
    }
}
