/*
 * Turns a successful module update reply into a stored list. The candidate modules from the server
 * go through PackageStore.filterUpdates, and only the result is saved with ListStorage. Failed or
 * null replies and transport errors leave the stored list unchanged.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.util.ListStorage;
import com.pelvenix.xposedstore.util.PackageStore;
import com.pelvenix.xposedstore.http.ModulUpdateResponse;
import com.pelvenix.xposedstore.http.SimpleCallback;
import com.pelvenix.xposedstore.model.AppModel;

import java.util.List;

class ModuleUpdateCallback extends SimpleCallback<ModulUpdateResponse> {
	final MainActivity activity;

    ModuleUpdateCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void handleModuleUpdate(ModulUpdateResponse result) {
        if (result != null && result.isSuccess()) {
            List<AppModel> candidate = result.getUpdateList();
            // Only the filtered list is kept, never the raw server list.
            List<AppModel> list = PackageStore.getInstance().filterUpdates(
                    candidate);
            ListStorage.saveModels(list);
        }
    }

    /**
     * Errors are dropped, so a failed request keeps whatever list was saved before.
     */
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onSuccess(ModulUpdateResponse result) {
        handleModuleUpdate(result);
    }
}
