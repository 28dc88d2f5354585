/*
 * Keeps PackageStore's active flags in line with package broadcasts. Removals that are part of a
 * replace are ignored, as are change broadcasts whose component list does not name the package
 * itself. One fixed package triggers a clean and re-extract through BinaryExtractor instead. In
 * all other cases, an active package that was removed or has no PackageStore info is set inactive
 * and saved.
 */
package com.pelvenix.xposedstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvenix.xposedstore.util.BinaryExtractor;
import com.pelvenix.xposedstore.util.PackageStore;

/**
 * If installed / removed {@link android.content.pm.ApplicationInfo} is enabled, disabled current state
 *
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    private static final PackageStore packageStore = PackageStore.getInstance();

    /**
     * Returns the package name from a package URI; for example, package:com.x gives com.x. It
     * returns null when the intent carries no data.
     */
    private static String extractPackageName(Intent intent) {
        final Uri uri = intent.getData();
        return uri != null ? uri.getSchemeSpecificPart() : null;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // skip upgrading packages
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        String pkg = extractPackageName(intent);
        if (pkg == null) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
            String[] components = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST);
            // A null list means no component names were given, so the broadcast is handled as a
            // change to the whole package.
            if (components != null) {
                boolean isMyModEnableStateChanged = false;
                for (String s : components) {
                    if (pkg.equals(s)) {
                        isMyModEnableStateChanged = true;
                        break;
                    }
                }
                if (!isMyModEnableStateChanged) {
                    return;
                }
            }
        }

        if (pkg.equals("com.pelvenix.xposedstore.staticbusybox")) {
            BinaryExtractor.clean();
            BinaryExtractor.extract();
            return;
        }

        PackageStore.PackageInfo2 info = PackageStore.getInstance().getPackageInfo(pkg);

        // The module still resolves and was added or changed. Enable a new install, or save again if
        // it is already enabled.
        if (info != null && !intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

            //install
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // setActive runs before save so the save writes the new state.
                if (!packageStore.isActive(pkg)) {
                    packageStore.setActive(pkg, true);
                    packageStore.save(false);
                }
            } else if (packageStore.isActive(pkg)) {
                packageStore.save(false);
            }

            return;
        }

        //如果已经安装则需要刷新一下
        if (packageStore.isActive(pkg)) {
            packageStore.setActive(pkg, false);
            packageStore.save(false);
        }

    }

}
