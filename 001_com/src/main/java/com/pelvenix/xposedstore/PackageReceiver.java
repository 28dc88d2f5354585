package com.pelvenix.xposedstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
            // The page hook runs first, then each listener; the install check must come before
            // dispatchPackageBroadcast, which receives its result.
            String action = intent.getAction();
            // 给子类发送安装事件
            owner.onPackageEvent(action, pkgName);
            for (BaseActivity.PackageEventListener listener : owner.listeners) {
                listener.onPackageAdded(action, pkgName);
            }
            boolean alreadyInstalled = owner.removePendingPackage(action, pkgName);
            owner.dispatchPackageBroadcast(context, action, pkgName, alreadyInstalled);
            // 提示重启
            owner.showRebootPromptIfNeeded(action, pkgName);
        }
    }
};
