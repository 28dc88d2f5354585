/*
 * Shows one paged list of apps, its kind chosen by the AppListType argument, and fetches the pages
 * over xUtils HTTP. onCreate maps the type to an API name, and the first onResume calls
 * showLoading. loadData builds type-specific params carrying the current page and sends the result
 * to AppListCallback, which fills adapter, page and loadingMore. Reaching the list footer calls
 * onLoadMore for the next page.
 */
package com.pelvenix.xposedstore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.AppDetailActivity;
import com.pelvenix.xposedstore.BaseActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.adapter.AppListAdapter;
import com.pelvenix.xposedstore.http.AppCateDetailParams;
import com.pelvenix.xposedstore.http.AppParams;
import com.pelvenix.xposedstore.http.AppResponse;
import com.pelvenix.xposedstore.http.AppSearchParams;
import com.pelvenix.xposedstore.http.AppTopicDetailParams;
import com.pelvenix.xposedstore.model.AppModel;
import com.pelvenix.xposedstore.receiver.AppChangeReceiver;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.util.PackageUtils;
import com.pelvenix.xposedstore.view.LoadingView;
import com.pelvenix.xposedstore.view.PullToRefreshListView;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_app_list)
public class AppListFragment extends BaseFragment implements LoadingView.RetryListener,
        PullToRefreshListView.OnRefreshListener {

    public enum AppListType {
        FRG_NEW_APP_LSIT,
        FRG_HOT_LIST,
        FRG_SEARCH_APP,
        FRG_GOOD_COMMENT,
        FRG_SOARING,
        FRG_CATE_DETAIL,
        FRG_TOPIC_DETAIL,
    }

    public static AppListFragment newInstance(AppListType type) {
        return newInstance(type, null);
    }

    /**
     * keyword may be null. Depending on type it is the search text, topic id or category id, and
     * it is also appended to the list code for category and topic lists.
     */
    public static AppListFragment newInstance(AppListType type, String keyword) {
        AppListFragment fragment = new AppListFragment();

        Bundle args = new Bundle();
        args.putSerializable("frg_key_type", type);
        args.putString("frg_key_word", keyword);
        fragment.setArguments(args);

        return fragment;
    }

    @ViewInject(R.id.loading_view)
    LoadingView loadingView;

    @ViewInject(R.id.app_pull_refresh_lv)
    PullToRefreshListView listView;

    /**
     * AppListCallback reads and writes these package-private fields directly.
     */
    AppListType listType;
    BaseActivity activity;
    AppListAdapter adapter;
    // 下一次需要请求的页
    int page;
    /**
     * Set while a load-more request is in flight. The callback clears it once that request is
     * answered or fails.
     */
    boolean loadingMore = false;

    private String apiName;
    private String keyword;

    /**
     * One callback per fragment, holding this fragment, serves both the first load and every
     * load-more.
     */
    private Callback.CommonCallback<AppResponse> callback = new AppListCallback(this);

    public AppListFragment() {
        super();
    }

    private void showLoading() {
        loadingView.setLoadImageResource(R.drawable.loading_anim);
        loadingView.showLoading(R.string.loading_please_wait);

        listView.setVisibility(View.GONE);
        loadData();
    }

    /**
     * The three keyword types swap the base params for a subclass carrying the keyword. The first
     * request sends page 0; the callback then sets page 1, so the first load-more asks for page 1
     * and, on success, moves page to 2.
     */
    private void loadData() {
        AppParams params = new AppParams(apiName);
        if (listType == AppListType.FRG_SEARCH_APP) {
            params = new AppSearchParams(apiName);
            ((AppSearchParams) params).setKeyword(keyword);
        } else if (listType == AppListType.FRG_TOPIC_DETAIL) {
            params = new AppTopicDetailParams(apiName);
            ((AppTopicDetailParams) params).setTopicId(keyword);
        } else if (listType == AppListType.FRG_CATE_DETAIL) {
            params = new AppCateDetailParams(apiName);
            ((AppCateDetailParams) params).setCategId(keyword);
        }
        params.setPage(page);

        // The request is asynchronous; its outcome reaches AppListCallback, which updates the
        // views.
        x.http().get(params, callback);
    }

    /**
     * Category and topic codes append the keyword, e.g. topic keyword "12" gives "3_12"; every
     * other type maps to a fixed digit string.
     */
    final String getListCode() {
        String listCode;
        switch (listType) {
            case FRG_CATE_DETAIL:
                listCode = "6_" + keyword;
                break;
            case FRG_GOOD_COMMENT:
                listCode = "4";
                break;
            case FRG_HOT_LIST:
                listCode = "7";
                break;
            case FRG_NEW_APP_LSIT:
                listCode = "2";
                break;
            case FRG_SEARCH_APP:
                listCode = "9";
                break;
            case FRG_SOARING:
                listCode = "5";
                break;
            case FRG_TOPIC_DETAIL:
                listCode = "3_" + keyword;
                break;
            default:
                listCode = "2";
        }

        return listCode;
    }

    /**
     * Positions at or beyond the adapter's item count, meaning rows without a backing item, are
     * ignored; any other row opens the detail screen for that app's package.
     */
    @Event(value = R.id.app_pull_refresh_lv,
            type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (position < adapter.getCount()) {
            AppModel app = adapter.getItems().get(position);
            AppDetailActivity.start(activity, app.getPkgName());
        }
    }

    /**
     * Without network it opens the system settings app and sets needsReload, so the next onResume
     * restarts loading behind the loading screen. Otherwise it requests the current page again at
     * once.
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
     * Pull-to-refresh is disabled in onViewCreated; this handler does nothing.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * loadingMore must be set before the request, because AppListCallback appends a page only
     * while it is true.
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

        // Without arguments, listType, keyword and apiName stay null. The API name chosen here is
        // what loadData builds its params with.
        Bundle bundle = getArguments();
        if (bundle != null) {
            listType = (AppListType) bundle.getSerializable("frg_key_type");
            keyword = bundle.getString("frg_key_word");
            switch (listType) {
                case FRG_NEW_APP_LSIT:
                    apiName = "newApp";
                    break;
                case FRG_HOT_LIST:
                    apiName = "hotList";
                    break;
                case FRG_SEARCH_APP:
                    apiName = "search";
                    break;
                case FRG_GOOD_COMMENT:
                    apiName = "goodComment";
                    break;
                case FRG_SOARING:
                    apiName = "soaring";
                    break;
                case FRG_CATE_DETAIL:
                    apiName = "cateDetail";
                    break;
                case FRG_TOPIC_DETAIL:
                    apiName = "topicDetail";
                    break;
            }
        }
    }

    /**
     * Undoes the addListener call that AppListCallback makes on the first load.
     */
    @Override
    public void onDetach() {
        if (adapter != null) {
            activity.removeListener(adapter);
        }
        super.onDetach();
    }

    /**
     * Starts true so the first onResume loads; a retry made without network sets it again.
     */
    private boolean needsReload = true;

    @Override
    public void onPause() {
        super.onPause();
        if (listType == AppListType.FRG_GOOD_COMMENT) {
            MobclickAgent.onPageEnd(getString(R.string.good_comment));
        } else if (listType == AppListType.FRG_SOARING) {
            MobclickAgent.onPageEnd(getString(R.string.soaring));
        }
    }

    /**
     * The reload check runs before super.onResume. The analytics page calls pair with those in
     * onPause and cover only the good-comment and soaring lists.
     */
    @Override
    public void onResume() {
        if (needsReload) {
            showLoading();
        }
        // Cleared so later resumes keep the loaded list instead of fetching again.
        needsReload = false;

        // 在修改了应用状态之后，退出再回来，更新列表显示
        if (AppChangeReceiver.appChanged) {
            if (adapter != null) {
                // Handing the adapter its own items and then notifying makes every row bind again,
                // so changed app states show.
                adapter.setItems(adapter.getItems());
                adapter.notifyDataSetChanged();
            }
            // The soaring list leaves the shared flag set, so another list can still see it; every
            // other list clears it after refreshing.
            if (!"soaring".equals(apiName)) {
                AppChangeReceiver.appChanged = false;
            }
        }

        super.onResume();
        if (listType == AppListType.FRG_GOOD_COMMENT) {
            MobclickAgent.onPageStart(getString(R.string.good_comment));
        } else if (listType == AppListType.FRG_SOARING) {
            MobclickAgent.onPageStart(getString(R.string.soaring));
        }
    }

    /**
     * super runs first so BaseFragment's injection fallback can fill the views used below. The
     * footer is enabled for load-more, while pulling is disabled.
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
