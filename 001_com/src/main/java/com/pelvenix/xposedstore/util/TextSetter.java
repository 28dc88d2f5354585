package com.pelvenix.xposedstore.util;

class TextSetter implements Runnable {
	final String text;
	final AppSizeUtils.PackageStatsObserver holder;

	TextSetter(AppSizeUtils.PackageStatsObserver holder, String text) {
		this.holder = holder;
		this.text = text;
	}

	public void run() {
		if (holder.view != null) {
			holder.view.setText(text);
		}
	}
}
