/*
 * Lists modules that have updates and keeps the list in step with installs, uninstalls and
 * downloads. Each onResume rebuilds the list from AppDatabase and shows one of three layouts: the
 * updatable header with a one-key update button, a no-updates header above the ignored entries, or
 * a full-screen empty hint. onPause detaches and drops the adapter. Package events edit the list
 * stored by ListStorage before refreshing, and an uninstall also deletes that package's
 * ignored-app record. The header download icon is visible only while AppDatabase reports cached
 * apps.
 */
package com.pelvenix.xposedstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.adapter.UpdateAppAdapter;
import com.pelvenix.xposedstore.receiver.AppChangeReceiver;
import com.pelvenix.xposedstore.util.AppDatabase;
import com.pelvenix.xposedstore.util.ListStorage;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.model.IgnoredInfoModel;
import com.pelvenix.xposedstore.view.LoadingView;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_management_update)
public class ModuleUpdateActivity extends BaseActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, ModuleUpdateActivity.class);
		context.startActivity(intent);
	}

	@ViewInject(R.id.empty_loading_view)
	private LoadingView 		emptyLoadingView;
	@ViewInject(R.id.update_lay)
	private RelativeLayout	 	updateLayout;
	@ViewInject(R.id.update_lv)
	public  ListView  updateListView;
	@ViewInject(R.id.tv_updatable_num)
	public  TextView  updatableNumTv;
	@ViewInject(R.id.onekey_toupdate_rl)
	public  RelativeLayout  oneKeyUpdateLayout;
	@ViewInject(R.id.rl_updatable_view)
	public  RelativeLayout  updatableView;
	@ViewInject(R.id.no_updatable_loading_view)
	public  LoadingView     noUpdatableLoadingView;
	@ViewInject(R.id.head_download_nun_iv)
	private ImageView 	 headDownloadIcon;
	/**
	 * Opened in onCreate on the "ignoredapp" database at version 1; onPackageEvent deletes ignored
	 * records through it.
	 */
	private DbManager 		  dbManager;
	private List<AppModel> 		    updatableApps;
	/**
	 * Non-null only between a refresh and the next onPause. Each refresh replaces it with a new
	 * adapter that is registered as a listener.
	 */
	public  UpdateAppAdapter updateAdapter;
	private List<IgnoredInfoModel>  ignoredInfos;

	@Event(R.id.module_update_back_btn)
	private void backIv(View view) {
		finish();
	}

	private void refreshDownloadIcon(){
		if (AppDatabase.hasCachedApps()) {
			headDownloadIcon.setVisibility(View.VISIBLE);
		} else {
			headDownloadIcon.setVisibility(View.INVISIBLE);
		}
	}

	private void initDbManager() {
		dbManager = AppDatabase.getDb("ignoredapp", 1);
	}

	/**
	 * 刷新更新列表
	 */
	private void refreshUpdateList() {
		// There are three outcomes. With no module package names, the full empty hint is shown. If
		// visible apps or ignored apps exist, the list is shown, with the updatable header only
		// when visible apps exist. If both lists are null or empty, it falls back to the empty
		// hint. Example: zero updatable and two ignored shows the list under the no-updates
		// header.
		if(!AppDatabase.hasModulePackageNames()){
			showNoUpdates();
		}else {
			updatableApps = AppDatabase.getVisibleApps();
			ignoredInfos = AppDatabase.getIgnoredApps();
			if((updatableApps != null && updatableApps.size() != 0) || (ignoredInfos != null && ignoredInfos.size() != 0)){
				showUpdateList();
				if(updatableApps != null && updatableApps.size() != 0){
					showUpdatableView();
				}else{
					showNoUpdatableView();
				}
			}else{
				showNoUpdates();
			}
		}
	}

	@Event(R.id.mg_download_rl)
	private void headDlMg(View view) {
		DownloadMgActivity.start(this);
	}

	@Event(R.id.onekey_toupdate_rl)
	private void oneKeyToUpdate(View view) {
		// Does nothing before the first refresh or after onPause has cleared the adapter.
		if (updateAdapter != null) {     // 一键更新
			updateAdapter.updateAll();
		}
	}

	public void showNoUpdates() {
		updateLayout.setVisibility(View.GONE);
		emptyLoadingView.setVisibility(View.VISIBLE);
		emptyLoadingView.setFailImageResource(R.drawable.no_data_common);
		emptyLoadingView.showHint(R.string.not_can_update_modules);
	}

	public void showUpdateList() {
		emptyLoadingView.setVisibility(View.GONE);
		updateLayout.setVisibility(View.VISIBLE);
		updateListView.setVisibility(View.VISIBLE);
		// A new adapter is built and registered as a listener on every refresh, replacing the last.
		removeListener(updateAdapter);
		updateAdapter = new UpdateAppAdapter(
				this, updatableApps);
		addListener(updateAdapter);
		updateListView.setAdapter(updateAdapter);
		updateAdapter.setItems(updatableApps);
		updateAdapter.notifyDataSetChanged();
	}

	/** 显示 可更新的漏出头部信息 **/
	public void showUpdatableView() {
		// The list is stretched between the header and the one-key button. setMargins takes raw
		// pixels, not dp.
		LayoutParams updatableParm = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		noUpdatableLoadingView.setVisibility(View.GONE);
		oneKeyUpdateLayout.setVisibility(View.VISIBLE);
		updatableView.setVisibility(View.VISIBLE);
		// The header count falls back to 0 when the list is null.
		int size = (updatableApps != null) ? updatableApps.size() : 0;
		String updatableNumText = "可更新（" + size + "）";
		updatableNumTv.setText(updatableNumText);
		updatableParm.setMargins(18, 3, 18, 3);
		updatableParm.addRule(RelativeLayout.BELOW, R.id.rl_updatable_view);
		updatableParm.addRule(RelativeLayout.ABOVE, R.id.onekey_toupdate_rl);
		updateListView.setLayoutParams(updatableParm);
	}

	/** 显示 不可更新的漏出头部信息 **/
	public void showNoUpdatableView() {
		// No ABOVE rule is added because the one-key button is hidden here; the list fills the
		// space below the hint.
		LayoutParams noUpdatableParm = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		noUpdatableLoadingView.setVisibility(View.VISIBLE);
		updatableView.setVisibility(View.GONE);
		oneKeyUpdateLayout.setVisibility(View.GONE);
		noUpdatableParm.setMargins(18, 0, 18, 0);
		noUpdatableParm.addRule(RelativeLayout.BELOW, R.id.no_updatable_loading_view);
		updateListView.setLayoutParams(noUpdatableParm);
		noUpdatableLoadingView.setFailImageResource(R.drawable.no_data_common);
		noUpdatableLoadingView.showHint(R.string.not_can_update_modules);
	}

	@Override
	public void onPackageEvent(String action, String pkgName) {
		// Reloads the stored list instead of using the displayed one. Only the first entry with a
		// matching package is removed, and the loop breaks right after remove, which avoids
		// iterating further over the modified list.
		updatableApps = ListStorage.loadModels();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			if (updatableApps != null) {
				for (AppModel m : updatableApps) {
					if (pkgName.equals(m.getPkgName())) {
						updatableApps.remove(m);
						break;
					}
				}
			}
			// Saved back even when the loaded list was null.
			ListStorage.saveModels(updatableApps);
			refreshUpdateList();
		}
		if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			try {
				if (updatableApps != null) {
					for (AppModel m : updatableApps) {
						if (pkgName.equals(m.getPkgName())) {
							updatableApps.remove(m);
							break;
						}
					}
				}
				ListStorage.saveModels(updatableApps);
				// The ignored-app record is deleted only on removal, not on install. A DbException
				// is printed and the list is still refreshed below.
				dbManager.delete(IgnoredInfoModel.class,
						WhereBuilder.b("pkgName", "=", pkgName));
			} catch (DbException e) {
				e.printStackTrace();
			}
			refreshUpdateList();
		}
	}

	@Override
	public void onDownloadChanged(String pkgName, String action) {
		if(AppDatabase.hasCachedApps()){
			headDownloadIcon.setVisibility(View.VISIBLE);
		}else{
			headDownloadIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
	}

	@Override
	protected void onDestroy() {
        // onPause normally has already unregistered and cleared the adapter; this handles the case
        // where it is still set.
        if(updateAdapter != null){
			removeListener(updateAdapter);
        }
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Unregistering here and rebuilding in onResume means the adapter receives events only
		// while the screen is in the foreground.
		if (updateAdapter != null) {
			removeListener(updateAdapter);
			updateAdapter = null;
		}
		super.onPause();
		MobclickAgent.onPageEnd(getString(R.string.management_app_update));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		refreshUpdateList();
		refreshDownloadIcon();
		// When AppChangeReceiver has flagged a change, the adapter just rebuilt by
		// refreshUpdateList is given its own items again. The flag is then cleared so this happens
		// once per change.
		if (AppChangeReceiver.appChanged) {
			if (updateAdapter != null) {
				updateAdapter.setItems(updateAdapter.getItems());
				updateAdapter.notifyDataSetChanged();
			}
			AppChangeReceiver.appChanged = false;
		}
		super.onResume();
		MobclickAgent.onPageStart(getString(R.string.management_app_update));
		MobclickAgent.onResume(this);
	}
}
