/*
 * Lists installed modules in a pinned-header list of up to two sections: installedList under a "no
 * reboot" header and otherList under "other". When installedList is empty, otherList moves to
 * section 0, so each method repeats the test section == 0 && installedList non-empty to choose a
 * list. Row checkboxes toggle a module's active flag in PackageStore through
 * ReloadCheckedListener, and the uninstall button goes through UninstallClickListener. For the
 * other section, showRebootDialog offers a root reboot that runs through ReloadConfirmListener,
 * ReloadTask and ReloadResultRunnable.
 */
package com.pelvenix.xposedstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.util.DisplayUtil;
import com.pelvenix.xposedstore.util.PackageSizeUtil;
import com.pelvenix.xposedstore.util.PackageStore;
import com.pelvenix.xposedstore.util.PackageStore.PackageInfo2;
import com.pelvenix.xposedstore.util.ShellManager;
import com.pelvenix.xposedstore.view.CheckBoxDialog;
import android.widget.Toast;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class InstalledAppAdapter extends SectionedBaseAdapter {
	/**
	 * Package-visible so that ReloadCheckedListener can repeat the section test.
	 */
	List<PackageInfo2> installedList;
	private List<PackageInfo2> otherList;
	private LayoutInflater inflater;
	/**
	 * Shared by the reboot path. ReloadTask checks root with it on a worker thread, and
	 * ReloadResultRunnable runs the reboot command with it on the main thread.
	 */
	ShellManager shell = new ShellManager();

	class HeaderViewHolder {
		@ViewInject(R.id.installed_head_desc_tv)
		private TextView descText;		
		@ViewInject(R.id.installed_head_categary_tv)
		private TextView categoryText;		
	}
	
	/**
	 * Read by the listener classes for toasts, preferences, analytics and starting activities.
	 */
	Context context;
	/**
	 * Neither list may be null, because getSectionCount calls size() on both.
	 */
	public InstalledAppAdapter(Context ctx, List<PackageInfo2> installedList,
			List<PackageInfo2> otherList) {
		this.context = ctx;
		this.inflater = LayoutInflater.from(context);
		this.installedList = installedList;
		this.otherList = otherList;
	}
	
	private void showPackageSize(String pkg, TextView sizeText, PackageInfo2 app) {
		PackageSizeUtil.queryPackageSize(sizeText, pkg, app);
	}

	public class InstalledAppViewHolder {
		@ViewInject(R.id.installed_app_icon_iv)
		private ImageView icon;
		@ViewInject(R.id.installed_app_name_txt)
		private TextView nameText;
		@ViewInject(R.id.installed_app_version_txt)
		private TextView versionText;
		@ViewInject(R.id.installed_app_size_txt)
		private TextView sizeText;
		@ViewInject(R.id.installed_uninstalled_btn)
		private Button uninstallButton;
		@ViewInject(R.id.installed_app_checkbox)
		public CheckBox checkBox;
	}

	@Override
	public int getSectionCount() {
		if (installedList.size() != 0 && otherList.size() != 0) {
			return 2;
		} else if (installedList.size() == 0 && otherList.size() != 0) { // 其他
			return 1;
		} else if (installedList.size() != 0 && otherList.size() == 0) { // 已安装
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getCountForSection(int section) {
		// For example, with installedList empty and 4 others, section 0 reports 4 rows taken from
		// otherList.
		if (section == 0 && installedList.size() != 0) {
			return installedList.size();
		} else if (section == 0 && installedList.size() == 0) {
			return otherList.size();
		} else { // section == 1
			return otherList.size();
		}
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.installed_pinned_header_item, null);
			holder = new HeaderViewHolder();
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		if (section == 0 && installedList.size() != 0) {	
			// The Chinese labels mean "no reboot needed" and "other", each followed by its row
			// count in full-width brackets.
			holder.categoryText.setText("免重启"+"（"+installedList.size()+"）");
			holder.descText.setText(R.string.management_effect_reload_modul);
		} else {
			holder.categoryText.setText("其它"+"（"+otherList.size()+"）");
			holder.descText.setText(R.string.management_effect_reload_mobel);
		}
		
		return convertView;
	}

	@Override
	public Object getItem(int section, int position) {
		Object item = null;
		if (section == 0 && installedList.size() != 0) {
			item = installedList.get(position);
		} else {
			item = otherList.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int section, int position) {
		// Ids are positions within a section, so the same id appears in both sections.
		return position;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
							ViewGroup parent) {
		PackageInfo2 info = null;
		if (section == 0 && installedList.size() != 0) {
			info = installedList.get(position);
		} else {
			info = otherList.get(position);
		}
		InstalledAppViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.management_installed_item, null);
			holder = new InstalledAppViewHolder();
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (InstalledAppViewHolder) convertView.getTag();
		}
		holder.nameText.setText(info.getAppName());
		holder.icon.setImageDrawable(info.getIcon());
		holder.versionText.setText(info.versionName);
		long size = info.size;
		// A size of 0 means not yet known, and the lookup is handed to PackageSizeUtil together
		// with the text view and the info.
		if (size == 0) {
			showPackageSize(info.pkgName, holder.sizeText, info);
		} else {
			holder.sizeText.setText(DisplayUtil.formatSize(size));
		}
		// New listeners are created on every bind because a recycled row may now show a different
		// package.
		holder.uninstallButton.setOnClickListener(new UninstallClickListener(this, info));
		holder.checkBox.setTag(info.pkgName);
		// The listener is attached before setChecked, so setChecked fires it.
		// ReloadCheckedListener then sees that the value matches PackageStore and does nothing.
		holder.checkBox.setOnCheckedChangeListener(new ReloadCheckedListener(this, info, section));
		boolean active = PackageStore.getInstance().isActive(
				info.pkgName);
		holder.checkBox.setChecked(active);
		return convertView;
	}

	/**
	 * The preference decides between a dialog and a plain toast. Both dialog buttons save the
	 * inverse of "don't remind again", and only confirm starts the reboot. The analytics page
	 * opened here is closed by DialogDismissListener.
	 */
	final void showRebootDialog() {
		if (AppPrefs.isHitActiveModule(context)) {
			MobclickAgent.onPageStart(context.getString(R.string.enable_disable_module));
			CheckBoxDialog dialog = new CheckBoxDialog(context);
			dialog.setChecked(false);
			// The Chinese text says that activating or disabling a plugin takes effect after the
			// phone reboots. The buttons mean "don't remind again", "reboot later" and "reboot
			// now".
			dialog.setTitle("提示").setContentText("激活或禁用插件重启手机后才能生效")
					.setCheckBoxText("不再提示").setCancelText("稍后重启")
					.setConfirmText("立即重启");
			dialog.setConfirmListener(new ReloadConfirmListener(this));
			dialog.setCancelListener(new ReloadCancelListener(this));
			dialog.setOnDismissListener(new DialogDismissListener(this));
			dialog.show();
		} else {
			Toast.makeText(context, "激活或禁用插件重启手机后才能生效", Toast.LENGTH_SHORT).show();
		}
	}//end showRebootDialog method
	
	final void reloadInBackground() {
		// ReloadTask posts its result back to the main thread itself.
		new Thread(new ReloadTask(this)).start();
	}
	

}// end InstalledAppAdapter class
