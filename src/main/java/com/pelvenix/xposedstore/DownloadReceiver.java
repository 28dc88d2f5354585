package com.pelvenix.xposedstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 把下载广播转发给页面和它的监听者
 */
class DownloadReceiver extends BroadcastReceiver {
    final BaseActivity owner;

    DownloadReceiver(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The page gets onDownloadChanged first. Then each listener gets it with the same package
        // and action, in that order.
        if (intent != null) {
            String pkgName = intent.getExtras().getString("download_pkg");
            owner.onDownloadChanged(pkgName, intent.getAction());
            for (BaseActivity.PackageEventListener listener : owner.listeners) {
                listener.onDownloadChanged(pkgName, intent.getAction());
            }
        }
    }
}
