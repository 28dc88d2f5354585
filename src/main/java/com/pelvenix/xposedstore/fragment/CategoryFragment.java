/*
 * Shows the paged category list with two categories per row. The first onResume calls showLoading;
 * loadData then sends the current page in CategoryParams, and CategoryCallback fills categories,
 * adapter, page and loadingMore. onLoadMore marks loadingMore and requests the next page, and
 * buildRows regroups all categories collected so far into rows.
 */
package com.pelvenix.xposedstore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pelvenix.xposedstore.BaseActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.adapter.CategoryAdapter2;
import com.pelvenix.xposedstore.http.CategoryParams;
import com.pelvenix.xposedstore.http.CategoryResponse;
import com.pelvenix.xposedstore.model.CategoryModel;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.util.PackageUtils;
import com.pelvenix.xposedstore.view.LoadingView;
import com.pelvenix.xposedstore.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_category)
public class CategoryFragment extends BaseFragment implements LoadingView.RetryListener,
        PullToRefreshListView.OnRefreshListener {

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    /**
     * Every category received so far, across pages; buildRows reads it and CategoryCallback
     * appends to it.
     */
    List<CategoryModel> categories;

    @ViewInject(R.id.loading_view)
    LoadingView loadingView;

    @ViewInject(R.id.cate_pull_refresh_lv)
    PullToRefreshListView listView;

    BaseActivity activity;
    CategoryAdapter2 adapter;
    // 下一次需要请求的页
    int page;
    boolean loadingMore = false;

    private Callback.CommonCallback<CategoryResponse> callback = new CategoryCallback(this);

    public CategoryFragment() {
        super();
    }

    private void showLoading() {
        loadingView.setLoadImageResource(R.drawable.loading_anim);
        loadingView.showLoading(R.string.loading_please_wait);

        listView.setVisibility(View.GONE);
        loadData();
    }

    private void loadData() {
        CategoryParams params = new CategoryParams();
        params.setPage(page);

        x.http().get(params, callback);
    }

    /**
     * The loop steps i twice per row, so an odd count ends with a one-item row: 3 categories give
     * [c0, c1] and [c2]. Null categories give null, and an empty list gives no rows.
     */
    final List<CategoryAdapter2.CategoryGroup> buildRows() {
        List<CategoryAdapter2.CategoryGroup> groups = null;
        if (categories != null) {
            CategoryAdapter2.CategoryGroup group;
            groups = new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {
                group = new CategoryAdapter2.CategoryGroup();

                ArrayList<CategoryModel> items = new ArrayList<>();
                items.add(categories.get(i));
                i++;
                if (i < categories.size()) {
                    items.add(categories.get(i));
                }
                group.setItems(items);

                groups.add(group);
            }
        }

        return groups;
    }

    /**
     * Without network it opens the system settings app and flags a reload for the next onResume;
     * otherwise it requests the current page again.
     */
    @Override
    public void onClickForRetry(View v) {
        if (NetworkUtils.NetworkType.TYPE_NONE == NetworkUtils.getNetworkType(activity)) {
            needsReload = true;
            PackageUtils.launchApp(activity, "com.android.settings");
        } else {
            loadData();
        }
    }

    /**
     * Pulling is disabled in onViewCreated; this handler does nothing.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * loadingMore is set first, because CategoryCallback adds a page only while it is true.
     */
    @Override
    public void onLoadMore() {
        loadingMore = true;
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts true so the first onResume loads; a retry without network sets it again.
     */
    private boolean needsReload = true;

    @Override
    public void onResume() {
        if (needsReload) {
            showLoading();
        }
        // Clearing the flag keeps later resumes from fetching again.
        needsReload = false;
        super.onResume();
    }

    /**
     * super runs first so BaseFragment's injection fallback can fill the views. The footer allows
     * load-more while pulling stays off.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView.setFooterEnabled(true);
        listView.setPullEnabled(false);
        listView.setRefreshListener(this);

        loadingView.setWaitViewListener(this);
    }
}
