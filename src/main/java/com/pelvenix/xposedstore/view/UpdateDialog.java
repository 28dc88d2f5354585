/*
 * Offers an update of this app itself. The dialog shows the new version's name, description and
 * size and ties them to a DownloadTask through ProgressHolder. While the host is a BaseActivity,
 * the dialog is registered for download events, which feed updateTask and refreshProgress. Confirm
 * starts or resumes the download, or installs once it is FINISHED. Cancel stops the download,
 * unregisters, and ends the activity for a forced update. onClick greys out the confirm button and
 * refreshProgress restores it, so the two share its state.
 */
package com.pelvenix.xposedstore.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.xposedstore.BaseActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.download.DownloadButtonBase;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.DownloadState;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.model.AppNewVersion;
import com.pelvenix.xposedstore.util.DisplayUtil;
import com.pelvenix.xposedstore.util.DownloadHelper;
import com.pelvenix.xposedstore.util.NetworkUtils;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;

/**
 * 自定义更新对话框
 */
public class UpdateDialog extends Dialog implements View.OnClickListener,BaseActivity.PackageEventListener{

    /**
     * Package-visible so RetryCallback can reach it through ProgressHolder.dialog.
     */
    Activity activity;
    private View dialogLayout;
    private TextView titleText;
    private Button cancelButton,confirmButton;
    private View divider;
    private ProgressHolder progressHolder;
    /**
     * Package-visible for the same reason: RetryCallback starts the download through it.
     */
    DownloadManager downloadManager;

    private LinearLayout percentLayout;

    private AppNewVersion newVersion;

    /**
     * 构造方法
     * @param activity
     * @param newVersion
     */
    public UpdateDialog(Activity activity, AppNewVersion newVersion) {
        super(activity, R.style.custom_dialog_theme);
        this.activity = activity;
        this.newVersion=newVersion;

        //获取下载管理器并注册监听
        downloadManager = DownloadManager.getInstance();
        // Only a BaseActivity host gets registered; with any other host onDownloadChanged is never
        // called, so progress stays at its initial value.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addListener(this);
        }


        // Called last because it reads newVersion and downloadManager.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.app_update_dialog);

        dialogLayout = findViewById(R.id.app_update_dialog_lay);
        titleText = (TextView) findViewById(R.id.app_update_dialog_title_tv);
        cancelButton = (Button) findViewById(R.id.app_update_dialog_cancel_btn);
        confirmButton = (Button) findViewById(R.id.app_update_dialog_confirm_btn);
        divider = findViewById(R.id.app_update_dialog_driver);
        percentLayout=(LinearLayout) findViewById(R.id.app_update_dialog_precent_lay);

        ScrollView sv=(ScrollView)findViewById(R.id.app_update_dialog_sv);
        TextView version=(TextView) findViewById(R.id.app_update_dialog_version);
        version.setText(String.format(activity.getResources().getString(R.string.update_dialog_version) ,newVersion.getNewVersionName()));

        TextView content=(TextView) findViewById(R.id.app_update_dialog_content_tv);
        String contentstr=newVersion.getDesc();
        content.setText(contentstr);
        //如果文字过长，固定scrollview的高度
        if(contentstr.length()>90){
            // Example: a 120-character description caps the ScrollView at 160dp and scrolls; one
            // of 90 characters or fewer keeps the layout's own height.
            ViewGroup.LayoutParams layoutParams = sv.getLayoutParams();
            layoutParams.height = DisplayUtil.dpToPx(activity, 160.0F);
            sv.setLayoutParams(layoutParams);
        }

        TextView size=(TextView) findViewById(R.id.app_update_dialog_size);
        // A size of 0 fills the size placeholder with an empty string instead of a formatted size.
        size.setText(String.format(activity.getResources().getString(R.string.update_dialog_size),newVersion.getSize()==0?"":DisplayUtil.formatSize(newVersion.getSize())));

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Must come after the views are found: ProgressHolder's constructor calls refreshProgress,
        // which styles confirmButton.
        bindDownloadInfo();

    }

    /**
     * 初始化下载任务信息
     */
    private void bindDownloadInfo() {
        String packageName=activity.getPackageName();
        int newCode=newVersion.getNewVersionCode();
        // The task is keyed by this app's own package name and the new version code, and its
        // fields are overwritten each time a dialog is built.
        DownloadTask task = downloadManager.getTask(packageName,newCode);
        task.setPackageName(packageName);
        task.setAppName(activity.getString(R.string.app_name));
        task.setDownloadUrl(newVersion.getDlUrl());
        task.setAutoResume(true);
        task.setAutoRename(true);
        task.setSelfUpdate(true);
        task.setVersionName(newVersion.getNewVersionName());
        task.setSavePath(downloadManager.getSavePath(packageName,newCode));

        // WAITING and STARTED fall through to default in onActionClick and are not re-enabled by
        // refreshProgress. Forcing STOPPED makes the first confirm click start the download.
        if (task.getState() == DownloadState.WAITING || task.getState() == DownloadState.STARTED) {
            task.setState(DownloadState.STOPPED);//强制下载状态为停止
        }

        // Shown only if some bytes arrived or the file is complete; otherwise the percent row
        // appears on the first confirm click.
        if(task.getProgress()>0||task.getState() == DownloadState.FINISHED){
            percentLayout.setVisibility(View.VISIBLE);
        }

        progressHolder=new ProgressHolder(dialogLayout,task);
    }

    /**
     * Like CustomDialog.setTitle, an overload that takes only String arguments.
     */
    public UpdateDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public UpdateDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    @Override
    public void onPackageEvent(String action, String packageName) {

    }

    @Override
    public void onDownloadChanged(String packageName, String action) {
        // Handles only change events for this app's own package. The task is fetched again from
        // the manager for the current version code and handed to the holder, which redraws the
        // progress.
        if (newVersion != null && activity.getPackageName().equals(packageName)
                && DownloadManager.ACTION_CHANGE.equals(action)) {
            int newCode=newVersion.getNewVersionCode();
            DownloadTask task = downloadManager.getTask(packageName,newCode);
            progressHolder.updateTask(task);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_update_dialog_cancel_btn: // 取消
                // Hosts that are not a BaseActivity only get the dialog closed: no unregistering,
                // no stopDownload and no finish.
                this.dismiss();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).removeListener(this);
                    downloadManager.stopDownload(progressHolder.getTask());
                    // For a forced update, declining closes the hosting activity.
                    if(newVersion.isForceUpdate()) {//强制升级
                        activity.finish();
                    }
                }
                break;
            case R.id.app_update_dialog_confirm_btn: // 下载或打开
                // Until the task is FINISHED, confirm stays disabled and greyed until
                // refreshProgress sees ERROR, STOPPED or FINISHED. Without a network nothing starts,
                // so it stays enabled for another try.
                if(progressHolder.getTask().getState()!= DownloadState.FINISHED
                        && NetworkUtils.isNetworkAvailable(activity)){
                    confirmButton.setClickable(false);
                    confirmButton.setTextColor(activity.getResources().getColor(R.color.text_color_9a9a9a));
                    confirmButton.setBackgroundResource(R.drawable.dialog_btn_unclickable_normal);
                }
                // Shown on every confirm click, even if the download cannot start.
                percentLayout.setVisibility(View.VISIBLE);
                progressHolder.onActionClick();
                break;
        }
    }

    /**
     * Connects the dialog's progress bar, percent text and confirm button to one DownloadTask. The
     * task comes from DownloadButtonBase and is swapped through updateTask.
     */
    class ProgressHolder extends DownloadButtonBase {

        //外部对话框引用，供下载确认回调使用
        final UpdateDialog dialog = UpdateDialog.this;

        /**
         * refreshProgress runs from the constructor, so both views must be set by the time
         * super(layout, task) returns.
         */
        @ViewInject(R.id.app_update_dialog_pb)
        protected ProgressBar progressBar;

        @ViewInject(R.id.app_update_dialog_precent_tv)
        private TextView percentText;

        /**
         * 构造方法
         *
         * @param layout
         * @param task
         */
        public ProgressHolder(View layout, DownloadTask task) {
            super(layout, task);
            refreshProgress();
        }

        /**
         * Example: in STOPPED on Wi-Fi the download starts at once. On mobile data a confirmation
         * dialog appears, and RetryCallback starts it only after confirm. With no network a toast
         * is shown. FINISHED installs the file, and any other state does nothing.
         */
        public void onActionClick() {
            DownloadState state = task.getState();
            switch (state) {
                case BEGIN:
                case ERROR:
                case STOPPED:
                case UPDATE:
                    if (DownloadHelper.isUsingMobileData(activity)) {
                        DownloadHelper.showMobileDataDialog(activity,new RetryCallback(this));
                    } else {
                        try {
                            // A DbException from startDownload is dropped, so the button stays
                            // greyed until a later change event reports ERROR, STOPPED or
                            // FINISHED.
                            if (NetworkUtils.isNetworkAvailable(activity)) {
                                downloadManager.startDownload(task);
                            } else {
                                Toast.makeText(activity, R.string.download_error_not_network, Toast.LENGTH_SHORT).show();
                            }
                        } catch (DbException e) {
                        }
                    }
                    break;
                case FINISHED:
                    downloadManager.install(activity,task);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void updateTask(DownloadTask entry) {
            // The base class swaps in the new task first, so refreshProgress reads the fresh
            // state.
            super.updateTask(entry);
            refreshProgress();
        }

        public void refreshProgress() {
            DownloadState state = task.getState();
            int progress = task.getProgress();
            if (state == DownloadState.FINISHED) {
                // Example: a FINISHED task with stored progress 97 shows 100% on the bar and text.
                progress = 100;
            }
            progressBar.setProgress(progress);
            percentText.setText(progress + "%");

            // Only these three states re-enable confirm and give back its normal colors. Any other
            // state leaves the button as onClick set it.
            switch (state) {
                case ERROR:
                case STOPPED:
                case FINISHED:
                    confirmButton.setClickable(true);
                    confirmButton.setTextColor(activity.getResources().getColorStateList(R.color.dialog_btn_text_selector));
                    confirmButton.setBackgroundResource(R.drawable.dialog_btn_bg_left_selector);
                    break;
            }
        }
    }
}
