/*
 * Shows one app's details for the package name passed in by start. On the first resume it shows a
 * loading view and requests the detail through xUtils HTTP, and the response goes to
 * detailCallback. bindModel then fills the header and builds two or three tab pages from the model
 * field, which must already be set because bindModel does not assign it. Every page fragment
 * reports scroll offsets through the same scrollListener. The detail and comment fragments are
 * registered as listeners and unregistered in onDestroy. A retry with no network opens system
 * settings and sets loadPending, so the next onResume loads again.
 */
package com.pelvenix.xposedstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelvenix.xposedstore.fragment.AppCommentFragment;
import com.pelvenix.xposedstore.fragment.AppDetailFragment;
import com.pelvenix.xposedstore.fragment.AppTeachFragment;
import com.pelvenix.xposedstore.http.AppDetailParams;
import com.pelvenix.xposedstore.http.AppDetailResponse;
import com.pelvenix.xposedstore.model.AppDetailModel;
import com.pelvenix.xposedstore.util.DisplayUtil;
import com.pelvenix.xposedstore.util.NetworkUtils;
import com.pelvenix.xposedstore.util.PackageUtils;
import com.pelvenix.xposedstore.view.LoadingView;
import com.pelvenix.xposedstore.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.x;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用详情
 */
public class AppDetailActivity extends BaseActivity implements LoadingView.RetryListener {

    // 用于定义不同标签选中时滚动的距离
    public static int infoHeight = 0;
    /**
     * These fields are static, so their values outlive any one instance. initViews overwrites both
     * on every onCreate by measuring the layouts at an unspecified size.
     */
    public static int headerHeight = 0;

    /**
     * Also static. onCreate resets it to 0 so that a new detail screen does not inherit the scroll
     * position left by the previous one.
     */
    public static int lastScrollY = 0;

    LoadingView loadingView;
    View contentView;

    // 所有的Tab标签对应的Fragment集合
    private List<Fragment> fragments;

    ViewPager viewPager; // 滑动Page

    private ImageView iconView;
    private TextView nameText, downloadCountText, downloadsText, sizeText;
    LinearLayout infoLayout;
    private RatingBar ratingBar;
    private PagerSlidingTabStrip tabStrip;

    // 用于判断onResume时是否需要加载数据
    private boolean loadPending = true;

    private String packageName;

    /**
     * Both listeners are created together with this activity. The same scrollListener instance is
     * handed to every page fragment in setupPages.
     */
    private Callback.CommonCallback<AppDetailResponse> detailCallback = new AppDetailCallback(this);

    private OnPageSelectedListener scrollListener = new AppDetailScrollListener(this);

    AppDetailModel model;
    AppDetailFragment detailFragment;
    AppTeachFragment tutorialFragment;
    AppCommentFragment commentsFragment;

    /**
     * Fires an asynchronous GET for packageName, and the response goes to detailCallback rather
     * than back to this method. packageName is null if the activity was started without the
     * package_name extra.
     */
    private void loadDetail() {
        AppDetailParams params = new AppDetailParams();
        params.setPkgName(this.packageName);
        x.http().get(params, detailCallback);
    }

    /**
     * Stores the package name under the same key that onCreate reads back.
     */
    public static void start(Activity ctx, String pkgName) {
        Intent i = new Intent(ctx, AppDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", pkgName);
        i.putExtras(bundle);
        ctx.startActivity(i);
    }

    /**
     * Fills the header from mo, then builds the pages and tabs. setupPages reads the model field
     * rather than mo, so pages appear only if model was set before this call. The loading view is
     * swapped for the content at the end.
     */
    void bindModel(AppDetailModel mo) {
        org.xutils.image.ImageOptions imageOptions = new org.xutils.image.ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(5))
                .setLoadingDrawableId(R.drawable.app_icon_default)
                .setFailureDrawableId(R.drawable.app_icon_default).build();
        x.image().bind(this.iconView, mo.getIconUrl(), imageOptions);
        this.nameText.setText(mo.getAppName());
        this.ratingBar.setRating(mo.getAverageRate());
        String downs = "下载次数：" + mo.getDlCounts();
        this.downloadCountText.setText(downs);
        this.downloadsText.setText(mo.getDlCounts());
        // A size of 0 shows an empty text instead of a formatted zero.
        String size = mo.getSize() == 0 ? "" : DisplayUtil.formatSize(mo.getSize());
        this.sizeText.setText(size);
        // Pages are built before tabs because setupTabs hands the ViewPager, with its adapter
        // already set, to the tab strip.
        this.setupPages();
        this.setupTabs();
        // refresh布局显示与隐藏
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after setContentView in onCreate, since every lookup here depends on that layout.
     */
    private void initViews() {
        this.contentView = findViewById(R.id.content_view);
        this.loadingView = (LoadingView) findViewById(R.id.app_detail_loading_view);

        this.iconView = (ImageView) findViewById(R.id.app_detail_icon_iv);
        this.downloadCountText = (TextView) findViewById(R.id.app_detail_dl_nun_txt);
        this.nameText = (TextView) findViewById(R.id.app_detail_name_txt);
        this.downloadsText = (TextView) findViewById(R.id.app_detail_downloads_txt);
        this.sizeText = (TextView) findViewById(R.id.app_detail_size_txt);
        this.ratingBar = (RatingBar) findViewById(R.id.app_detail_rate_rb);
        this.tabStrip = (PagerSlidingTabStrip) findViewById(R.id.app_detail_tabs);
        this.viewPager = (ViewPager) findViewById(R.id.app_detail_view_pager);

        findViewById(R.id.app_detail_return_btn).setOnClickListener(new FinishOnClickListener(this));
        this.loadingView.setWaitViewListener(this);

        this.infoLayout = (LinearLayout) this.findViewById(R.id.app_detail_info_lay);

        LinearLayout topLayout = (LinearLayout) this.findViewById(R.id.app_detail_info_top_lay);
        // measure(0, 0) passes UNSPECIFIED specs, so each height is the layout's natural size. It
        // is taken before the first layout pass and before any model data is bound.
        topLayout.measure(0, 0);
        headerHeight = topLayout.getMeasuredHeight();

        infoLayout.measure(0, 0);
        infoHeight = infoLayout.getMeasuredHeight();

    }

    private void setupTabs() {
        this.tabStrip.setViewPager(this.viewPager);
        this.styleTabStrip();
    }

    /**
     * 各标签对应Fragment的Pager适配器
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * titles and fragments are parallel lists: the title at index i labels the fragment at
         * index i. getCount follows the fragment list.
         */
        private final List<String> titles;
        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }

    private void styleTabStrip() {
        // Sizes are given in dp or sp and converted to pixels with the screen density. For
        // example, the 3dp indicator becomes 6px at density 2.0, and the int cast drops any
        // fraction.
        final DisplayMetrics dm = this.getResources().getDisplayMetrics();
        this.tabStrip.setShouldExpand(true);
        // Alpha 00 makes the dividers fully transparent. Together with the 0dp underline, this
        // leaves only the indicator to mark the selected tab.
        this.tabStrip.setDividerColor(Color.parseColor("#00000000"));
        this.tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        this.tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        this.tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                16.0F, dm));
        this.tabStrip.setIndicatorColor(Color.parseColor("#12b8f6"));
        this.tabStrip.setTextColor(Color.parseColor("#767676"));
        this.tabStrip.setSelectedTextColor(Color.parseColor("#12b8f6"));
        this.tabStrip.setTabBackground(0);
    }

    /**
     * Does nothing while model is null. Otherwise it builds 2 or 3 pages: details always first,
     * the tutorial only when isTeachUrl is true, and comments always last with the count in the
     * title, e.g. 12 comments give "评论(12)".
     */
    private void setupPages() {
        if (this.model != null) {
            final List<String> titles = new ArrayList<String>(3);
            this.fragments = new ArrayList<Fragment>(3);
            titles.add("详情");
            this.detailFragment = new AppDetailFragment();
            Bundle bundle = new Bundle();
            // 将应用详情写入Bundle对象中，然后传递给详情Fragment
            bundle.putSerializable("app_detail_key", this.model);
            this.detailFragment.setArguments(bundle);
            this.fragments.add(this.detailFragment);
            // Only the detail and comment fragments are registered, and onDestroy removes exactly
            // these two.
            this.addListener(this.detailFragment);
            this.detailFragment.setScrollCallback(this.scrollListener);
            if (this.model.isTeachUrl()) {
                titles.add("教程");
                this.tutorialFragment = AppTeachFragment
                        .newInstance(this.model);
                this.fragments.add(this.tutorialFragment);
                this.tutorialFragment.setScrollListener(this.scrollListener);
            }
            titles.add("评论(" + this.model.getCommentNum() + ")");
            this.commentsFragment = AppCommentFragment.newInstance(this.model);
            this.fragments.add(this.commentsFragment);
            this.addListener(this.commentsFragment);
            this.commentsFragment.setScrollCallback(this.scrollListener);

            // 设置缓存页面数为3个
            this.viewPager.setOffscreenPageLimit(3);
            this.viewPager.setAdapter(new TabPagerAdapter(
                    this.getSupportFragmentManager(), titles, this.fragments));
            AppDetailTabListener listener = new AppDetailTabListener(this);
            this.tabStrip.setViewPagerStateListener(listener);
        }
    }

    @Override
    public void onPackageEvent(String action, String pkgName) {
    }

    /**
     * Replaces the content with the loading animation and starts the request. It is called only
     * from onResume while loadPending is set.
     */
    private void showLoading() {
        this.loadingView.setLoadImageResource(R.drawable.loading_anim);
        this.loadingView.showLoading(R.string.loading_please_wait);
        this.contentView.setVisibility(View.GONE);
        this.loadDetail();
    }

    // 点击重试：无网络时打开系统设置，否则重新加载
    @Override
    public void onClickForRetry(View view) {
        // With no network, loadPending is set so that returning from settings triggers showLoading
        // in onResume. With a network, loadDetail runs directly and the loading view is not shown
        // again.
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(this);
        if (NetworkUtils.NetworkType.TYPE_NONE == type) {
            this.loadPending = true;
            PackageUtils.launchApp(this, "com.android.settings");
        } else {
            this.loadDetail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_detail_layout);
        // Extras may be absent, which leaves packageName null.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            this.packageName = b.getString("package_name");
        }
        // 重置状态
        lastScrollY = 0;
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragments exist only after setupPages has run, so either one may still be null here.
        if (this.detailFragment != null) {
            this.removeListener(this.detailFragment);
        }
        if (this.commentsFragment != null) {
            this.removeListener(this.commentsFragment);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics page name comes from a string resource, and onResume starts the same name.
        MobclickAgent.onPageEnd(this.getString(R.string.app_detail));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadPending starts true, so the first resume loads. Clearing it stops later resumes from
        // reloading unless a no-network retry has set it again.
        if (this.loadPending) {
            this.showLoading();
            this.loadPending = false;
        }
        MobclickAgent.onPageStart(this.getString(R.string.app_detail));
        MobclickAgent.onResume(this);
    }

    /**
     * Receives the scroll offset, in px, of the shown page's content.
     */
    public interface OnPageSelectedListener {
        void onScrolled(int scrollY);
    }
}
