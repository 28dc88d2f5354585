package com.pelvenix.xposedstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS: the user may have left for the system installer or
 * settings and changed apps there, so the screens reload their app state on resume and clear the
 * flag.
 */
public class AppChangeReceiver extends BroadcastReceiver {
    public static boolean appChanged = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        appChanged = true;
    }
}
