/*
 * Shows a paged list of topics. The first resume, and each resume after a trip to system settings,
 * calls showLoading, which hides the list and requests the current page. onLoadMore sets
 * loadingMore before requesting more. TopicCallback writes the results back into adapter, page and
 * loadingMore, so the fragment and the callback share those fields. A tap on a row opens that
 * topic through CommonActivity.
 */
package com.pelvenix.xposedstore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelvenix.xposedstore.BaseActivity;
import com.pelvenix.xposedstore.CommonActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.adapter.TopicAdapter;
import com.pelvenix.xposedstore.http.TopicParams;
import com.pelvenix.xposedstore.http.TopicResponse;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.util.PackageUtils;
import com.pelvenix.xposedstore.view.LoadingView;
import com.pelvenix.xposedstore.view.PullToRefreshListView;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Topic list tab that loads topic pages once and then on load-more.
 */
@ContentView(R.layout.fragment_topic)
public class TopicFragment extends BaseFragment implements LoadingView.RetryListener, PullToRefreshListView.OnRefreshListener {

    @ViewInject(R.id.topic_pull_refresh_lv)
    PullToRefreshListView topicList;
    @ViewInject(R.id.loading_view)
    LoadingView loadingView;
    /**
     * Serves as both the count of loaded pages and the index loadTopics sends. Only TopicCallback
     * advances it, and only on success, so a failed request asks for the same index again.
     */
    int page;
    /**
     * Stays null until the first successful page. TopicCallback uses that to choose between the
     * first fill and an append, and between a full-screen error and a load-more failure.
     */
    TopicAdapter adapter;
    BaseActivity host;
    boolean loadingMore = false;

    /**
     * A single callback instance serves every request from this fragment.
     */
    private Callback.CommonCallback<TopicResponse> callback = new TopicCallback(this);

    public static TopicFragment newInstance() {
        return new TopicFragment();
    }

    /**
     * Reset to true when the user is sent to settings, so returning reloads in onResume.
     */
    private boolean needsReload = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that is not a BaseActivity throws ClassCastException here.
        host = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        if (needsReload)//on the first resume and after a trip to settings
            showLoading();
        // Cleared after the check, so returning from other screens does not refetch.
        needsReload = false;
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is off because onRefresh does nothing, so only the load-more footer
        // requests further pages.
        topicList.setFooterEnabled(true);
        topicList.setPullEnabled(false);
        topicList.setRefreshListener(this);
        loadingView.setWaitViewListener(this);
    }

    @Override
    public void onClickForRetry(View v) {
        if (NetworkUtils.NetworkType.TYPE_NONE == NetworkUtils.getNetworkType(host)) {
            //Go to system setting ui
            needsReload = true;
            // needsReload is set before leaving, so the next onResume shows loading and requests
            // again.
            PackageUtils.launchApp(host, "com.android.settings");
        } else {
            // Requests the current page again without resetting the loading view.
            loadTopics();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The flag tells TopicCallback to append the result.
        loadingMore = true;
        loadTopics();
    }

    /**
     * The list stays GONE until TopicCallback's first success makes it visible.
     */
    private void showLoading() {
        loadingView.setLoadImageResource(R.drawable.loading_anim);
        loadingView.showLoading(R.string.loading_please_wait);
        topicList.setVisibility(View.GONE);
        loadTopics();
    }

    private void loadTopics() {
        TopicParams params = new TopicParams();
        params.setPage(page);
        x.http().get(params, callback);
    }

    @Event(value = R.id.topic_pull_refresh_lv, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's items directly.
        CommonActivity.startForTopic(host, adapter.getItems().get(position));
    }

}
