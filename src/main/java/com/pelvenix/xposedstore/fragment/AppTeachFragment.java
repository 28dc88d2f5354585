/*
 * Shows the tutorial content for one app on the app detail screen, fetched once by package name
 * through xUtils and answered by AppTeachCallback. Its list or scroll view, whichever is visible,
 * shares one scroll offset with the detail screen through AppDetailActivity's static lastScrollY
 * and headerHeight. The scroll listeners report offsets via scrollCallback, getScrollPosition
 * reads the current one back, and scrollToPosition applies one. Heights are derived from the
 * screen size minus a fixed 47 dp and the status bar. Loading starts in onViewCreated, not in
 * onResume.
 */
package com.pelvenix.xposedstore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.AppDetailActivity;
import com.pelvenix.xposedstore.BaseActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.adapter.AppTeachAdapter;
import com.pelvenix.xposedstore.http.AppTeachParams;
import com.pelvenix.xposedstore.http.AppTeachResponse;
import com.pelvenix.xposedstore.model.AppDetailModel;
import com.pelvenix.xposedstore.util.DisplayUtil;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.util.PackageUtils;
import com.pelvenix.xposedstore.view.ListenerScrollView;
import com.pelvenix.xposedstore.view.LoadingView;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_app_teach)
public class AppTeachFragment extends BaseFragment implements LoadingView.RetryListener {

    /**
     * The detail model travels in the arguments; onCreate takes the package name from it.
     */
    public static AppTeachFragment newInstance(AppDetailModel detail) {
        AppTeachFragment fragment = new AppTeachFragment();

        Bundle args = new Bundle();
        args.putSerializable("app_detail_key", detail);
        fragment.setArguments(args);

        return fragment;
    }

    private AppDetailModel model;
    private String packageName;

    @ViewInject(R.id.loading_view)
    LoadingView loadingView;

    @ViewInject(R.id.app_teach_loading_sv)
    ListenerScrollView scrollView;

    /**
     * The padding footer now attached, kept so addBottomPadding can remove it before adding a new
     * one.
     */
    private LinearLayout footerView;

    @ViewInject(R.id.app_teach_lv)
    ListView listView;
    AppTeachAdapter adapter;
    BaseActivity activity;

    private Callback.CommonCallback<AppTeachResponse> callback = new AppTeachCallback(this);

    /**
     * Example: screen height 1920, infoHeight 600, 47 dp as 141 px and a 72 px status bar give
     * 1920 − 600 − 213 = 1107 px for the loading view.
     */
    private void adjustLayoutHeight() {
        int infoHeight = AppDetailActivity.infoHeight;
        int screenWidth = DisplayUtil.getScreenSize(activity)[0];
        int height = DisplayUtil.getScreenSize(activity)[1] - infoHeight
                - (DisplayUtil.dpToPx(activity, 47)
                + DisplayUtil.getStatusBarHeight(activity));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, height);
        loadingView.setLayoutParams(params);
    }

    /**
     * The target height is the screen height minus (47 dp + status bar) plus headerHeight, and a
     * shorter list gets an empty footer that makes up the difference. Example: 1920 − 213 + 400 =
     * 2107, so a 1500 px list gets a 607 px footer. A list at least that tall is left as it is,
     * along with any earlier footer.
     */
    final void addBottomPadding(int listViewHeight) {
        int screenWidth = DisplayUtil.getScreenSize(activity)[0];
        int screenHeight = DisplayUtil.getScreenSize(activity)[1]
                - (DisplayUtil.dpToPx(activity, 47)
                + DisplayUtil.getStatusBarHeight(activity));
        screenHeight += AppDetailActivity.headerHeight;

        if (screenHeight > listViewHeight) {
            if (footerView != null) {
                listView.removeFooterView(footerView);
            }

            footerView = new LinearLayout(activity);
            footerView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, screenHeight - listViewHeight));
            listView.addFooterView(footerView);
        }
    }

    private void showLoading() {
        loadingView.setLoadImageResource(R.drawable.loading_anim);
        loadingView.showLoading(R.string.loading_please_wait);

        listView.setVisibility(View.GONE);
        loadData();
    }

    /**
     * No page is sent; the tutorial is a single request keyed by packageName.
     */
    private void loadData() {
        AppTeachParams params = new AppTeachParams();
        params.setPkgName(packageName);

        x.http().get(params, callback);
    }

    /**
     * Offset in px, capped at headerHeight. Before views exist it returns the last stored
     * lastScrollY. Once the first row is off screen the header counts as fully collapsed.
     */
    public int getScrollPosition() {
        int scrollOffset;

        if (listView == null && scrollView == null) {
            scrollOffset = AppDetailActivity.lastScrollY;
        } else {
            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                int firstItem = listView.getFirstVisiblePosition();
                scrollOffset = AppDetailActivity.headerHeight;
                // Example: a first-row top of −120 gives 120. If row 0 has no child view, the
                // offset stays at headerHeight.
                if (firstItem == 0) {
                    View view = listView.getChildAt(0);
                    if (view != null) {
                        scrollOffset = -view.getTop();
                    }
                }
            } else if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
                scrollOffset = scrollView.getScrollY();
            } else {
                // With neither content view visible, the header also counts as collapsed.
                scrollOffset = AppDetailActivity.headerHeight;
            }

            if (scrollOffset > AppDetailActivity.headerHeight) {
                scrollOffset = AppDetailActivity.headerHeight;
            }
        }

        return scrollOffset;
    }

    /**
     * Targets that differ from the current position by less than 5 px are ignored: with a current
     * position of 200, target 203 does nothing and target 210 scrolls.
     */
    public void scrollToPosition(int scrollOffset) {
        // 在初始化里还未加入
        if (listView != null) {
            if (Math.abs(scrollOffset - getScrollPosition()) < 5) {
                return;
            }

            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                // A negative top puts the first row scrollOffset px above the list, which is the
                // value getScrollPosition reads back.
                listView.setSelectionFromTop(0, -scrollOffset);
            } else if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
                // scrollView takes the offset as its plain y position.
                scrollView.scrollTo(0, scrollOffset);
            }
        }
    }

    /**
     * While this is null, neither scroll listener reports or stores any offset.
     */
    AppDetailActivity.OnPageSelectedListener scrollCallback;

    public void setScrollListener(AppDetailActivity.OnPageSelectedListener scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    /**
     * Without network it only opens the system settings app. No reload is flagged, since this
     * fragment loads from onViewCreated rather than onResume.
     */
    @Override
    public void onClickForRetry(View v) {
        if (NetworkUtils.NetworkType.TYPE_NONE == NetworkUtils.getNetworkType(activity)) {
            PackageUtils.launchApp(activity, "com.android.settings");
        } else {
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // packageName, taken from the passed model, is the only request parameter.
        Bundle bundle = getArguments();
        if (bundle != null) {
            model = (AppDetailModel) bundle.getSerializable("app_detail_key");
            packageName = model.getPkgName();
        }
    }

    /**
     * Ends the analytics page, paired with onPageStart in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.course));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.course));
    }

    /**
     * super.onViewCreated is not called, so the views come only from the injection in
     * BaseFragment.onCreateView. Listeners and the layout height are set before showLoading starts
     * the request.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadingView.setWaitViewListener(this);
        adjustLayoutHeight();
        listView.setOnScrollListener(new AppTeachListScrollListener(this));
        scrollView.setOnScrollListener(new AppTeachScrollViewListener(this));
        showLoading();
    }
}
