/*
 * Version screen for the app itself that can also download and install its own newer build.
 * onCreate gets the shared DownloadManager and calls updateVersionText, which compares the cached
 * latest-version info with the installed version code. Only when the cached code is higher does it
 * reveal the progress button and description and bind a self-update DownloadTask to a
 * VersionUpdateHolder. Download-change events for this package then refresh that holder, while the
 * check icon sends a fresh update request over xUtils http behind a progress dialog that cannot be
 * cancelled. Tapping the app icon ten or more times creates the resource-hook disable flag file.
 */
package com.pelvenix.xposedstore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.download.DownloadButtonBase;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.DownloadState;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.util.ConfigCache;
import com.pelvenix.xposedstore.util.DownloadHelper;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.http.AppUpdateParams;
import com.pelvenix.xposedstore.http.AppUpdateResponse;
import com.pelvenix.xposedstore.model.AppNewVersion;
import com.pelvenix.xposedstore.view.ProgressButton;

import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_version_info)
public class MgVersionInfoActivity extends BaseActivity {

	@ViewInject(R.id.versioninfo_version_tv)
	private TextView versionTv;
	@ViewInject(R.id.versioninfo_check_bt)
	private Button checkBtn;
	@ViewInject(R.id.item_app_state_pb)
	private ProgressButton progressButton;
	@ViewInject(R.id.versioninfo_version_desc)
	private TextView versionDescTv;
	@ViewInject(R.id.versioninfo_desc_lay)
	private LinearLayout descLayout;
	@ViewInject(R.id.version_content_view)
	private View versionContentView;

	/**
	 * Counts taps on the app icon and is never reset, so every tap from the tenth on tries to
	 * create the flag file again.
	 */
	private int					  clickCount = 0; // 第一个图标点击次数
	ProgressDialog                progressDialog;
	/**
	 * Latest version info loaded from ConfigCache in updateVersionText; null when nothing is
	 * cached. onDownloadChanged reads it only after checking stateHolder, which is assigned only
	 * when this was non-null.
	 */
	AppNewVersion newVersion;
	private DownloadManager downloadManager;
	/**
	 * Stays null unless a newer version was found; onDownloadChanged uses that to ignore events.
	 */
	private VersionUpdateHolder stateHolder;


	/**
	 * Example: a cached code of 12 against an installed code of 10 gives the upgrade label with
	 * both names, hides the check button and binds the download. A cached code of 10 or lower, or
	 * no cache at all, shows only the installed name.
	 */
	final void updateVersionText() {
		newVersion = ConfigCache.loadAppVersion(this);
		int installedCode = NetworkUtils.getVersionCode(this);
		String installedName = NetworkUtils.getVersionName(this);
		String version;
		if (newVersion != null) {
			int versionCode = newVersion.getNewVersionCode();
			if (versionCode > installedCode) {
				version = "版本升级 ：" + installedName + "—" + newVersion.getNewVersionName();
				checkBtn.setVisibility(View.GONE);
				progressButton.setVisibility(View.VISIBLE);
				String desc = "*" + newVersion.getDesc();
				versionDescTv.setText(desc);
				descLayout.setVisibility(View.VISIBLE);

				bindDownloadTask();

			} else {
				version = "版本 ：" + installedName;
			}
		} else {
			version = "版本 ：" + installedName;
		}
		versionTv.setText(version);
	}

	/**
	 * The newVersion argument is not put into the intent; the screen reads the cached version on
	 * its own.
	 */
	public static void start(Context context, AppNewVersion newVersion) {
		Intent intent = new Intent(context, MgVersionInfoActivity.class);
		context.startActivity(intent);

	}

	/**
	 * Connects the progress button to the self-update task. The constructor paints the task's
	 * current state, and clicks go to a ProgressButtonListener that holds both this holder and the
	 * activity.
	 */
	class VersionUpdateHolder extends DownloadButtonBase {

		/**
		 * Uses the same view id as the activity's own progressButton field, which it shadows
		 * inside this class.
		 */
		@ViewInject(R.id.item_app_state_pb)
		protected ProgressButton progressButton;

		public VersionUpdateHolder(View view, DownloadTask task) {
			super(view, task);
			updateButtonState();
			progressButton
					.setOnProgressButtonListener(new ProgressButtonListener(this, MgVersionInfoActivity.this));
		}

		@Override
		public void updateTask(DownloadTask task) {
			super.updateTask(task);
			updateButtonState();
		}

		/**
		 * Maps each download state to a label and colour. FINISHED, BEGIN and UPDATE use the plain
		 * text style, and the other listed states draw progress. Any state not listed leaves the
		 * button as it was.
		 */
		public void updateButtonState() {
			DownloadState state = task.getState();
			int progress = task.getProgress();
			switch (state) {
			case WAITING:
				progressButton.showProgressState(R.string.waiting, R.color.pb_text_color_selector, progress,
						R.color.pause_state_normal);
				break;
			case STARTED:
				progressButton.showProgressState(R.string.pause, R.color.pb_text_color_selector, progress,
						R.color.pause_state_normal);
				break;
			case STOPPED:
				progressButton.showProgressState(R.string.go_on, R.color.pb_text_color_selector, progress,
						R.color.continue_state_normal);
				break;
			case ERROR:
				progressButton.showProgressState(R.string.retry, R.color.pb_text_color_selector, progress,
						R.color.retry_state_normal);
				break;
			case FINISHED:
				progressButton.showTextState(R.string.install, R.drawable.pb_install_state_bg);
				break;
			case INSTALLED:
				progressButton.showProgressState(R.string.open, R.color.pb_text_color_selector, progress,
						R.color.open_state_normal);
				break;
			case BEGIN:
			case UPDATE:
				progressButton.showTextState(R.string.update_now, R.drawable.pb_download_state_bg);
				break;
			default:
				break;
			}
		}

		/**
		 * Acts on the current state. FINISHED installs. BEGIN, UPDATE, STOPPED and ERROR start the
		 * download when a network is available and otherwise show a toast. WAITING and STARTED
		 * stop it. INSTALLED and unlisted states do nothing.
		 */
		final void performStateAction() {
			DownloadState state = task.getState();
			switch (state) {
			case FINISHED: {
				downloadManager.install(
						MgVersionInfoActivity.this, task);
				break;
			}
			case BEGIN:
			case UPDATE:
			case STOPPED:
			case ERROR:
				if(NetworkUtils.isNetworkAvailable(MgVersionInfoActivity.this)){
					DownloadHelper.startDownload(downloadManager, MgVersionInfoActivity.this, task);
				}else{
					Toast.makeText(MgVersionInfoActivity.this, R.string.download_error_not_network, Toast.LENGTH_SHORT).show();
				}
				break;
			case WAITING:
			case STARTED:
				downloadManager.stopDownload(task);
				break;
			default:
			}
		}
	}

	/**
	 * Reuses the manager's task for this package and new version code, overwriting its URL, names
	 * and save path on each call. A task left WAITING or STARTED is set to STOPPED, so the button
	 * offers to continue instead of showing pause until the user resumes it.
	 */
	private void bindDownloadTask() {
		String pkgName = getPackageName();
		int versionCode = newVersion.getNewVersionCode();
		DownloadTask task = downloadManager.getTask(pkgName, versionCode);
		task.setPackageName(pkgName);
		task.setAppName(getString(R.string.app_name));
		task.setDownloadUrl(newVersion.getDlUrl());
		task.setAutoResume(true);
		task.setAutoRename(true);
		task.setSelfUpdate(true);
		task.setVersionName(newVersion.getNewVersionName());
		String savePath = downloadManager.getSavePath(pkgName, versionCode);
		task.setSavePath(savePath);
		if (task.getState() == DownloadState.WAITING
				|| task.getState() == DownloadState.STARTED) {
			task.setState(DownloadState.STOPPED);
		}
		stateHolder = new MgVersionInfoActivity.VersionUpdateHolder(versionContentView, task);
	}


	/* 网络请求任务回调 **/
	private Callback.CommonCallback<AppUpdateResponse> updateCallback = new AppUpdateCallback(this);

	/**
	 * Sends the installed version code as the request parameter; the response is handled by
	 * updateCallback.
	 */
	private void requestUpdateCheck() {
		showCheckingDialog();
		AppUpdateParams updateParams = new AppUpdateParams();
		updateParams.setVersionCode(NetworkUtils.getVersionCode(this));
		x.http().get(updateParams, updateCallback);
	}

	private void showCheckingDialog() {
		// The dialog is built once and reused. setCancelable(false) stops the back key from
		// dismissing it while the check runs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("检查中");
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	@Event(R.id.versioninfo_back_iv)
	private void onVersionBackClick(View view) {
		finish();
	}

	@Event(R.id.versioninfo_checkapp_iv)
	private void onCheckClick(View view) {
		requestUpdateCheck();
	}
	@Event(R.id.versioninfo_xposed_iv)
	private void onAppProtocolClick(View view) {
		AppLicenseProtocolActivity.start(this);
	}

	@Event(R.id.versioninfo_appicon_iv)
	private void onAppIconClick(View view) {
		clickCount ++;

		// Because the test is >=, every tap after the tenth tries again. createNewFile returns
		// false rather than throwing when the file already exists, so repeat taps still show the
		// success toast.
		if (clickCount >= 10) {
			try {
				// 生成禁用文件(xposed资源钩子即会失效)
				XposedApp.mDisableResourcesFlag.createNewFile();

				
				Toast.makeText(this, "成功禁用资源钩子", Toast.LENGTH_SHORT).show();
			} catch(IOException e) {
				Toast.makeText(this, "无法禁用资源钩子", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onPackageEvent(String action, String pkgName) {
	}

	@Override
	public void onDownloadChanged(String pkgName, String action) {
		// Reacts only to download-change events for this app's own package, and only once a newer
		// version bound its download task.
		if(stateHolder != null
				&& getPackageName().equals(pkgName)){
			// The task is fetched again from the manager so the holder gets its current state for
			// the new version code.
			if (DownloadManager.ACTION_CHANGE.equals(action)) {
				int versionCode = newVersion.getNewVersionCode();
				DownloadTask task = downloadManager.getTask(
						pkgName, versionCode);
				stateHolder.updateTask(task);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before updateVersionText, since bindDownloadTask reads it.
		downloadManager = DownloadManager.getInstance();
		updateVersionText();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getString(R.string.management_versioninfo));
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getString(R.string.management_versioninfo));
		MobclickAgent.onResume(this);
	}
}
