/*
 * Applies each category HTTP result to its CategoryFragment through the fragment's package-private
 * fields. Unlike the app list, it keeps every category in fragment.categories and rebuilds the
 * paired rows with buildRows on each page instead of appending rows. The first success creates the
 * adapter and sets page to 1. Later successes count only while loadingMore is set, and each
 * outcome of a load-more clears that flag.
 */
package com.pelvenix.xposedstore.fragment;

import android.view.View;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.adapter.CategoryAdapter2;
import com.pelvenix.xposedstore.http.CategoryResponse;
import com.pelvenix.xposedstore.http.SimpleCallback;
import com.pelvenix.xposedstore.model.CategoryModel;
import com.pelvenix.xposedstore.util.NetworkUtils;

import java.util.List;

class CategoryCallback extends SimpleCallback<CategoryResponse> {

    final CategoryFragment fragment;

    CategoryCallback(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    public void handleResponse(CategoryResponse response) {
        if (response != null) {
            if (response.isSuccess()) {
                int totalPage = response.getTotalPage();
                List<CategoryModel> categList = response.getCategoryList();
                // 首次加载
                if (fragment.adapter == null) {
                    fragment.adapter = new CategoryAdapter2(fragment.activity);
                    // categories holds the response's own list object; later pages are added into
                    // it with addAll.
                    fragment.categories = categList;
                    // buildRows pairs the categories, two per row.
                    fragment.adapter.setItems(fragment.buildRows());
                    fragment.listView.setAdapter(fragment.adapter);

                    fragment.loadingView.setVisibility(View.GONE);
                    fragment.listView.setVisibility(View.VISIBLE);

                    // 下一页从1开始取
                    fragment.page = 1;
                } else if (fragment.loadingMore && categList != null) {
                    // All rows are rebuilt so pairs stay whole across pages. Example: 5 categories
                    // and then 3 more give rows of 2,2,2,2, whereas appending a second set of rows
                    // would give 2,2,1,2,1.
                    fragment.categories.addAll(categList);
                    fragment.adapter.setItems(fragment.buildRows());
                    fragment.adapter.notifyDataSetChanged();

                    fragment.listView.onLoadComplete();
                    fragment.loadingMore = false;

                    fragment.page++;
                } else if (fragment.loadingMore) {
                    // A load-more answered without a list ends, and the next one asks again.
                    fragment.listView.onLoadComplete();
                    fragment.loadingMore = false;
                }

                // Unlike the app list, no no-more-data row is shown. With totalPage 2, the footer
                // goes off once a load-more brings page to 2.
                if (fragment.page >= totalPage) {
                    fragment.listView.setFooterEnabled(false);
                }
            } else {
                // A failure response shows the hint only while nothing has loaded (page 0); a later
                // one fails a pending load-more, as a request error does.
                if (fragment.page == 0) {
                    fragment.loadingView.setFailImageResource(R.drawable.no_data_common);
                    fragment.loadingView.showHint(R.string.no_data);
                } else if (fragment.loadingMore) {
                    fragment.listView.setLoadFailed();
                    fragment.loadingMore = false;
                }
            }
        }
    }

    /**
     * Before any adapter exists, the list is hidden and a retry screen matching the network state
     * is shown; afterwards only a pending load-more is marked failed.
     */
    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
        // 首次加载失败
        if (fragment.adapter == null) {
            fragment.listView.setVisibility(View.GONE);

            if (NetworkUtils.NetworkType.TYPE_NONE == NetworkUtils.getNetworkType(fragment.activity)) {
                fragment.loadingView.setFailImageResource(R.drawable.no_network);
                fragment.loadingView.showRetry(R.string.loading_no_network);
                fragment.loadingView.showAction(R.string.setting_network);
            } else {
                fragment.loadingView.setFailImageResource(R.drawable.network_error);
                fragment.loadingView.showRetry(R.string.ptrl_refresh_fail);
                fragment.loadingView.showAction(R.string.retry);
            }
        } else {
            if (fragment.loadingMore) {
                fragment.listView.setLoadFailed();

                fragment.loadingMore = false;
            }
        }
    }

    @Override
    public void onSuccess(CategoryResponse result) {
        handleResponse(result);
    }
}
