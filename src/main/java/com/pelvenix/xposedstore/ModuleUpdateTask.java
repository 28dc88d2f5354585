/*
 * Runnable that asks about updates for the module packages held in PackageStore, sending their
 * list in one GET request to the main screen's module update callback.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.http.ModulUpdateParams;
import com.pelvenix.xposedstore.util.PackageStore;

import java.util.List;

import org.xutils.x;

class ModuleUpdateTask implements Runnable {

    final MainActivity activity;

    ModuleUpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ModulUpdateParams mup = new ModulUpdateParams();
        List<String> packages = PackageStore.getInstance().getModulePackages();
        // With no stored packages no request is sent, so the callback is not called for that run.
        if (packages.size() != 0) {
            mup.setPackages(packages);
            x.http().get(mup, activity.moduleUpdateCallback);
        }
    }

}
