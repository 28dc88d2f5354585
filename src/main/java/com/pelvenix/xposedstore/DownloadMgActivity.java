/*
 * Lists the download tasks held by the DownloadManager singleton in a sticky-header list, or shows
 * a no-tasks hint when there are none. The task list is read once, in onCreate. The adapter is
 * registered as a listener there and removed in onDestroy.
 */
package com.pelvenix.xposedstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.adapter.PinnedDownloadAdapter;
import com.pelvenix.xposedstore.download.DownloadManager;
import com.pelvenix.xposedstore.download.DownloadTask;
import com.pelvenix.xposedstore.view.LoadingView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 下载管理
 */
@ContentView(R.layout.download_mg_layout)
public class DownloadMgActivity extends BaseActivity {
    @ViewInject(R.id.loading_view)
    private LoadingView loadingView;

    @ViewInject(R.id.download_mg_pinned_lv)
    private StickyListHeadersListView listView;

    @ViewInject(R.id.download_mg_lay)
    private RelativeLayout contentLayout;

    private DownloadManager taskManager;

    private PinnedDownloadAdapter adapter;

    public static void start(Context ctx) {
        Intent i = new Intent(ctx, DownloadMgActivity.class);
        ctx.startActivity(i);
    }

    @Event(R.id.download_mg_back_btn)
    private void back(View view) {
        this.finish();
    }

    /**
     * Hides the list and shows the empty hint. Unlike the empty branch in onCreate, it also makes
     * the loading view visible, so it still works after the list has been shown.
     */
    public void showEmpty() {
        this.contentLayout.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.setFailImageResource(R.drawable.no_data_common);
        this.loadingView.showHint(R.string.no_download_task);
    }

    @Override
    public void onPackageEvent(String action, String pkgName) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading state is shown first and then replaced within this same call once getTasks
        // returns.
        this.loadingView.setLoadImageResource(R.drawable.loading_anim);
        this.loadingView.showLoading(R.string.loading_please_wait);
        this.contentLayout.setVisibility(View.GONE);
        this.taskManager = DownloadManager.getInstance();
        List<DownloadTask> tasks = this.taskManager.getTasks();
        if (tasks.size() != 0) {
            this.contentLayout.setVisibility(View.VISIBLE);
            this.loadingView.setVisibility(View.GONE);
            this.adapter = new PinnedDownloadAdapter(this, tasks);
            this.listView.setAdapter(this.adapter);
            // The adapter is registered only when it is created, which is why onDestroy checks it
            // for null.
            this.addListener(this.adapter);
        } else {
            this.loadingView.setFailImageResource(R.drawable.no_data_common);
            this.loadingView.showHint(R.string.no_download_task);
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy runs, undoing the registration made in onCreate.
        if (this.adapter != null) {
            this.removeListener(this.adapter);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getString(R.string.management_dowmload));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getString(R.string.management_dowmload));
        MobclickAgent.onResume(this);
    }

}
