/*
 * Delete-button handler for one ignored-update row. It removes the package's row from the
 * adapter's database, drops the list entry at the position captured at bind time and refreshes the
 * list. It then updates the activity's count and shows the empty state once no apps remain.
 */
package com.pelvenix.xposedstore.adapter;

import android.view.View;

import com.pelvenix.xposedstore.IgnoredUpdateAppActivity;
import com.pelvenix.xposedstore.model.IgnoredInfoModel;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

class IgnoredCancelListener implements View.OnClickListener {
    final IgnoredUpdateAdapter adapter;
    final String pkgName;
    final int position;

    IgnoredCancelListener(IgnoredUpdateAdapter adapter, String pkgName, int position) {
        this.adapter = adapter;
        this.pkgName = pkgName;
        this.position = position;
    }

    @Override
    public void onClick(View arg0) {
        // context must be an IgnoredUpdateAppActivity, or the cast throws.
        IgnoredUpdateAppActivity activity = (IgnoredUpdateAppActivity) adapter.context;
        try {
            // If this delete throws, the list, adapter and count are left untouched because the
            // following steps are skipped.
            adapter.db.delete(IgnoredInfoModel.class,
                    WhereBuilder.b("pkgName", "=", pkgName));
            // Removes by index, relying on the position the row had when getView ran.
            adapter.apps.remove(position);
            adapter.notifyDataSetChanged();
            activity.updateIgnoredCount();
            // Checked after the removal, so removing the last app shows the empty state.
            if (adapter.apps.size() == 0) {
                activity.showEmptyState();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
