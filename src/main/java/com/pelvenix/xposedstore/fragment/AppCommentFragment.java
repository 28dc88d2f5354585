/*
 * Shows an app's comments together with a download or comment button. The app model arrives in the
 * fragment arguments. onViewCreated wires the list, scroll view and loading view, then starts the
 * first page request, whose answer CommentCallback handles. Later pages come through onLoadMore,
 * with page and loadingMore shared with that callback as the paging state. Scroll offsets reach
 * the host through scrollCallback and the static AppDetailActivity.lastScrollY, and
 * scrollToPosition applies an offset back. Package and download events update the shared
 * DownloadTask and the button, and postComment builds and sends a new comment.
 */
package com.pelvenix.xposedstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvenix.xposedstore.AppDetailActivity;
import com.pelvenix.xposedstore.BaseActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.adapter.CommentAdapter;
import com.pelvenix.xposedstore.download.DownloadButtonBase;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.DownloadState;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.http.AppCommentParams;
import com.pelvenix.xposedstore.http.AppCommentResponse;
import com.pelvenix.xposedstore.http.CommentAppParams;
import com.pelvenix.xposedstore.http.CommonResponse;
import com.pelvenix.xposedstore.model.AppCommentModel;
import com.pelvenix.xposedstore.model.AppDetailModel;
import com.pelvenix.xposedstore.util.DisplayUtil;
import com.pelvenix.xposedstore.util.DownloadHelper;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.util.PackageUtils;
import com.pelvenix.xposedstore.view.CommentDialog;
import com.pelvenix.xposedstore.view.ListenerScrollView;
import com.pelvenix.xposedstore.view.LoadingView;
import com.pelvenix.xposedstore.view.ProgressButton;
import com.pelvenix.xposedstore.view.PullToRefreshListView;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;
import com.umeng.analytics.MobclickAgent;

@ContentView(R.layout.fragment_app_comment)
public class AppCommentFragment extends BaseFragment implements BaseActivity.PackageEventListener, LoadingView.RetryListener, PullToRefreshListView.OnRefreshListener {

    /**
     * Set in onAttach and used as the Context for toasts, dialogs, screen metrics and package
     * lookups.
     */
    BaseActivity host;
    private DownloadManager downloadManager;
    /**
     * May be null; the scroll listeners report offsets only when it is set.
     */
    AppDetailActivity.OnPageSelectedListener scrollCallback;
    DownloadButton downloadButton;
    @ViewInject(R.id.app_comment_pull_refresh_lv)
    PullToRefreshListView commentList;
    @ViewInject(R.id.app_comment_loading_sv)
    ListenerScrollView scrollView;
    AppDetailModel appDetail;
    CommentAdapter commentAdapter;
    @ViewInject(R.id.loading_view)
    LoadingView loadingView;
    /**
     * Counts the comment pages received: 0 until the first success (CommentCallback sets it to 1),
     * then incremented for each appended page. It is also the page number loadComments sends, so
     * the first request asks for page 0 and the first load-more asks for page 1.
     */
    int page;
    @ViewInject(R.id.content_view)
    private View contentView;
    /**
     * True while a load-more request is pending; CommentCallback clears it on every load-more
     * outcome and uses it to tell an append apart from other responses.
     */
    boolean loadingMore = false;
    private String packageName;
    /**
     * The spacer that padFooter added last, kept so a later call can remove it before adding a new
     * one.
     */
    private View footerView;
    /**
     * The comment built by the most recent postComment call, kept beyond that call.
     */
    AppCommentModel newComment;

    /**
     * Built once per fragment and reused for every page request, so all responses reach the same
     * handler, which holds this fragment.
     */
    private Callback.CommonCallback<AppCommentResponse> commentCallback = new CommentCallback(this);

    private Callback.CommonCallback<CommonResponse> postCallback = new CommentCallback2(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a BaseActivity host; any other activity throws ClassCastException
        // here.
        host = (BaseActivity) activity;
        downloadManager = DownloadManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Reads the key written by newInstance; packageName is cached for request parameters
            // and to filter package events.
            appDetail = (AppDetailModel) args.getSerializable("app_detail_key");
            packageName = appDetail.getPkgName();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.comment));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.comment));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Pull-to-refresh is off and only the footer load-more is on, so onLoadMore is the only
        // paging trigger.
        commentList.setFooterEnabled(true);
        commentList.setPullEnabled(false);
        commentList.setRefreshListener(this);
        loadingView.setWaitViewListener(this);
        sizeLoadingView();
        commentList.setOnScrollListener(new ListViewScrollListener(this));
        scrollView.setOnScrollListener(new ScrollViewListener(this));
        // showLoading also starts the first page request, so the listeners above are wired before
        // any response can arrive.
        showLoading();
        setupDownloadButton();
    }

    @Override
    public void onClickForRetry(View v) {
        // With no connection the action opens the settings app instead of retrying; otherwise
        // showLoading hides the list and requests the current page again.
        if (NetworkUtils.NetworkType.TYPE_NONE == NetworkUtils.getNetworkType(host)) {
            PackageUtils.launchApp(host, "com.android.settings");
        } else {
            showLoading();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Set before the request so CommentCallback treats the answer as an append rather than as
        // the first page.
        loadingMore = true;
        loadComments();
    }

    // Adds an empty footer so the list can scroll the header fully out of view.
    final void padFooter(int contentHeight) {
        // Worked example with assumed pixel values: screen height 1920, 47 dp as 141, status bar
        // 72, 54 dp as 162 and headerHeight 600 give parentHeight 1920 - 213 - 162 + 600 = 2145,
        // so 900 px of comments gets a 1245 px spacer.
        int maxWidth = DisplayUtil.getScreenSize(host)[0];
        int parentHeight = DisplayUtil.getScreenSize(host)[1]
                - (DisplayUtil.dpToPx(host, 47.0F)
                + DisplayUtil.getStatusBarHeight(host))
                - DisplayUtil.dpToPx(host, 54.0F)
                + AppDetailActivity.headerHeight;
        // A list already taller than this gets no footer.
        if (parentHeight > contentHeight) {
            int footerHeight = parentHeight - contentHeight;
            // Removing the previous spacer first keeps repeated calls from stacking footers.
            if (footerView != null) {
                commentList.removeFooterView(footerView);
            }
            footerView = new View(host);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(maxWidth, footerHeight);
            footerView.setLayoutParams(params);
            commentList.setFooterViewIsNoDateView(true);
            commentList.addFooterView(footerView);
        }
    }

    private void sizeLoadingView() {
        // Fills the height left below the info area and the fixed bars; with padFooter's example
        // values and infoHeight 500 that is 1920 - 500 - 213 - 162 = 1045 px.
        int infoHeight = AppDetailActivity.infoHeight;
        int maxWidth = DisplayUtil.getScreenSize(host)[0];
        int maxHeight = DisplayUtil.getScreenSize(host)[1]
                - infoHeight
                - (DisplayUtil.dpToPx(host, 47.0F)
                + DisplayUtil.getStatusBarHeight(host))
                - DisplayUtil.dpToPx(host, 54.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, maxHeight);
        loadingView.setLayoutParams(params);
    }

    private void showLoading() {
        loadingView.setLoadImageResource(R.drawable.loading_anim);
        loadingView.showLoading(R.string.loading_please_wait);
        // The list stays hidden until CommentCallback gets a first successful response and makes
        // it visible.
        commentList.setVisibility(View.GONE);
        loadComments();
    }

    private void loadComments() {
        AppCommentParams params = new AppCommentParams();
        params.setPkgName(packageName);
        params.setPage(page);
        // The answer goes to commentCallback; loadComments itself changes neither page nor
        // loadingMore.
        x.http().get(params, commentCallback);
    }

    private void setupDownloadButton() {
        String packageName = appDetail.getPkgName();
        int versionCode = appDetail.getVersionCode();
        // The task from the manager is keyed by package and version, and each setup overwrites its
        // name, URL, icon and save path with the model's values.
        DownloadTask task = downloadManager.getTask(packageName, versionCode);
        task.setAppName(appDetail.getAppName());
        task.setPackageName(packageName);
        task.setDownloadUrl(appDetail.getDlUrl());
        task.setAutoResume(true);
        task.setAutoRename(false);
        task.setVersionName(appDetail.getVersionName());
        task.setIconUrl(appDetail.getIconUrl());
        task.setSavePath(downloadManager.getSavePath(packageName, versionCode));
        // A task left waiting or running is shown as stopped, so the button offers to continue it.
        if (task.getState() == DownloadState.WAITING || task.getState() == DownloadState.STARTED) {
            task.setState(DownloadState.STOPPED);
        }
        task.setSourceTag("8");
        // An installed package overrides any download state, including the stopped state just set.
        if (PackageUtils.isInstalled(host, packageName)) {
            task.setState(DownloadState.INSTALLED);
        }
        // The same task object is stored on the model, where onPackageEvent later reads it.
        appDetail.setTask(task);
        // appDetail.getState() becomes the button's type, which decides between open and comment
        // for an installed app.
        downloadButton = new DownloadButton(contentView, task, appDetail.getState());
    }

    public void scrollToPosition(int offset) {
        // Offsets within 5 px of the current position are ignored; for example, a current position
        // of 120 and a request for 123 do nothing.
        if (Math.abs(offset - getScrollPosition()) >= 5) {
            if (commentList != null && commentList.getVisibility() == View.VISIBLE) {
                // Places row 1 at top -offset, the inverse of how getScrollPosition reads row 1,
                // so an offset of 120 is read back as 120.
                commentList.setSelectionFromTop(1, -offset);
            } else if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
                scrollView.scrollTo(0, offset);
            }
        }
    }

    public void setScrollCallback(AppDetailActivity.OnPageSelectedListener scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /**
     * Returns 0..headerHeight. For example, row 1 at top -120 gives 120, and row 1 at top -900
     * with a 600 header gives 600. Before views are injected it returns lastScrollY unclamped.
     */
    public int getScrollPosition() {
        int scrollOffset;
        if (commentList != null || scrollView != null) {
            scrollOffset = AppDetailActivity.headerHeight;
            if (commentList != null && commentList.getVisibility() == View.VISIBLE) {
                int firstVisible = commentList.getFirstVisiblePosition();
                if (firstVisible == 1) {
                    View v = commentList.getChildAt(0);
                    if (v != null) {
                        scrollOffset = -v.getTop();
                    }
                } else if (firstVisible == 0) {
                    scrollOffset = 0;
                }
            } else if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
                scrollOffset = scrollView.getScrollY();
            }
            if (scrollOffset > AppDetailActivity.headerHeight) {
                scrollOffset = AppDetailActivity.headerHeight;
            }
        } else {
            scrollOffset = AppDetailActivity.lastScrollY;
        }
        return scrollOffset;
    }

    @Override
    public void onPackageEvent(String action, String packageName) {
        // Events for other packages, or events that arrive before the model is loaded, are
        // ignored.
        if (appDetail == null || this.packageName == null || !packageName.equals(this.packageName)) {
            return;
        }
        DownloadTask task = appDetail.getTask();
        // Any other action leaves the state unchanged but still refreshes the button.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            task.setState(DownloadState.INSTALLED);
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            task.setState(DownloadState.BEGIN);
        }
        appDetail.setTask(task);
        downloadButton.updateTask(task);

    }

    @Override
    public void onDownloadChanged(String packageName, String action) {
        // Only change notifications for this package get through; the arguments here are package
        // then action, the reverse of onPackageEvent.
        if (appDetail == null || this.packageName == null || !this.packageName.equals(packageName)
                || !DownloadManager.ACTION_CHANGE.equals(action)) {
            return;
        }
        // The task is fetched again from the manager instead of taken from the model, so the
        // button shows the manager's current state and progress.
        DownloadTask task = downloadManager.getTask(packageName, appDetail.getVersionCode());
        if (PackageUtils.isInstalled(host, packageName)) {
            task.setState(DownloadState.INSTALLED);
        }
        appDetail.setTask(task);
        downloadButton.updateTask(task);
    }

    /**
     * Drives the progress button from the task state: for an installed app, type 0 or 1 shows open
     * and any other type shows a comment action.
     */
    class DownloadButton extends DownloadButtonBase {

        @ViewInject(R.id.item_app_state_pb)
        protected ProgressButton progressButton;
        private int type;
        final AppCommentFragment fragment = AppCommentFragment.this;

        public DownloadButton(View view, DownloadTask task, int type) {
            super(view, task);
            this.type = type;
            // refreshButton runs before the listener is attached and reads task and
            // progressButton, so both must be ready once super returns.
            refreshButton();
            progressButton.setOnProgressButtonListener(new CommentButtonListener(this, AppCommentFragment.this));
        }

        final void onButtonClick() {
            // Each state triggers the action its refreshButton label offers, except UPDATE, which
            // is handled like INSTALLED.
            DownloadState state = task.getState();
            switch (state) {
                case BEGIN:
                case STOPPED:
                case ERROR: {
                    // Without a network only a toast is shown and the task state stays as it is.
                    if (!NetworkUtils.isNetworkAvailable(host)) {
                        Toast.makeText(host, R.string.download_error_not_network, Toast.LENGTH_SHORT).show();
                    } else {
                        DownloadHelper.startDownload(downloadManager, host, task);
                    }
                }
                break;
                case WAITING:
                case STARTED: {
                    downloadManager.stopDownload(task);
                }
                break;

                case FINISHED: {
                    downloadManager.install(host, task);
                }
                break;
                case INSTALLED:
                case UPDATE: {
                    String pkg = task.getPackageName();
                    if (type == 1 || type == 0) {
                        PackageUtils.launchApp(host, pkg);
                    } else {
                        // Analytics page timing starts when the dialog opens; a separate dismiss
                        // listener is attached below.
                        MobclickAgent.onPageStart(host.getString(R.string.comment_dialog));
                        CommentDialog commentDialog = new CommentDialog(host);
                        commentDialog.setConfirmText("提交");
                        commentDialog.setSubmitListener(new CommentProgressListener(this));
                        // Touches outside do not close the dialog, so it ends only through its own
                        // controls or the back key.
                        commentDialog.setCanceledOnTouchOutside(false);
                        commentDialog.setOnDismissListener(new CommentDismissListener(this));
                        commentDialog.show();
                    }
                }
                break;

                default:
                    break;
            }
        }

        public void refreshButton() {
            DownloadState state = task.getState();
            // progress feeds the progress states; the text states ignore it.
            int progress = task.getProgress();
            switch (state) {
                case BEGIN:
                    progressButton.showTextState(R.string.download, R.drawable.app_detail_pb_bg_blue_selector);
                    break;
                case WAITING:
                    progressButton.showProgressState(R.string.waiting, R.color.white, progress, R.color.pb_text_color_blue_selector);
                    break;
                case STARTED:
                    progressButton.showProgressState(R.string.pause, R.color.white, progress, R.color.pb_text_color_blue_selector);
                    break;
                case FINISHED:
                    progressButton.showTextState(R.string.install, R.drawable.app_detail_pb_bg_orange_selector);
                    break;
                case INSTALLED:
                    if (type == 1 || type == 0) {
                        progressButton.showTextState(R.string.open, R.drawable.app_detail_pb_bg_open_selector);
                    } else {
                        progressButton.showTextState(R.string.to_comment, R.drawable.pb_download_state_bg);
                    }
                    break;
                case ERROR:
                    progressButton.showProgressState(R.string.retry, R.color.white, progress, R.color.pb_text_color_orange_selector);
                    break;
                case UPDATE:
                    progressButton.showTextState(R.string.update, R.drawable.app_detail_pb_bg_blue_selector);
                    break;
                case STOPPED:
                    progressButton.showProgressState(R.string.go_on, R.color.white, progress, R.color.pb_text_color_orange_selector);
                    break;
                default:
                    break;
            }
        }

        /**
         * Changing the type redraws at once, because INSTALLED renders differently per type.
         */
        public void setType(int type) {
            this.type = type;
            refreshButton();
        }

        @Override
        public void updateTask(DownloadTask task) {
            super.updateTask(task);
            refreshButton();
        }
    }

    /**
     * The model travels as a Serializable argument under the key that onCreate reads, so it
     * survives fragment re-creation.
     */
    public static AppCommentFragment newInstance(AppDetailModel appDetail) {
        AppCommentFragment instance = new AppCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("app_detail_key", appDetail);
        instance.setArguments(bundle);
        return instance;
    }

    void postComment(String content, int rate) {
        // The installed app's version is preferred; a non-positive code or a null name falls back
        // to the model, so a code of 0 becomes appDetail.getVersionCode().
        int versionCode = PackageUtils.getVersionCode(host, packageName);
        String versionName = PackageUtils.getVersionName(host, packageName);
        if (versionCode <= 0) {
            versionCode = appDetail.getVersionCode();
        }
        if (versionName == null) {
            versionName = appDetail.getVersionName();
        }
        // The local comment is built before the request with state 1 and the current time; its
        // rate is stored as a float, while the request sends it as an int.
        newComment = new AppCommentModel();
        newComment.setRate((float) rate);
        newComment.setCommentDesc(content);
        newComment.setAppVersionCode(versionCode);
        newComment.setAppVersionName(versionName);
        newComment.setState(1);
        newComment.setTime(System.currentTimeMillis());
        CommentAppParams params = new CommentAppParams();
        params.setPkgName(packageName);
        params.setRate(rate);
        params.setCommentDesc(content);
        params.setAppVersionCode(versionCode);
        params.setAppVersionName(versionName);
        // The request carries the same fields as the local comment, and its result goes to
        // postCallback.
        x.http().get(params, postCallback);
    }

}
