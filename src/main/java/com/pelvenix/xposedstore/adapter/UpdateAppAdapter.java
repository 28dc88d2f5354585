/*
 * Lists modules that have a newer version, each row showing installed and new versions, size, a
 * download control from BaseAppAdapter and a description that can be expanded. Whenever
 * AppDatabase reports ignored apps, it adds one trailing row that leads to the ignored updates.
 * getCount and getItemViewType ask AppDatabase at call time, so that row follows the stored ignore
 * records. Row listeners share the adapter's package-private state: ExpandToggleListener edits
 * expandedPackages, IgnoredAppClickListener removes from apps and saves through ignoredDb, and
 * OpenIgnoredListListener uses activityContext.
 */
package com.pelvenix.xposedstore.adapter;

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
import com.pelvenix.xposedstore.download.DownloadState;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.model.IgnoredInfoModel;
import com.pelvenix.xposedstore.util.AppDatabase;
import com.pelvenix.xposedstore.util.DisplayUtil;
import com.pelvenix.xposedstore.util.DownloadHelper;
import com.pelvenix.xposedstore.util.PackageUtils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UpdateAppAdapter extends BaseAppAdapter {

    /**
     * Package names whose description the user expanded; null until the first toggle, and read by
     * getView to restore the expanded look.
     */
    List<String> expandedPackages;
    private PackageManager packageManager;
    /**
     * The same list handed to the base class; IgnoredAppClickListener removes entries from it.
     */
    List<AppModel> apps;
    Context activityContext;
    DbManager ignoredDb;

    /**
     * The description fits when its measured width is below the screen width minus a 22dp margin
     * and the more-icon width, and it holds no line break. For example, a 1080px screen with a
     * 66px margin and a 48px icon leaves 966px, so text measuring 900px fits and 1000px does not.
     */
    private boolean fitsOneLine(TextView textView) {
        String text = textView.getText().toString();
        float textLength = textView.getPaint().measureText(text);
        int width = DisplayUtil.getScreenSize(context)[0] -
                DisplayUtil.dpToPx(context, 22.0f) -
                context.getResources().getDrawable(R.drawable.btn_more_selector).getIntrinsicWidth();
        return (int) textLength < width && !text.contains("\n");
    }

    public UpdateAppAdapter(Context context, List<AppModel> list) {
        super(context, list, "10");
        packageManager = context.getPackageManager();
        this.apps = list;
        this.activityContext = context;
        // Database of ignore records, opened by name "ignoredapp" with version 1.
        ignoredDb = AppDatabase.getDb("ignoredapp", 1);
    }

    /**
     * True only for a non-empty list in which every task is FINISHED; null or empty gives false.
     * Each app must carry a task.
     */
    private boolean allFinished(List<AppModel> apps) {
        if (apps != null && apps.size() != 0) {
            for (AppModel app : apps) {
                DownloadTask task = app.getTask();
                DownloadState state = task.getState();
                if (state != DownloadState.FINISHED) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public void updateAll() {
        if (apps != null) {
            // When every download is done, each one is installed; otherwise the whole list goes to
            // DownloadHelper to start downloads. A null list does nothing, and an empty list takes
            // the download branch.
            if (allFinished(apps)) {
                for (AppModel app : apps) {
                    DownloadTask task = app.getTask();
                    DownloadState state = task.getState();
                    switch (state) {
                        case FINISHED:
                            downloadManager.install(context, task);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                DownloadHelper.startDownload(downloadManager, context, apps);
            }
        }
    }

    @Override
    public int getCount() {
        // The extra row is counted whenever ignored apps exist, e.g. 3 updates plus ignore records
        // give 4 rows.
        boolean hasIgnoredApps = AppDatabase.hasIgnoredApps();
        if (hasIgnoredApps) {
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    // type 0 is the trailing row that opens the ignored updates, type 1 an update item
    @Override
    public int getItemViewType(int position) {
        // With ignored apps and 3 updates, positions 0 to 2 are type 1 and position 3 is type 0;
        // with no ignored apps every position is type 1.
        boolean hasIgnoredApps = AppDatabase.hasIgnoredApps();
        int size;
        if (hasIgnoredApps) {
            if (apps != null) {
                size = apps.size();
                if (position == size) {
                    return 0;
                } else {
                    if (position <= apps.size() - 1) {
                        return 1;
                    }
                }
            } else {
                // With ignored apps but no update list, position 0 is the ignored row.
                if (apps == null || apps.size() == 0) {
                    return 0;
                }
            }
        }
        return 1;
    }

    /**
     * Always both row kinds, update rows and the ignored row, whatever the data: a ListView takes
     * no adapter with 0 types, and with 1 type the untagged ignored row would be recycled as an
     * update row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UpdateAppViewHolder holder = null;
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                IgnoredAppHolder ignoredHolder = new IgnoredAppHolder();
                // Inflated anew on every call, whether or not convertView is given, so the count
                // below is always recomputed.
                convertView = getInflater().inflate(R.layout.see_ignored_apps, null);
                x.view().inject(ignoredHolder, convertView);
                List<IgnoredInfoModel> ignoredApps = AppDatabase.getIgnoredApps();
                // Counts only ignored packages that are still installed, e.g. 3 records of which 2
                // are installed give 2.
                int ignoredNum = 0;
                if (ignoredApps != null) {
                    for (IgnoredInfoModel app : ignoredApps) {
                        boolean installed = PackageUtils.isInstalled(context, app.getPkgName());
                        if (installed) {
                            ignoredNum++;
                        }
                    }
                }

                ignoredHolder.ignoredText.setText("查看已经忽略的更新（" + ignoredNum + "）");

                convertView.setOnClickListener(new OpenIgnoredListListener(this));
                break;

            case 1:
                // convertView here can only come from a type 1 row, because the list recycles
                // views per view type, so its tag is an UpdateAppViewHolder.
                AppModel app = apps.get(position);
                DownloadTask task = app.getTask();
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.management_update_item, null);
                    holder = new UpdateAppViewHolder(convertView, task);
                    convertView.setTag(holder);
                    holder.refreshState();
                } else {
                    holder = (UpdateAppViewHolder) convertView.getTag();
                    holder.updateTask(task);
                }

                String pkgName = app.getPkgName();
                String newVersionDesc = app.getNewVersionDesc();
                holder.name.setText(app.getAppName());
                // Kept when getPackageInfo throws, as it does for a package that is not installed;
                // the icon is then not set.
                String oldVersion = "1.0.0";

                try {
                    oldVersion = packageManager.getPackageInfo(pkgName, 0).versionName;
                    Drawable icon = packageManager.getApplicationIcon(pkgName);
                    holder.icon.setImageDrawable(icon);
                } catch (Exception e) {
                }

                holder.oldVersion.setText(oldVersion);
                holder.newVersion.setText(app.getVersionName());

                // A size of 0 shows an empty label rather than a formatted zero.
                String size = app.getSize() == 0 ? "" : DisplayUtil.formatSize(app.getSize());

                holder.size.setText(size);
                holder.ignoreButton.setTag(pkgName);
                // A new listener on every bind, so it holds the position this row has now.
                holder.ignoreButton.setOnClickListener(new IgnoredAppClickListener(this, pkgName, position));

                String descStr = "新版特征：";
                if (TextUtils.isEmpty(newVersionDesc)) {
                    descStr = descStr + context.getString(R.string.default_desc_string);
                } else
                    descStr = descStr + Html.fromHtml(newVersionDesc);
                holder.descText.setText(descStr);

                // Runs after setText so the width check sees the final text, including its prefix.
                if (fitsOneLine(holder.descText)) {
                    holder.moreIcon.setVisibility(View.GONE);
                    // Cleared so a recycled row does not keep the previous row's toggle.
                    holder.descLayout.setOnClickListener(null);
                } else {
                    holder.moreIcon.setVisibility(View.VISIBLE);
                    holder.descLayout.setOnClickListener(new ExpandToggleListener(this, pkgName, holder));
                }

                // Packages recorded in expandedPackages are redrawn expanded, so the expanded state
                // survives recycling. All other rows are collapsed.
                if (expandedPackages == null || expandedPackages.size() == 0) {
                    holder.showCollapsedDesc();
                } else {
                    boolean expanded = expandedPackages.contains(pkgName);
                    if (expanded) {
                        holder.showExpandedDesc();
                    } else {
                        holder.showCollapsedDesc();
                    }
                }
                break;
        }
        return convertView;
    }

    class UpdateAppViewHolder extends DownloadViewHolder {

        @ViewInject(R.id.update_app_icon_iv)
        private ImageView icon;
        @ViewInject(R.id.update_app_name_txt)
        private TextView name;
        @ViewInject(R.id.update_app_size)
        private TextView size;
        @ViewInject(R.id.update_app_old_version)
        private TextView oldVersion;
        @ViewInject(R.id.update_app_new_version)
        private TextView newVersion;
        @ViewInject(R.id.ignored_app_iv)
        private ImageView ignoreButton;
        @ViewInject(R.id.tv_new_version_desc)
        private TextView descText;
        @ViewInject(R.id.app_desc_more_iv)
        private ImageView moreIcon;
        @ViewInject(R.id.new_version_desc_ll_lay)
        private LinearLayout descLayout;


        public UpdateAppViewHolder(View view, DownloadTask task) {
            super(view, task);
        }

        // shows the whole description
        public void showExpandedDesc() {
            // Removes the single-line limit and the ellipsis, and pins the up arrow to the bottom
            // so it sits beside the last line.
            descText.setEllipsize(null);
            descText.setSingleLine(false);
            moreIcon.setImageResource(R.drawable.btn_more_up_selector);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.BOTTOM;
            moreIcon.setLayoutParams(param);
        }

        public void showCollapsedDesc() {
            // Cuts the text to one ellipsized line and shows the down arrow.
            descText.setEllipsize(TextUtils.TruncateAt.END);
            descText.setLines(1);
            moreIcon.setImageResource(R.drawable.btn_more_down_selector);
        }
    }


    class IgnoredAppHolder {
        @ViewInject(R.id.ignored_app_tv)
        private TextView ignoredText;
    }
}
