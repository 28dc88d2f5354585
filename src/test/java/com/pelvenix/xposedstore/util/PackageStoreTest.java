/*
 * Installs three shadow packages, two flagged as framework modules by an "xposedmodule" meta-data
 * boolean, and checks how the PackageStore singleton classifies them. One test covers module
 * discovery and update filtering, where an offer counts only for an installed module with a higher
 * versionCode. The other feeds PACKAGE_ADDED and PACKAGE_REMOVED intents to PackageChangeReceiver
 * and checks that the store's active flag follows them. The store is one shared instance, and the
 * three packages are installed again before each test.
 */
package com.pelvenix.xposedstore.util;

import com.client.statistics.StatisticsDrained;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.receiver.PackageChangeReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Installed framework modules are found through their meta-data and tracked as enabled. */
@RunWith(RobolectricTestRunner.class)
public class PackageStoreTest {
    @Rule
    public final StatisticsDrained statistics = new StatisticsDrained();

    /**
     * The singleton, so the receiver in the second test and these assertions act on the same
     * store.
     */
    private final PackageStore store = PackageStore.getInstance();

    @Before
    public void install() {
        installPackage("com.example.module.a", 3, true);
        installPackage("com.example.module.b", 5, true);
        installPackage("com.example.plain", 1, false);
    }

    /**
     * Sets the package name on both PackageInfo and its ApplicationInfo, since the package manager
     * and the store may read either.
     */
    private static void installPackage(String pkg, int versionCode, boolean module) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Only modules get meta-data; the plain package keeps a null metaData bundle.
        if (module) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putBoolean("xposedmodule", true);
        }
        // Registers the package with Robolectric's package manager, where the store looks it up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static AppModel offered(String pkg, int versionCode) {
        // Offers carry only pkgName and versionCode, the two fields the filter compares.
        return new Gson().fromJson("{\"pkgName\":\"" + pkg + "\",\"versionCode\":" + versionCode + "}", AppModel.class);
    }

    @Test
    public void findsModulesAndKeepsOnlyNewerOffers() {
        List<String> modules = store.getModulePackages();
        // Sorted so the comparison does not depend on the order the package manager lists packages
        // in.
        Collections.sort(modules);
        assertEquals(Arrays.asList("com.example.module.a", "com.example.module.b"), modules);
        assertTrue(store.isStoreApp("com.example.module.a"));
        assertFalse(store.isStoreApp("com.example.plain"));

        // Traced: module.a installed at 3 and offered 4 is kept; module.b offered its own 5 is
        // dropped; plain offered 2 is dropped as it is no module; missing is not installed and is
        // dropped, leaving one update.
        List<AppModel> updates = store.filterUpdates(Arrays.asList(offered("com.example.module.a", 4),
                offered("com.example.module.b", 5), offered("com.example.plain", 2),
                offered("com.example.missing", 1)));
        assertEquals(1, updates.size());
        assertEquals("com.example.module.a", updates.get(0).getPkgName());
    }

    @Test
    public void packageBroadcastsEnableAddedModulesAndDisableRemovedOnes() {
        PackageChangeReceiver receiver = new PackageChangeReceiver();
        receiver.onReceive(RuntimeEnvironment.getApplication(), broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.module.a"));
        receiver.onReceive(RuntimeEnvironment.getApplication(), broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.plain"));
        assertTrue(store.isActive("com.example.module.a"));
        // The plain package was announced too, but without the module meta-data it is not marked
        // active.
        assertFalse(store.isActive("com.example.plain"));

        // Removed from the package manager first, so the receiver finds it gone, as it would after
        // a real removal.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.module.a");
        receiver.onReceive(RuntimeEnvironment.getApplication(), broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.module.a"));
        assertFalse(store.isActive("com.example.module.a"));
    }

    private static Intent broadcast(String action, String pkg) {
        // A "package:" URI, the form the system's package broadcasts use, from which the receiver
        // takes the package name.
        return new Intent(action, Uri.fromParts("package", pkg, null));
    }
}
