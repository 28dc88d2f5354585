/*
 * Marks one update as ignored when its ignore button is tapped. It stores the package name in the
 * owner's ignoredDb, removes the row at the captured position from owner.apps and pushes the list
 * back into the ModuleUpdateActivity's adapter. It then refreshes the activity's updatable count
 * and, when no updates remain, swaps the list header for the empty-state view.
 */
package com.pelvenix.xposedstore.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelvenix.xposedstore.ModuleUpdateActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.model.IgnoredInfoModel;

import org.xutils.ex.DbException;

class IgnoredAppClickListener implements View.OnClickListener {

    final UpdateAppAdapter owner;
    final String packageName;
    /**
     * Captured when getView binds the row; getView creates a new listener on every bind.
     */
    final int position;

    IgnoredAppClickListener(UpdateAppAdapter adapter, String pkgName, int itemPosition) {
        owner = adapter;
        packageName = pkgName;
        position = itemPosition;
    }

    @Override
    public void onClick(View view) {
        try {
            IgnoredInfoModel ignoredInfoModel = new IgnoredInfoModel();
            ignoredInfoModel.setPkgName(packageName);
            // The save comes first, so a DbException leaves the list and the screen untouched.
            owner.ignoredDb.save(ignoredInfoModel);
            // Requires the adapter's context to be a ModuleUpdateActivity; any other context fails
            // this cast.
            ModuleUpdateActivity activity = (ModuleUpdateActivity) owner.activityContext;
            owner.apps.remove(position);
            activity.updateAdapter.setItems(owner.apps);
            activity.updateAdapter.notifyDataSetChanged();
            // Shows the remaining count, e.g. 3 left gives "可更新（3）".
            activity.updatableNumTv.setText("可更新（" + (owner.apps == null ? 0 : owner.apps.size()) + "）");
            if (owner.apps == null || owner.apps.size() == 0) {
                activity.updatableView.setVisibility(View.GONE);
                activity.oneKeyUpdateLayout.setVisibility(View.GONE);
                // The list is placed below the empty-state view, filling the parent with 18px side
                // margins.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                param.addRule(RelativeLayout.BELOW, R.id.no_updatable_loading_view);
                param.setMargins(18, 0, 18, 0);
                activity.updateListView.setLayoutParams(param);
                activity.noUpdatableLoadingView.setVisibility(View.VISIBLE);
                activity.noUpdatableLoadingView.setFailImageResource(R.drawable.no_data_common);
                activity.noUpdatableLoadingView.showHint(R.string.not_can_update_modules);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
