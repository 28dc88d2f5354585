/*
 * List adapter for apps whose updates the user chose to ignore. Each row shows the installed
 * version taken from PackageManager next to the new version, the size and a description. A long
 * description gets an expand toggle whose state lives in expandedPkgs, and a cancel button removes
 * the app through the adapter's database and apps list. Both listeners reach back into this
 * adapter's fields, so those fields are shared state.
 */
package com.pelvenix.xposedstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.util.AppDatabase;
import com.pelvenix.xposedstore.util.DisplayUtil;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.view.annotation.ViewInject;

public class IgnoredUpdateAdapter extends BaseAppAdapter {

	private PackageManager packageManager;
	/**
	 * Opened at construction and used by IgnoredCancelListener to delete rows.
	 */
	DbManager db = AppDatabase.getDb("ignoredapp", 1);

	/**
	 * It is null until the first toggle.
	 */
	List<String> expandedPkgs;

	/**
	 * The same list object given to the constructor. IgnoredCancelListener removes from it by
	 * position.
	 */
	List<AppModel> apps;

	public IgnoredUpdateAdapter(Context context, List<AppModel> applist) {
		super(context, applist, "11");
		packageManager = context.getPackageManager();
		apps = applist;
	}

	@Override
	public int getCount() {
		// apps must not be null here.
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps != null ? apps.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 描述文字能否在一行内显示完整
	private boolean isDescShort(TextView view) {
		String text = view.getText().toString();
		int textWidth = (int) view.getPaint().measureText(text);
		return textWidth < DisplayUtil.getScreenSize(context)[0]
				- DisplayUtil.dpToPx(context, 22)
				- context.getResources()
						.getDrawable(R.drawable.btn_more_selector)
						.getIntrinsicWidth()
				&& !text.contains("\n");
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AppModel model = apps.get(position);
		final DownloadTask task = model.getTask();
		IgnoredAppHolder ih;
		if (convertView == null) {

			convertView = getInflater().inflate(
					R.layout.ignored_update_app_item, null);
			// A new holder refreshes its download state at once, and a recycled holder is switched
			// to this row's task instead.
			ih = new IgnoredAppHolder(convertView, task);
			convertView.setTag(ih);
			ih.refreshState();
		} else {
			ih = (IgnoredAppHolder) convertView.getTag();
			ih.updateTask(task);
		}

		final String pkg = model.getPkgName();
		String desc = model.getNewVersionDesc();

		ih.nameView.setText(model.getAppName());

		// Kept when the package lookup fails, for example if the app is no longer installed.
		String oldVersion = "1.0.0";
		try {
			oldVersion = packageManager.getPackageInfo(pkg, 0).versionName;
			Drawable icon = packageManager.getApplicationIcon(pkg);
			ih.iconView.setImageDrawable(icon);
		} catch (Exception e) {
		}
		ih.oldVersionView.setText(oldVersion);

		ih.newVersionView.setText(model.getVersionName());

		// A size of 0 shows an empty label rather than a formatted 0.
		String size = model.getSize() == 0 ? "" : DisplayUtil
				.formatSize(model.getSize());
		ih.sizeView.setText(size);

		ih.cancelView.setTag(pkg);

		if (!TextUtils.isEmpty(desc)) {
			// The description is parsed as HTML and then joined to the prefix as plain text.
			ih.descView.setText("新版特征："
					+ Html.fromHtml(desc));
		} else {
			ih.descView.setText("新版特征："
					+ context.getString(R.string.default_desc_string));
		}

		// Measured after the text is set, since isDescShort reads the view's current text.
		boolean isShort = isDescShort(ih.descView);
		if (isShort) {
			ih.moreIcon.setVisibility(View.GONE);
			// The click listener is cleared so a recycled row does not keep the toggle from a long
			// description.
			ih.descLayout.setOnClickListener(null);
		} else {
			ih.moreIcon.setVisibility(View.VISIBLE);
			ih.descLayout.setOnClickListener(new IgnoredDescToggleListener(this,
					pkg, ih));
		}

		// Binds the current position, which the cancel listener later uses as the removal index.
		ih.cancelView.setOnClickListener(new IgnoredCancelListener(this, pkg,
				position));

		// Expanded state is read from expandedPkgs, so it survives view recycling.
		if (expandedPkgs == null || expandedPkgs.size() == 0) {
			ih.collapse();
		} else {
			if (expandedPkgs.contains(pkg)) {
				ih.expand();
			} else {
				ih.collapse();
			}
		}

		return convertView;
	}

	/**
	 * Row holder that adds the ignored-app views to DownloadViewHolder and switches the
	 * description between one ellipsized line and the full text.
	 */
	class IgnoredAppHolder extends DownloadViewHolder {
		@ViewInject(R.id.ignored_update_app_icon_iv)
		private ImageView iconView;

		@ViewInject(R.id.ignored_update_app_name_txt)
		private TextView nameView;

		@ViewInject(R.id.ignored_update_app_old_version)
		private TextView oldVersionView;

		@ViewInject(R.id.ignored_update_app_new_version)
		private TextView newVersionView;

		@ViewInject(R.id.ignored_update_app_size)
		private TextView sizeView;

		@ViewInject(R.id.cancel_ignored_app_iv)
		private ImageView cancelView;

		@ViewInject(R.id.ignored_update_app_desc)
		private TextView descView;

		@ViewInject(R.id.ignored_desc_more_iv)
		private ImageView moreIcon;

		@ViewInject(R.id.ignored_desc_ll_lay)
		private LinearLayout descLayout;

		public IgnoredAppHolder(View itemView, DownloadTask task) {
			super(itemView, task);
		}

		public void expand() {
			descView.setEllipsize(null);
			descView.setSingleLine(false);
			// Switches to the up icon and pins it to the bottom of the description layout so it
			// sits under the last line.
			moreIcon.setImageResource(R.drawable.btn_more_up_selector);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.BOTTOM;
			moreIcon.setLayoutParams(lp);
		}

		public void collapse() {
			descView.setEllipsize(TextUtils.TruncateAt.END);
			// Switches to the down icon. The layout params set in expand are not reset here.
			descView.setLines(1);
			moreIcon.setImageResource(R.drawable.btn_more_down_selector);
		}
	}
}
