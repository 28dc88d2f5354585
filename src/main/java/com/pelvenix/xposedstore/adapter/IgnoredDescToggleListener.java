/*
 * Click handler that expands or collapses one ignored app's description. It uses the adapter's
 * shared expandedPkgs list, so the state outlives recycled rows and is applied again by getView.
 */
package com.pelvenix.xposedstore.adapter;

import android.view.View;

import java.util.ArrayList;

class IgnoredDescToggleListener implements View.OnClickListener {
    final IgnoredUpdateAdapter adapter;
    final String pkgName;
    final IgnoredUpdateAdapter.IgnoredAppHolder holder;
    private boolean expanded;

    IgnoredDescToggleListener(IgnoredUpdateAdapter adapter, String pkgName, IgnoredUpdateAdapter.IgnoredAppHolder holder) {
        this.adapter = adapter;
        this.pkgName = pkgName;
        this.holder = holder;
    }

    /**
     * Each click reads the state from expandedPkgs. A listed package is removed and collapsed, and
     * an unlisted one is added and expanded.
     */
    @Override
    public void onClick(View arg0) {

        // Creates the shared list on the first click, because the adapter leaves it null until
        // then.
        if (adapter.expandedPkgs == null) {
            adapter.expandedPkgs = new ArrayList<String>();
        }
        if (adapter.expandedPkgs == null || adapter.expandedPkgs.size() == 0) {
            expanded = true;
        } else {
            // Example: with only another package listed, this package is not contained, so it
            // expands and is added.
            expanded = !adapter.expandedPkgs.contains(pkgName);
        }
        if (expanded) {
            adapter.expandedPkgs.add(pkgName);
            expanded = !expanded;
            // Toggles the holder at once, without waiting for getView, and the list keeps the
            // state for the next bind.
            holder.expand();
        } else {
            adapter.expandedPkgs.remove(pkgName);
            expanded = !expanded;
            holder.collapse();
        }
    }
}
