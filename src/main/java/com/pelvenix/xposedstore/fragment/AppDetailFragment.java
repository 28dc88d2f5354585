/*
 * Shows one app's details from a serialized model passed in the arguments: update notes,
 * description, a screenshot gallery and a download button that both shows and drives the app's
 * download task. onCreate reads the model and the no-picture setting, onAttach keeps the host
 * activity and the download manager, and onViewCreated sets the scroll listener and then calls
 * showDetail, which binds the task and fills the views. Package install and remove events and
 * download change notices from the host replace the model's task and redraw the button through
 * DownloadViewHolder. The host reads and sets the scroll offset through getScrollPosition and
 * scrollToPosition, which share AppDetailActivity's header height and last scroll offset.
 */
package com.pelvenix.xposedstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.xposedstore.AppDetailActivity;
import com.pelvenix.xposedstore.BaseActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.download.DownloadButtonBase;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.DownloadState;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.model.AppDetailModel;
import com.pelvenix.xposedstore.util.DisplayUtil;
import com.pelvenix.xposedstore.util.DownloadHelper;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.util.PackageUtils;
import com.pelvenix.xposedstore.util.AppPrefs;
import com.pelvenix.xposedstore.view.HorizontalListView;
import com.pelvenix.xposedstore.view.ListenerScrollView;
import com.pelvenix.xposedstore.view.ProgressButton;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;
import com.umeng.analytics.MobclickAgent;

/**
 * app详情页面
 *
 */
@ContentView(R.layout.app_detail_fragment)
public class AppDetailFragment extends BaseFragment implements View.OnClickListener,
        BaseActivity.PackageEventListener {

    // -- data models
    private AppDetailModel model;

    /**
     * Package of the shown app, copied from the model in onCreate; both event handlers ignore
     * every event until it is set and match incoming package names against it.
     */
    private String appPackage;
    @ViewInject(R.id.content_view)
    private View contentView;

    /**
     * True only when the preference to skip pictures off Wi-Fi is on and the current network is
     * not Wi-Fi; it is computed once in onCreate, so a later network change does not reach the
     * gallery adapter.
     */
    private boolean noPictures;

    // -- views and listeners
    @ViewInject(R.id.app_detail_pic_hori_listview)
    private HorizontalListView picGallery;
    // 处理下载状态和按钮
    private DownloadViewHolder downloadHolder;
    // 简介内容
    @ViewInject(R.id.app_detail_desc_txt)
    private TextView descText;
    // 更新内容
    @ViewInject(R.id.app_detail_update_txt)
    private TextView updateText;
    // 整体
    @ViewInject(R.id.app_detail_sv)
    private ListenerScrollView scrollView;
    // 更多按钮
    @ViewInject(R.id.app_detail_desc_more)
    private ImageView descMore;
    @ViewInject(R.id.app_detail_update_more)
    private ImageView updateMore;

    // check简介中有没有显示全
    boolean descCollapsed = true;
    // 检查更新中有没有显示全
    boolean updateCollapsed = true;
    // 回调，通知host滚动位置
    AppDetailActivity.OnPageSelectedListener scrollCallback;

    // 整体内容，用于撑满屏幕
    @ViewInject(R.id.app_detail_content_lay)
    private LinearLayout contentLayout;

    // 宿主activity
    BaseActivity activity;

    // 下载任务管理器
    private DownloadManager downloadManager;

    /**
     * Needs activity and downloadManager from onAttach and the injected views; it reads from both
     * the argument and the model field, and it ends by padding the content so it fills the screen.
     */
    private void showDetail(AppDetailModel detail) {
        // Creates the download task and the button holder before the text sections are filled.
        bindDownloadState();

        updateText.setText("*更新时间 : " + detail.getUpdateTime() + "\n*版本 : " + detail.getVersionName());
        String newVersionDesc = model.getNewVersionDesc();
        // A result above -1 is treated as the installed version; otherwise the model's own code is
        // used, which makes the test below false, so the new-version notes appear only when an
        // older copy is installed (installed 10, model 12: shown; not installed: 12 > 12 is
        // false).
        int pkgVersionCode = PackageUtils.getVersionCode(activity, appPackage);
        pkgVersionCode = pkgVersionCode > -1 ? pkgVersionCode : model.getVersionCode();
        if (!TextUtils.isEmpty(newVersionDesc)
                && model.getVersionCode() > pkgVersionCode) {
            // Concatenating the Html.fromHtml result into a String keeps only its plain text, so
            // the notes lose any HTML styling.
            updateText.setText(updateText.getText().toString() + "\n*新版特性 : " + Html.fromHtml(newVersionDesc));
        }

        // 简介配图gallery
        picGallery.setAdapter(new IntroImageAdapter(activity, detail));

        // 配图少于3张时，调整左侧padding
        if (detail.getPicUrls() != null && detail.getPicUrls().size() < 3) {
            // An empty list also passes the size check and takes the two-picture branch below.
            int cnt = detail.getPicUrls().size();
            int width = getResources().getDisplayMetrics().widthPixels;
            int padding = 0;
            // Example, assuming dpToPx(142) is 426 px on a 1080 px wide screen: padding is (1080 -
            // 426) / 2 = 327, which centres the single picture.
            if (cnt == 1) {
                // 计算中心padding
                padding = (width - DisplayUtil.dpToPx(activity, 142)) / 2;
            } else {
                // Example, assuming dpToPx(147) is 441 px on a 1080 px screen: padding is 540 -
                // 441 = 99.
                padding = (width / 2 - DisplayUtil.dpToPx(activity, 147));
            }
            picGallery.setPadding(padding, 0, 0, 0);
        }

        String descContent = detail.getDesc();
        descText.setText("*" + Html.fromHtml(descContent));
        // The length is taken from the raw HTML source, not the rendered text; 75 characters or
        // more clamps the text to 3 lines and lets both the text and the arrow toggle it in
        // onClick.
        if (descContent.length() < 75) {
            // 显示全
            descMore.setVisibility(View.GONE);
            descText.setSingleLine(false);
        } else {
            descText.setLines(3);
            descMore.setVisibility(View.VISIBLE);
            descText.setOnClickListener(this);
            descMore.setOnClickListener(this);
        }

        // 更新内容中“更多”按钮
        String updateContent = updateText.getText().toString();
        // The length here is of the whole built update text, prefixes and any appended notes
        // included, so the notes alone can push it past 60 and make it collapsible.
        if (updateContent.length() < 60) {
            // 显示全
            updateMore.setVisibility(View.GONE);
            updateText.setSingleLine(false);
        } else {
            updateText.setLines(4);
            updateMore.setVisibility(View.VISIBLE);
            updateText.setOnClickListener(this);
            updateMore.setOnClickListener(this);
        }

        // 简介配图点击
        picGallery.setOnItemClickListener(new IntroImageClickListener(this, detail));

        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the content's natural
        // height, not one bounded by the screen.
        contentLayout.measure(0, 0);
        addBottomPadding(contentLayout.getMeasuredHeight());
    }

    /**
     * Fetches the manager's task for this package and version and overwrites its metadata and save
     * path from the model on every call, then stores it in the model and builds the button holder
     * around it.
     */
    private void bindDownloadState() {
        String pkgName = model.getPkgName();
        int versionCode = model.getVersionCode();
        DownloadTask task = downloadManager.getTask(pkgName, versionCode);
        task.setAppName(model.getAppName());
        task.setPackageName(pkgName);
        task.setDownloadUrl(model.getDlUrl());
        task.setAutoResume(true);
        task.setAutoRename(false);
        task.setVersionName(model.getVersionName());
        task.setIconUrl(model.getIconUrl());
        task.setSavePath(downloadManager.getSavePath(pkgName, versionCode));
        // A task in WAITING or STARTED is shown as STOPPED here, so the button offers to continue
        // instead of showing a running state.
        if (task.getState() == DownloadState.WAITING
                || task.getState() == DownloadState.STARTED) {
            // 下载中的任务先置为暂停状态
            task.setState(DownloadState.STOPPED);
        }
        task.setSourceTag("8");
        model.setTask(task);
        // The holder's constructor draws the button at once, so the task must be fully set up
        // before this line.
        downloadHolder = new DownloadViewHolder(contentView, task);
    }

    // 当列表长度少于一屏时，补充底部空格
    private void addBottomPadding(int measuredHeight) {
        // Available height is the screen height minus 47 dp and the status bar, plus headerHeight;
        // for example 1920 - (141 + 72) + 500 = 2207 px, and content measured at 1500 px gets a
        // 707 px empty view appended.
        int[] size = DisplayUtil.getScreenSize(activity);
        int width = size[0];
        int screenHeight = size[1]
                - (DisplayUtil.dpToPx(activity, 47) + DisplayUtil.getStatusBarHeight(activity)) + AppDetailActivity.headerHeight;
        if (screenHeight <= measuredHeight) {
            return;
        }
        View padding = new View(activity);
        contentLayout.addView(padding, width, screenHeight - measuredHeight);
    }

    // 获取当前fragment的scroll位置
    public int getScrollPosition() {
        // 尚未加载
        if (scrollView == null) {
            // lastScrollY holds the last offset written by ScrollListener.
            return AppDetailActivity.lastScrollY;
        }
        // The offset is capped at headerHeight; before the views exist the method above falls back
        // to AppDetailActivity.lastScrollY.
        final int scrollY = scrollView.getScrollY();
        // 最多到头部
        return scrollY > AppDetailActivity.headerHeight ? AppDetailActivity.headerHeight : scrollY;
    }

    // 根据给定的条件，滚动到指定位置
    public void scrollToPosition(int to) {
        // 尚未加载
        if (scrollView == null) {
            return;
        }
        // 位移变化不小于5才滚动
        if (Math.abs(to - getScrollPosition()) < 5) {
            return;
        }
        scrollView.scrollTo(0, to);
    }

    // 设置滚动回调，由host调用
    public void setScrollCallback(AppDetailActivity.OnPageSelectedListener listener) {
        this.scrollCallback = listener;
    }

    // 响应包安装事件
    @Override
    public void onPackageEvent(String action, String packageName) {
        // Events are ignored until onCreate has set both the model and the package; packageName
        // must not be null, since equals is called on it.
        if (model == null) {
            return;
        }
        if (appPackage == null) {
            return;
        }
        if (packageName.equals(appPackage)) {
            DownloadTask task = model.getTask();
            // ADDED marks the task INSTALLED so the button offers to open the app; REMOVED resets
            // it to BEGIN so it offers to download again.
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // 添加
                task.setState(DownloadState.INSTALLED);
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // 移除
                task.setState(DownloadState.BEGIN);
            }
            // If the action is neither of these, the task is pushed again unchanged and the button
            // is redrawn.
            model.setTask(task);
            downloadHolder.updateTask(task);
        }
    }

    // 监听下载状态变化通知
    @Override
    public void onDownloadChanged(String packageName, String action) {
        if (model == null) {
            return;
        }
        if (appPackage == null) {
            return;
        }
        if (appPackage.equals(packageName)
                && DownloadManager.ACTION_CHANGE.equals(action)) {
            // The task is fetched again from the manager for the model's version code and replaces
            // the model's task, so the manager's latest state and progress reach the button.
            DownloadTask task = downloadManager.getTask(packageName, model.getVersionCode());
            model.setTask(task);
            downloadHolder.updateTask(task);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
        // 下载任务管理器
        downloadManager = DownloadManager.getInstance();
    }

    @Override
    public void onClick(View view) {
        // The text and its arrow share one toggle per section; expanding removes the ellipsis and
        // allows many lines, and collapsing restores the END ellipsis with the same limits
        // showDetail set, 3 lines for the description and 4 for the update text.
        switch (view.getId()) {
            case R.id.app_detail_desc_txt:
            case R.id.app_detail_desc_more:
                if (descCollapsed) {
                    descCollapsed = false;
                    descText.setEllipsize(null);
                    descText.setSingleLine(false);
                    descMore.setImageResource(R.drawable.btn_more_up_selector);
                } else {
                    descCollapsed = true;
                    descText.setEllipsize(TextUtils.TruncateAt.END);
                    descText.setLines(3);
                    descMore.setImageResource(R.drawable.btn_more_down_selector);
                }
                break;
            case R.id.app_detail_update_txt:
            case R.id.app_detail_update_more:
                if (updateCollapsed) {
                    updateCollapsed = false;
                    updateText.setEllipsize(null);
                    updateText.setSingleLine(false);
                    updateMore.setImageResource(R.drawable.btn_more_up_selector);
                } else {
                    updateCollapsed = true;
                    updateText.setEllipsize(TextUtils.TruncateAt.END);
                    updateText.setLines(4);
                    updateMore.setImageResource(R.drawable.btn_more_down_selector);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The model is read under "app_detail_key"; without arguments, model and appPackage
            // stay null and both event handlers return early.
            model = (AppDetailModel) bundle.getSerializable("app_detail_key");
            appPackage = model.getPkgName();
        }
        FragmentActivity activity = getActivity();
        noPictures = AppPrefs.isNoPicIn234g(activity) && NetworkUtils.getNetworkType(activity) != NetworkUtils.NetworkType.TYPE_WIFI;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page opened in onResume, matched by the same string resource.
        MobclickAgent.onPageEnd(getString(R.string.details));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.details));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 设置监听器
        scrollView.setOnScrollListener(new ScrollListener(this));
        // 显示detail
        showDetail(model);
    }

    /**
     * app详情页面的app下载状态和按钮绘制
     *
     */
    class DownloadViewHolder extends DownloadButtonBase {

        /**
         * 下载按钮
         */
        @ViewInject(value = R.id.item_app_state_pb)
        protected ProgressButton progressButton;

        /**
         * After the base constructor, draws the button for the task's current state and sends its
         * clicks to handleButtonClick through DownloadButtonListener.
         */
        public DownloadViewHolder(View view, DownloadTask task) {
            super(view, task);
            refreshButton();
            progressButton.setOnProgressButtonListener(new DownloadButtonListener(this, AppDetailFragment.this));
        }

        /**
         * Acts on the task's current state without redrawing; the button changes only when
         * updateTask is called, from onDownloadChanged or onPackageEvent. States not listed do
         * nothing.
         */
        final void handleButtonClick() {
            DownloadState state = task.getState();
            switch (state) {
                case BEGIN:
                case UPDATE:
                case STOPPED:
                case ERROR:
                    // 首先判断网络链接是否正常
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, R.string.download_error_not_network, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    DownloadHelper.startDownload(downloadManager, activity, task);
                    break;
                case WAITING:
                case STARTED:
                    // 暂停
                    downloadManager.stopDownload(task);
                    break;
                case FINISHED:
                    // 安装
                    downloadManager.install(activity,
                            task);
                    break;
                case INSTALLED:
                    PackageUtils.launchApp(activity, task.getPackageName());
                    break;
                default:
                    break;
            }
        }

        public void refreshButton() {
            DownloadState state = task.getState();
            int progress = task.getProgress();
            // Text states show a label on a coloured background; progress states also show the
            // task's current progress, blue while waiting or running and orange for retry or
            // continue. A state not listed leaves the button as it was.
            switch (state) {
                case BEGIN:
                    progressButton.showTextState(R.string.download,
                            R.drawable.app_detail_pb_bg_blue_selector);
                    break;
                case UPDATE:
                    progressButton.showTextState(R.string.update,
                            R.drawable.app_detail_pb_bg_blue_selector);
                    break;
                case WAITING:
                    progressButton.showProgressState(R.string.waiting, R.color.white, progress, R.color.pb_text_color_blue_selector);
                    break;
                case STARTED:
                    progressButton.showProgressState(R.string.pause, R.color.white, progress, R.color.pb_text_color_blue_selector);
                    break;
                case ERROR:
                    progressButton.showProgressState(R.string.retry, R.color.white, progress, R.color.pb_text_color_orange_selector);
                    break;
                case STOPPED:
                    progressButton.showProgressState(R.string.go_on, R.color.white, progress, R.color.pb_text_color_orange_selector);
                    break;
                case FINISHED:
                    progressButton.showTextState(R.string.install,
                            R.drawable.app_detail_pb_bg_orange_selector);
                    break;
                case INSTALLED:
                    progressButton.showTextState(R.string.open,
                            R.drawable.app_detail_pb_bg_open_selector);
                    break;
            }
        }

        @Override
        public void updateTask(DownloadTask task) {
            // The base class takes the new task first, so refreshButton reads the new state and
            // progress.
            super.updateTask(task);
            refreshButton();
        }
    }

    /**
     * 详情简介图adapter
     */
    class IntroImageAdapter extends BaseAdapter {
        /**
         * May be null; getCount then reports 0, so the gallery shows no items.
         */
        private ArrayList<String> imageUrls = null;
        private Context context = null;
        // 图片加载参数
        private ImageOptions imageOptions;

        public IntroImageAdapter(Context context, AppDetailModel detailModel) {
            this.imageUrls = detailModel.getPicUrls();
            this.context = context;
            // 设置缩略图加载参数
            imageOptions = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.detail_gallery_default)
                    .setFailureDrawableId(R.drawable.detail_gallery_default)
                    .build();
        }

        /**
         * Rounds to the nearest pixel: at density 1.5, 137 dp gives 205.5 + 0.5 = 206 px.
         */
        private int dpToPx(Context context, float dipValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (scale * dipValue + 0.5f);
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View oldView, ViewGroup parent) {
            ImageView imageView = null;
            View view = oldView;

            // New rows inflate the item layout, whose root must be a RelativeLayout for the casts
            // below, then add a 137 x 208 dp image and a same-size mask view on top of it;
            // recycled rows find the image again by the id set here.
            if (null == view) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.app_detail_intro_image_item, null);

                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        dpToPx(context, 137), dpToPx(context, 208)));
                imageView.setId(R.id.game_image_intro_view);

                ((RelativeLayout) view).addView(imageView);

                View maskView = new View(context);
                maskView.setLayoutParams(new RelativeLayout.LayoutParams(dpToPx(
                        context, 137), dpToPx(context, 208)));
                maskView.setBackgroundResource(R.drawable.sliding_grid_image_selector);
                ((RelativeLayout) view).addView(maskView);
            } else {
                imageView = (ImageView) view.findViewById(R.id.game_image_intro_view);
            }
            // When pictures are off, no URL is loaded and only the default drawable is set.
            if (noPictures) {
                // 加载默认图片
                imageView.setBackgroundResource(R.drawable.detail_gallery_default);
            } else {
                x.image().bind(imageView, imageUrls.get(position),
                        imageOptions);
            }
            return view;
        }
    }
}
