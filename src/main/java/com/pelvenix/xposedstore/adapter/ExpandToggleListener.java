/*
 * Handles a tap on an update row's description: it reads and edits the owning UpdateAppAdapter's
 * expandedPackages list, then switches the row's holder between its expanded and collapsed look.
 */
package com.pelvenix.xposedstore.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * Toggles a row's description between one line and full text. Expanded packages are recorded in
 * the owner's expandedPackages so getView can restore them.
 */
class ExpandToggleListener implements View.OnClickListener {

    final UpdateAppAdapter owner;
    final String packageName;
    final UpdateAppAdapter.UpdateAppViewHolder holder;
    private boolean expanded;

    ExpandToggleListener(UpdateAppAdapter adapter, String pkgName, UpdateAppAdapter.UpdateAppViewHolder viewHolder) {
        owner = adapter;
        packageName = pkgName;
        holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        // The list is created lazily on the first tap.
        if (owner.expandedPackages == null) {
            owner.expandedPackages = new ArrayList<>();
        }
        if (owner.expandedPackages == null || owner.expandedPackages.size() == 0) {
            expanded = true;
        } else {
            // A package already in the list collapses; any other expands. For example, with the
            // list ["a"], tapping row "a" removes it and collapses the row, while tapping row "b"
            // adds it and expands.
            expanded = !owner.expandedPackages.contains(packageName);
        }

        if (expanded) {
            owner.expandedPackages.add(packageName);
            expanded = false;
            holder.showExpandedDesc();
        } else {
            owner.expandedPackages.remove(packageName);
            expanded = true;
            holder.showCollapsedDesc();
        }
    }
}
