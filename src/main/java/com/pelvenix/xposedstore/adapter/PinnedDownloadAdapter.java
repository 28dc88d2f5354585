/*
 * Shows download tasks in two sticky-header groups: pending tasks first, then finished or
 * installed ones sorted newest first. pendingTasks and finishedTasks hold the split, and
 * sortAndRefresh rebuilds items from them after every change, so positions and header ids follow
 * that order. Install broadcasts reach onPackageEvent and download broadcasts reach
 * onDownloadChanged; each locates the task with findTask, updates it, moves it between groups as
 * needed, then re-sorts, notifies and asks for the empty view when both groups are empty. Row
 * holders extend DownloadButtonBase and redraw their button and size text from the task's state.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.content.Intent;

import com.pelvenix.xposedstore.DownloadMgActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.download.DownloadButtonBase;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.DownloadState;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.BaseActivity.PackageEventListener;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.DisplayUtil;
import com.pelvenix.xposedstore.util.DownloadHelper;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.util.PackageUtils;
import com.pelvenix.xposedstore.view.ProgressButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PinnedDownloadAdapter extends BaseListAdapter<DownloadTask>
		implements PackageEventListener, StickyListHeadersAdapter {

	/**
	 * Tasks in any state other than FINISHED or INSTALLED; placed before finishedTasks in items,
	 * which keeps the header 0 block above the header 1 block.
	 */
	List<DownloadTask> pendingTasks = new ArrayList<DownloadTask>();
	/**
	 * Finished or installed tasks; the only list that sortAndRefresh sorts, so pending tasks keep
	 * the order in which they were added.
	 */
	List<DownloadTask> finishedTasks = new ArrayList<DownloadTask>();
	/**
	 * Written by findTask and read right after it in onPackageEvent and onDownloadChanged: true
	 * when the match came from pendingTasks, false when from finishedTasks.
	 */
	private boolean foundInPending = false;
	/**
	 * Instance from DownloadManager.getInstance, used by this adapter, its row holders and the
	 * delete listeners.
	 */
	DownloadManager downloadManager;
	private Resources resources;

	public PinnedDownloadAdapter(Context context, List<DownloadTask> items) {
		super(context, items);

		downloadManager = DownloadManager.getInstance();

		resources = context.getResources();

		setData(items);
	}

	/**
	 * Searches pendingTasks first and stops at the first package-name match, so a package present
	 * in both lists resolves to the pending task; returns null when neither list holds it.
	 * Matching is by package name only, not by version code.
	 */
	private DownloadTask findTask(String pkgName) {
		DownloadTask task = null;

		if (pendingTasks != null || finishedTasks != null) {

			for (DownloadTask dt : pendingTasks) {
				if (pkgName.equals(dt.getPackageName())) {
					foundInPending = true;
					task = dt;
					break;
				}
			}

			if (task == null)
				for (DownloadTask dt : finishedTasks) {
					if (pkgName.equals(dt.getPackageName())) {
						foundInPending = false;
						task = dt;
						break;
					}
				}
		}

		return task;
	}

	/**
	 * Rebuilds items in place from the two lists: pending [A, B] with finished [C at 100, D at
	 * 200] gives [A, B, D, C]. It does not notify; callers call notifyDataSetChanged after it.
	 */
	private void sortAndRefresh() {
		Collections.sort(finishedTasks, new DownloadTaskComparator(this));

		items.clear();
		items.addAll(pendingTasks);
		items.addAll(finishedTasks);

	}
	
	/**
	 * Asks the hosting activity to show its empty view when both groups are empty; the cast
	 * requires the context to be a DownloadMgActivity.
	 */
	private void checkEmpty(List<DownloadTask> pendingTasks,List<DownloadTask> finishedTasks){
		if(pendingTasks.size() == 0 && finishedTasks.size() == 0){
			((DownloadMgActivity)context).showEmpty();
		}
	}

	/**
	 * Decides the group: FINISHED and INSTALLED go to the finished group, and every other state
	 * counts as pending.
	 */
	private boolean isFinished(DownloadTask dt) {
		DownloadState state = dt.getState();
		return state == DownloadState.FINISHED
				|| state == DownloadState.INSTALLED;
	}

	/**
	 * Marks a task INSTALLED when its package is already installed at the task's version code,
	 * before splitting, so such a task lands in the finished group. A null list leaves both groups
	 * empty and skips sorting.
	 */
	private void setData(List<DownloadTask> items) {
		if (items != null) {
			for (DownloadTask di : items) {
				String pkgName = di.getPackageName();
				int versionCode = di.getVersionCode();

				if (PackageUtils.isInstalledAtVersion(this.context, pkgName,
						versionCode)) {
					di.setState(DownloadState.INSTALLED);
				}

				if (isFinished(di)) {
					finishedTasks.add(di);
				} else {
					pendingTasks.add(di);
				}

			}

			sortAndRefresh();
		}
	}

	// 0：下载中分组，1：已完成分组
	@Override
	public long getHeaderId(int position) {
		DownloadTask dt = items.get(position);

		// This relies on items being ordered pending then finished, so each header id covers one
		// contiguous block of rows.
		return isFinished(dt) ? 1 : 0;

	}

	class PinnedHeaderHolder {

		@ViewInject(R.id.pinned_head_tv)
		private TextView title;

		@ViewInject(R.id.pinned_head_btn)
		private Button clearButton;

	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		PinnedHeaderHolder holder;
		View view = convertView;

		if (null == view) {
			view = getInflater().inflate(R.layout.pinned_header_item, null);
			holder = new PinnedHeaderHolder();
			x.view().inject(holder, view);
			view.setTag(holder);
		} else {
			holder = (PinnedHeaderHolder) view.getTag();
		}

		final long headerId = getHeaderId(position);

		// The counts come from the group lists, not from items; only the finished header shows the
		// clear button, and it gets a new listener on each bind.
		if (headerId == 0) {
			holder.title.setText("下载中（" + pendingTasks.size() + "）");
			holder.clearButton.setVisibility(View.GONE);
		} else {
			holder.title.setText("已完成（" + finishedTasks.size() + "）");
			holder.clearButton.setVisibility(View.VISIBLE);
			holder.clearButton.setOnClickListener(new ClearAllClickListener(this));
		}

		return view;
	}

	@Override
	public void onPackageEvent(String action, String pkg) {

		// findTask also sets foundInPending, which the group move below reads.
		DownloadTask task = findTask(pkg);
		if (task != null) {

			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {

				// Deletes the package file only when the auto-delete preference is on; the
				// download manager gives the path from the package name and the task's version
				// code.
				if (AppPrefs.isAutoDeletePkgAfterInstalled(context)) {
					// 安装成功，删除安装包
					File packageFile = new File(downloadManager
							.getSavePath(pkg, task.getVersionCode()));

					if (packageFile.exists())
						packageFile.delete();

				}

				task.setState(DownloadState.INSTALLED);
				// A task still pending moves to the finished group, as in onDownloadChanged.
				if (foundInPending) {
					finishedTasks.add(task);
					pendingTasks.remove(task);
				}

			}

			// Runs for any action once a task matches, so other package actions still re-sort and
			// refresh without changing the task's state.
			sortAndRefresh();
			notifyDataSetChanged();
			
			checkEmpty(pendingTasks, finishedTasks);
		}

	}

	/**
	 * Handles download change and remove broadcasts, picked by action.
	 */
	@Override
	public void onDownloadChanged(String pkg, String action) {

		DownloadTask task = findTask(pkg);

		if (task != null) {

			int version = task.getVersionCode();

			// Copies size, progress and state from the download manager's task with the same
			// package and version; a pending task that reaches FINISHED moves to the finished
			// group.
			if (DownloadManager.ACTION_CHANGE.equals(action)) {

				DownloadTask managerTask = downloadManager.getTask(pkg, version);
				task.setTotalSize(managerTask.getTotalSize());
				task.setProgress(managerTask.getProgress());
				task.setState(managerTask.getState());

				if (managerTask.getState() == DownloadState.FINISHED && foundInPending) {
					finishedTasks.add(task);
					pendingTasks.remove(task);
				}

			} else if (DownloadManager.ACTION_REMOVE.equals(action)) {

				// Removes the task from whichever list findTask matched it in.
				if (foundInPending)
					pendingTasks.remove(task);
				else
					finishedTasks.remove(task);
			}

			sortAndRefresh();

			notifyDataSetChanged();
			
			checkEmpty(pendingTasks, finishedTasks);

		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DownloadViewHolder holder;
		View view = convertView;
		DownloadTask dt = items.get(position);

		// A new holder refreshes itself in its constructor; a recycled one refreshes through
		// updateTask.
		if (null == view) {
			view = getInflater().inflate(R.layout.pinned_list_item, null);
			holder = new DownloadViewHolder(view, dt);
			view.setTag(holder);
			holder.refreshView();
		} else {
			holder = (DownloadViewHolder) view.getTag();
			holder.updateTask(dt);
		}

		holder.name.setText(dt.getAppName());

		String pkg = dt.getPackageName();

		// The installed app's own icon is used only when the task has no icon URL; otherwise, or
		// when the app is not installed, the URL is bound through xUtils.
		if (PackageUtils.isInstalled(context, pkg)
				&& TextUtils.isEmpty(dt.getIconUrl())) {

			PackageManager pm = context.getPackageManager();
			try {
				Drawable icon = pm.getApplicationIcon(pkg);
				holder.icon.setImageDrawable(icon);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else
			x.image().bind(holder.icon, dt.getIconUrl());

		// Finished rows hide the progress bar and replace the size text set by refreshView with an
		// installed or completed label, chosen by whether that exact version is installed.
		if (isFinished(dt)) {
			holder.progressBar.setVisibility(View.GONE);
			if (PackageUtils.isInstalledAtVersion(context, dt.getPackageName(), dt.getVersionCode()))
				holder.sizeText.setText("已安装");
			else
				holder.sizeText.setText("已完成");

		} else
			holder.progressBar.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Holds one row's views and the task kept by DownloadButtonBase. Its listeners are built once
	 * in the constructor, so a recycled row keeps them and only its task changes through
	 * updateTask.
	 */
	class DownloadViewHolder extends DownloadButtonBase {

		@ViewInject(R.id.dl_app_name_txt)
		private TextView name;

		@ViewInject(R.id.dl_app_icon_iv)
		private ImageView icon;

		@ViewInject(R.id.dl_size_txt)
		private TextView sizeText;

		@ViewInject(R.id.dl_action_btn)
		private ProgressButton actionButton;

		@ViewInject(R.id.dl_delect_btn)
		private ImageView deleteButton;

		@ViewInject(R.id.dl_progress_bar)
		private ProgressBar progressBar;

		public DownloadViewHolder(View view, DownloadTask dt) {
			super(view, dt);

			refreshView();

			actionButton.setOnClickListener(new ActionClickListener(this,PinnedDownloadAdapter.this));
			
			deleteButton.setOnClickListener(new DeleteClickListener(this,PinnedDownloadAdapter.this));

		}

		/**
		 * Maps state to action: FINISHED installs, INSTALLED launches the app, ERROR, STOPPED,
		 * BEGIN and UPDATE start the download when a network is available, and STARTED and WAITING
		 * stop it; other states do nothing.
		 */
		final void onActionClick() {
			DownloadState state = task.getState();

			switch (state) {

			case FINISHED:
				downloadManager.install(PinnedDownloadAdapter.this.context, task);
				break;
			case INSTALLED:
				PackageUtils.launchApp(PinnedDownloadAdapter.this.context, task.getPackageName());
				break;
			case ERROR:
			case STOPPED:
			case BEGIN:
			case UPDATE:
				if (!NetworkUtils.isNetworkAvailable(PinnedDownloadAdapter.this.context)) {
					Toast.makeText(PinnedDownloadAdapter.this.context,
							R.string.download_error_not_network, Toast.LENGTH_SHORT).show();
					return;
				}

				DownloadHelper.startDownload(
						PinnedDownloadAdapter.this.downloadManager,
						PinnedDownloadAdapter.this.context, task);

				break;
			case STARTED:
			case WAITING:
				PinnedDownloadAdapter.this.downloadManager.stopDownload(task);
				break;
			default:
				break;
			}

		}

		public void refreshView() {
			DownloadState state = task.getState();

			int progress = task.getProgress();

			String totalSize = DisplayUtil.formatSize(task.getTotalSize());

			String doneSize = null;

			// progress is a percentage of the total size, so progress 40 on 2,000,000 bytes gives
			// 800,000 bytes done. When the formatted total contains "KB" the done part uses
			// formatSizeNoUnit, otherwise formatSizeMb, and both are joined as done/total.
			if (totalSize.indexOf("KB") != -1)
				doneSize = DisplayUtil
						.formatSizeNoUnit((long) (progress * task.getTotalSize() / 100.0));
			else
				doneSize = DisplayUtil
						.formatSizeMb((long) (progress * task.getTotalSize() / 100.0));

			sizeText.setText(doneSize + "/" + totalSize);
			// This default text and color come first; the ERROR and STOPPED cases then replace
			// both with their own text and color.
			sizeText.setTextColor(resources.getColor(R.color.pb_text_color_state));

			switch (state) {
			case BEGIN:
				actionButton.showTextWithColors(R.string.download,
						R.color.pb_text_color_blue_selector,
						R.drawable.pb_dl_state_bg_blue);

				break;
			case WAITING:
				progressBar.setProgress(progress);
				actionButton.showTextWithColors(R.string.waiting,
						R.color.pb_text_color_blue_selector,
						R.drawable.pb_dl_state_bg_blue);
				break;
			case UPDATE:
				actionButton.showTextWithColors(R.string.update,
						R.color.pb_text_color_blue_selector,
						R.drawable.pb_dl_state_bg_blue);

				break;
			case STARTED:
				progressBar.setProgress(progress);
				actionButton.showTextWithColors(R.string.pause,
						R.color.pb_text_color_blue_selector,
						R.drawable.pb_dl_state_bg_blue);

				break;
			case ERROR:
				progressBar.setProgress(progress);
				actionButton.showTextWithColors(R.string.retry,
						R.color.pb_text_color_orange_selector,
						R.drawable.pb_dl_state_bg_orange);

				sizeText.setText(R.string.dl_failed);
				sizeText.setTextColor(resources
						.getColor(R.color.pb_text_color_orange_normal));

				break;
			case STOPPED:
				progressBar.setProgress(progress);
				actionButton.showTextWithColors(R.string.go_on,
						R.color.pb_text_color_orange_selector,
						R.drawable.pb_dl_state_bg_orange);

				sizeText.setText(R.string.paused);
				sizeText.setTextColor(resources
						.getColor(R.color.pb_text_color_progress));
				break;
			case FINISHED:

				actionButton.showTextWithColors(R.string.install,
						R.color.pb_text_color_orange_selector,
						R.drawable.pb_dl_state_bg_orange);

				break;
			case INSTALLED:

				actionButton.showTextWithColors(R.string.open,
						R.color.pb_text_color_open_selector,
						R.drawable.pb_dl_state_open_selector);

				break;
			default:
				break;
			}
		}

		/**
		 * Swaps the task through the base class, then redraws so that a recycled row shows the new
		 * task's state.
		 */
		@Override
		public void updateTask(DownloadTask dt) {
			super.updateTask(dt);

			refreshView();
		}

	}
}
