/*
 * Base list adapter for downloadable apps. Every model passed in is paired with a DownloadTask
 * from the shared DownloadManager. Each row's DownloadViewHolder turns that task's state into
 * button text and colors, a progress bar, a size line and a speed line. A button tap reaches
 * handleButtonAction through ProgressButtonListener, which starts, stops, installs or launches
 * depending on the state. Download events (onDownloadChanged) and package add or remove events
 * (onPackageEvent) find the model by package name, change its task, and then call
 * notifyDataSetChanged so that getView redraws the rows.
 */
package com.pelvenix.xposedstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.download.DownloadButtonBase;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.DownloadState;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.BaseActivity.PackageEventListener;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.DisplayUtil;
import com.pelvenix.xposedstore.util.DownloadHelper;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.util.PackageUtils;
import com.pelvenix.xposedstore.view.ProgressButton;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("ResourceAsColor")
public abstract class BaseAppAdapter extends BaseListAdapter<AppModel> implements
		PackageEventListener {

	/**
	 * Builds a new list holding the same model objects. Each model gets the manager's task for its
	 * package and version code, filled with the model's name, URLs, version name, save path and
	 * this adapter's sourceTag. A null input returns null, not an empty list.
	 */
	private  List<AppModel> bindDownloadInfo(List<AppModel> models) {
		List<AppModel> newModels = null;
		if (models != null) {
			newModels = new ArrayList<AppModel>();
			for (AppModel am : models) {
				String pkgName = am.getPkgName();
				int versionCode = am.getVersionCode();
				DownloadTask t = downloadManager.getTask(pkgName, versionCode);
				t.setAppName(am.getAppName());
				t.setPackageName(pkgName);
				t.setDownloadUrl(am.getDlUrl());
				t.setIconUrl(am.getIconUrl());
				t.setAutoResume(true);
				t.setAutoRename(false);
				t.setVersionName(am.getVersionName());
				t.setSourceTag(sourceTag);
				t.setSavePath(downloadManager.getSavePath(pkgName, versionCode));
				// A task still waiting or started at bind time is set to stopped. The row then
				// shows paused progress with the "go on" button, and handleButtonAction restarts
				// the download on tap.
				if (t.getState() == DownloadState.WAITING || t.getState() == DownloadState.STARTED) {
					t.setState(DownloadState.STOPPED);
				}
				am.setTask(t);
				newModels.add(am);
			}
		}
		return newModels;
	}

	/**
	 * Copied into every bound task. The constructor must set it before calling bindDownloadInfo,
	 * because binding reads it.
	 */
	protected String sourceTag;
	protected ImageOptions imageOptions;
	protected DownloadManager downloadManager = DownloadManager.getInstance();
	private Resources resources;
	private DbManager dbManager;

	/**
	 * Holds a row's download controls. The constructor draws the task's current state and
	 * registers the tap listener. updateTask retargets a recycled row.
	 */
	public class DownloadViewHolder extends DownloadButtonBase {

		@ViewInject(R.id.item_app_state_switch)
		protected ProgressButton stateButton;
		@ViewInject(R.id.app_dl_state)
		protected TextView stateText;
		@ViewInject(R.id.app_dl_progress)
		protected TextView progressText;
		@ViewInject(R.id.item_app_dl_progress_bar)
		protected ProgressBar progressBar;
		@ViewInject(R.id.item_text_container)
		protected LinearLayout textContainer;
		@ViewInject(R.id.item_progress_container)
		protected RelativeLayout progressLayout;

		public DownloadViewHolder(View view, DownloadTask task) {
			super(view, task);
			// Runs after super so that it reads the task just handed to the base class.
			refreshState();
			// The listener keeps this holder, not the task. After updateTask, a tap acts on
			// whatever task the holder holds at that moment.
			stateButton.setOnProgressButtonListener(new ProgressButtonListener(this, BaseAppAdapter.this));
		}

		@Override
		public void updateTask(DownloadTask task) {
			super.updateTask(task);
			// Redraws at once so that a recycled row does not keep the previous task's button,
			// colors or progress text.
			refreshState();
		}

		/**
		 * Returns a speed string from the growth in downloaded size since the last call, and
		 * stores the new size and time on the task. Example: 10,000,000 total at 30% gives
		 * 3,000,000; if 2,000,000 was stored 2,000 ms earlier, the speed is 1,000,000 * 1000 /
		 * 2,000 = 500,000 per second.
		 */
		private  String calculateProgressText(long totalSize, int progress) {
			//Calculate download progress, speed
			long lastTime = task.getLastUpdateTime();
			long lastSize = task.getDownloadedSize();
			long currentTime = System.currentTimeMillis();
			// Progress is a whole percentage, so the size is an estimate truncated by integer
			// division. For example, a total of 999 at 50% gives 499.
			long downloadedSize = totalSize * progress  / 100L;
			// The estimate is stored even when it did not grow. A smaller value, such as from a
			// restarted task, becomes the new baseline for the next speed.
			task.setDownloadedSize(downloadedSize);
			// The time is only advanced when the size grows. The next speed is therefore averaged
			// over the whole gap since the last growth.
			if (lastSize < downloadedSize) {
				task.setLastUpdateTime(currentTime);
				// Math.max keeps the divisor at least 1 ms. Two calls in the same millisecond, or
				// a clock set back, cannot divide by zero or go negative.
				long sizePerSecond = (downloadedSize - lastSize) * 1000L / Math.max(1L, currentTime - lastTime);
				return DisplayUtil.formatSpeed(sizePerSecond);
			} else { // nothing new downloaded: keep the shown text
				return stateText.getText().toString();
			}
		}

		/**
		 * Starting is allowed from BEGIN, STOPPED, ERROR and UPDATE, but only when the network is
		 * up; otherwise a toast is shown and the state is unchanged. A running or queued task is
		 * stopped, a finished one is installed, and an installed one is launched. Any state not
		 * listed does nothing.
		 */
		void handleButtonAction() {
			DownloadState state = task.getState();
			switch (state) {
			case BEGIN:
			case STOPPED:
			case ERROR:
			case UPDATE:
				if (NetworkUtils.isNetworkAvailable(context)) {
					DownloadHelper.startDownload(downloadManager, context, task);
				} else {
					Toast.makeText(context, R.string.download_error_not_network,
								Toast.LENGTH_SHORT).show();
				}
				break;
			case STARTED:
			case WAITING:
				downloadManager.stopDownload(task);
				break;
			case FINISHED:
				downloadManager.install(context, task);
				break;
			case INSTALLED:
				PackageUtils.launchApp(context, task.getPackageName());
				break;
			}
		}

		/**
		 * First sets the speed line, the size line and the default state color for every state.
		 * The switch then sets visibility and the button for each state. STOPPED and ERROR replace
		 * the speed line with a paused or failed label in their own color. The text container
		 * shows for BEGIN, FINISHED, UPDATE and INSTALLED, and the progress area shows for the
		 * rest.
		 */
		public  void refreshState() {
			DownloadState state = task.getState();
			int progress = task.getProgress();
			long totalSize = task.getTotalSize();
			// Uses floating division here but truncates on the cast. For example, a total of 1001
			// at 50% gives 500.5, shown as 500.
			String downloadedSizeStr = DisplayUtil.formatSize((long)(totalSize *
														   progress  / 100.0));
			String totalSizeStr = DisplayUtil.formatSize(totalSize);
			// Runs on every redraw, including the one from the constructor. Each redraw therefore
			// updates the task's stored size and may update its speed baseline.
			stateText.setText(calculateProgressText(totalSize, progress));
			progressText.setText(downloadedSizeStr + "/" + totalSizeStr);
			// Reset on every redraw because a recycled row may still carry the STOPPED or ERROR
			// color.
			stateText.setTextColor(resources.getColor(R.color.pb_text_color_state));
			switch (state) {
			case BEGIN:
				textContainer.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stateButton.showTextWithColors(R.string.download,
											   R.color.pb_text_color_blue_selector,
											   R.drawable.pb_dl_state_bg_blue);
				break;
			case STARTED:
				textContainer.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				stateButton.showTextWithColors(R.string.pause,
											   R.color.pb_text_color_blue_selector,
											   R.drawable.pb_dl_state_bg_blue);
				progressBar.setProgress(progress);
				progressText.setText(downloadedSizeStr
									 + "/" +
									 totalSizeStr);
				break;
			case WAITING:
				textContainer.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				stateButton.showTextWithColors(R.string.waiting,
											   R.color.pb_text_color_blue_selector,
											   R.drawable.pb_dl_state_bg_blue);

				progressBar.setProgress(progress);
				progressText.setText(downloadedSizeStr
									 + "/" +
									 totalSizeStr);
				break;
			case STOPPED:
				textContainer.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				stateButton.showTextWithColors(R.string.go_on,
											   R.color.pb_text_color_orange_selector,
											   R.drawable.pb_dl_state_bg_orange);
				progressBar.setProgress(progress);
				progressText.setText(downloadedSizeStr
									 + "/" +
									 totalSizeStr);
				stateText.setText(R.string.paused);
				stateText.setTextColor(resources.getColor(R.color.pb_text_color_progress));
				break;
			// ERROR does not set progressText, so it keeps the size line written before the
			// switch.
			case ERROR:
				textContainer.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				stateButton.showTextWithColors(R.string.retry,
											   R.color.pb_text_color_orange_selector,
											   R.drawable.pb_dl_state_bg_orange);
				progressBar.setProgress(progress);
				stateText.setText(R.string.dl_failed);
				stateText.setTextColor(resources.getColor(R.color.pb_text_color_orange_normal));
				break;
			case FINISHED:
				textContainer.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stateButton.showTextWithColors(R.string.install,
											   R.color.pb_text_color_orange_selector,
											   R.drawable.pb_dl_state_bg_orange);
				break;
			case UPDATE:
				textContainer.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stateButton.showTextWithColors(R.string.update,
											   R.color.pb_text_color_blue_selector,
											   R.drawable.pb_dl_state_bg_blue);
				break;
			case INSTALLED:
				textContainer.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stateButton.showTextWithColors(R.string.open,
											   R.color.pb_text_color_open_selector,
											   R.drawable.pb_dl_state_open_selector);
				break;
			}
		}
	}

	/**
	 * Order matters here: sourceTag must be set before bindDownloadInfo, and the bound list then
	 * replaces the items the superclass stored.
	 */
	public  BaseAppAdapter(Context context, List<AppModel> items, String sourceTag) {
		super(context, items);
		this.sourceTag = sourceTag;
		this.items = bindDownloadInfo(items);
		// Built once and shared by every row's icon binding.
		imageOptions = new ImageOptions.Builder().setRadius(DensityUtil.dip2px(5))
					   .setLoadingDrawableId(R.drawable.app_icon_default)
					   .setFailureDrawableId(R.drawable.app_icon_default).build();
		resources = context.getResources();
		// Opens the xUtils database named "ignoredapp" at version 1.
		dbManager = org.xutils.x.getDb(new DbManager.DaoConfig()
								   .setDbName("ignoredapp")
								   .setDbVersion(1));
	}

	@Override
	public  void setItems(List<AppModel> results) {
		// Replaces the whole list with a freshly bound one. This method does not call
		// notifyDataSetChanged.
		items = bindDownloadInfo(results);
	}

	@Override
	public void appendItems(List<AppModel> results) {
		// If items is null, the results are dropped. The results must not be null, since
		// bindDownloadInfo would return null and addAll would throw.
		if (items != null) {
			items.addAll(bindDownloadInfo(results));
		}
	}

	@Override
	public void onDownloadChanged(String packageName, String action) {
		AppModel am = findModelByPackage(packageName);
		if (am != null) {
			DownloadTask task = am.getTask();
			int versionCode = am.getVersionCode();
			if (DownloadManager.ACTION_CHANGE
				.equals(action)) {
				// The fresh task takes over the old one's save path, names, URLs, flags and speed
				// baseline. This lets the row keep its display data, and lets
				// calculateProgressText continue from the old size and time.
				DownloadTask newTask = downloadManager.getTask(packageName, versionCode);
				newTask.setSavePath(task.getSavePath());
				newTask.setAppName(task.getAppName());
				newTask.setPackageName(packageName);
				newTask.setAutoResume(task.isAutoResume());
				newTask.setVersionCode(versionCode);
				newTask.setIconUrl(task.getIconUrl());
				newTask.setDownloadUrl(task.getDownloadUrl());
				newTask.setAutoRename(task.isAutoRename());
				newTask.setSourceTag(task.getSourceTag());
				newTask.setLastUpdateTime(task.getLastUpdateTime());
				newTask.setDownloadedSize(task.getDownloadedSize());
				newTask.setVersionName(task.getVersionName());
				am.setTask(newTask);
			} else if (DownloadManager.ACTION_REMOVE
					   .equals(action)) {
				// The checks run in order and the later one wins. If the download is complete but
				// a different version is installed, the result is UPDATE, not FINISHED. If no file
				// is complete and nothing is installed, the result stays BEGIN.
				task.setState(DownloadState.BEGIN);
				if (downloadManager.isDownloadComplete(packageName, versionCode)) {
					task.setState(DownloadState.FINISHED);
				}
				if (PackageUtils.isInstalledAtVersion(context, packageName, versionCode)) {
					task.setState(DownloadState.INSTALLED);
				} else if (PackageUtils.isInstalled(context, packageName)) {
					task.setState(DownloadState.UPDATE);
				}
				am.setTask(task);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public  void onPackageEvent(String action, String pkgName) {
		AppModel am = findModelByPackage(pkgName);
		if (am != null) {
			DownloadTask task = am.getTask();
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				//Delete package after installed.
				if (AppPrefs.isAutoDeletePkgAfterInstalled(context)) {
					// The path is recomputed from the package and the task's version code, the
					// same way bindDownloadInfo derived the save path.
					File file = new File(downloadManager.getSavePath(pkgName, task.getVersionCode()));
					if (file.exists()) {
						file.delete();
					}
				}
				task.setState(DownloadState.INSTALLED);
			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				task.setState(DownloadState.BEGIN);
			}
			am.setTask(task);
			notifyDataSetChanged();
		}
	}

	/**
	 * Linear scan that returns the first model whose package matches, or null when items is null
	 * or nothing matches. packageName must be non-null.
	 */
	private AppModel findModelByPackage(String packageName) {
		AppModel model = null;
		if (items != null) {
			for (Iterator<AppModel> i = items.iterator(); i.hasNext();) {
				model = i.next();
				if (packageName.equals(model.getPkgName())) {
					return model;
				}
			}
			// Needed because after a full loop with no match, model still holds the last item.
			model = null;
		}
		return model;
	}
}
