package com.pelvenix.xposedstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 监听安装，卸载,monitor the intent receiver if an apk is installed/un-installed
 */
class PackageReceiver extends BroadcastReceiver {
	final BaseActivity owner;

    PackageReceiver(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String pkgName = intent.getDataString();
            if (pkgName != null && pkgName.length() > 0) {
                // A data string such as "package:com.example" becomes "com.example"; without a
                // colon it is kept as is, and a null one is passed on as null.
                int index = pkgName.lastIndexOf(':');
                if (index > -1) {
                    pkgName = pkgName.substring(index + 1);
                }
            }
            // The listeners run first (over a copy of the set), then the page hook, which may swap
            // in a new adapter that no longer holds the package; the install check must come
            // before dispatchPackageBroadcast, which receives its result.
            String action = intent.getAction();
            for (BaseActivity.PackageEventListener listener : new ArrayList<>(owner.listeners)) {
                listener.onPackageEvent(action, pkgName);
            }
            // 给子类发送安装事件
            owner.onPackageEvent(action, pkgName);
            boolean alreadyInstalled = owner.removePendingPackage(action, pkgName);
            owner.dispatchPackageBroadcast(context, action, pkgName, alreadyInstalled);
            // 提示重启
            owner.showRebootPromptIfNeeded(action, pkgName);
        }
    }
}
