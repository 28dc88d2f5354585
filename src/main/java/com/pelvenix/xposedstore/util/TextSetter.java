/*
 * Sets the given text on the holder's view when run, and does nothing when that view is null.
 */
package com.pelvenix.xposedstore.util;

class TextSetter implements Runnable {
	final String text;
	final PackageSizeUtil.PackageStatsObserver holder;

	TextSetter(PackageSizeUtil.PackageStatsObserver holder, String text) {
		this.holder = holder;
		this.text = text;
	}

	public void run() {
		if (holder.view != null) {
			holder.view.setText(text);
		}
	}
}
