/*
 * Clears every ignored app for IgnoredUpdateAppActivity once the user confirms. It reads all
 * ignored rows from the activity's database and deletes each one by package name. It then empties
 * the in-memory list, refreshes the adapter and shows the empty state.
 */
package com.pelvenix.xposedstore;

import com.pelvenix.xposedstore.model.IgnoredInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import com.pelvenix.xposedstore.view.CustomDialog;

class ClearAllConfirmListener implements CustomDialog.ConfirmListener {
	final ClearAllClickListener parent;

    ClearAllConfirmListener(ClearAllClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onConfirm() {
        // Starts empty so that a failed read deletes nothing, though the screen is still cleared
        // below.
        List<IgnoredInfoModel> ignoredApps = new ArrayList<>();
        try {
            ignoredApps = parent.activity.ignoredDb.selector(
                    IgnoredInfoModel.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        for (IgnoredInfoModel ignoredInfo : ignoredApps) {
            String pkgName = ignoredInfo.getPkgName();
            // Each row is deleted on its own, so one failed delete does not stop the rest.
            try {
                parent.activity.ignoredDb.delete(IgnoredInfoModel.class,
                        WhereBuilder.b("pkgName", "=", pkgName));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // Runs whatever the database results were, so the screen can show empty while rows remain
        // stored.
        parent.activity.ignoredApps.clear();
        parent.activity.ignoredAdapter.notifyDataSetChanged();
        parent.activity.showEmptyState();
    }
}
