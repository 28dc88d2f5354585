/*
 * Settings screen that shows the download directory and four preference checkboxes. onCreate
 * injects the views, prints StoragePaths.downloadDir and gives each checkbox its own listener.
 * onResume then reloads every checkbox from AppPrefs, so the screen matches the stored values each
 * time it comes back to the foreground. Analytics page tracking is opened in onResume and closed
 * in onPause.
 */
package com.pelvenix.xposedstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.StoragePaths;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_management_setting)
public class MgSettingActivity extends BaseActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, MgSettingActivity.class);
		context.startActivity(intent);
	}

	@ViewInject(R.id.package_position_tv)
	private TextView packagePositionView;
	@ViewInject(R.id.setting_dl_onlywifi_cb)
	private CheckBox downloadOnlyWifiBox;
	@ViewInject(R.id.setting_auto_delete_pkg_cb)
	private CheckBox autoDeletePkgBox;
	@ViewInject(R.id.setting_auto_update_onwifi_cb)
	private CheckBox autoUpdateOnWifiBox;
	@ViewInject(R.id.setting_nopic_234g_cb)
	private CheckBox noPicBox;

	@Event(R.id.setting_back_btn)
	private void back(View view) {
		finish();
	}

	@Event(R.id.setting_user_feedback_rl)
	private void onUserFbClick(View view) {
		SettingUserFbActivity.start(this);
	}

    /**
     * Each checkbox gets a separate listener bound to this activity. They are attached in
     * onCreate, before onResume sets the checked states, so those programmatic setChecked calls
     * also reach the listeners whenever they change a box's state.
     */
    private void initListeners() {
		autoDeletePkgBox.setOnCheckedChangeListener(new FirstSwitchListener(this));
		downloadOnlyWifiBox.setOnCheckedChangeListener(new SecondSwitchListener(this));
		autoUpdateOnWifiBox.setOnCheckedChangeListener(new ThirdSwitchListener(this));
		noPicBox.setOnCheckedChangeListener(new FourthSwitchListener(this));
    }
	

	/**
	 * Package install and removal events need no reaction on this screen.
	 */
	@Override
	public void onPackageEvent(String action, String pkgName) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the next line; packagePositionView and the checkboxes are null until
		// injected.
		x.view().inject(this); // 注入view和事件
		packagePositionView.setText(StoragePaths.downloadDir);
		initListeners();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getString(R.string.management_setting));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
        // Preferences are read on every resume rather than once in onCreate, so values changed
        // elsewhere while this screen was paused show up on return.
        boolean noModePic = AppPrefs.isNoPicIn234g(this);
        noPicBox.setChecked(noModePic);
        boolean updateAutoWifi = AppPrefs.isUpdateAutoInWifi(this);
        autoUpdateOnWifiBox.setChecked(updateAutoWifi);
        boolean deleteAfterInstalled = AppPrefs.isAutoDeletePkgAfterInstalled(this);
        autoDeletePkgBox.setChecked(deleteAfterInstalled);
        boolean downloadOnlyWifi = AppPrefs.isDownloadOnlyInWifi(this);
        downloadOnlyWifiBox.setChecked(downloadOnlyWifi);
		MobclickAgent.onPageStart(getString(R.string.management_setting));
		MobclickAgent.onResume(this);
	}
}
