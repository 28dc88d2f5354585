/*
 * Shows two ranking lists as swipeable pages under a tab strip. onViewCreated first reads the
 * display metrics. setupAdapter then builds one AppListFragment per list type and hands them to a
 * pager adapter on the child fragment manager. Only after that is the tab strip bound to the pager
 * and styled, and styleTabs converts its dp and sp sizes with the metrics read first.
 */
package com.pelvenix.xposedstore.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.pelvenix.xposedstore.BaseActivity;
import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_ranking)
public class RankingFragment extends BaseFragment {

    @ViewInject(R.id.ranking_tabs)
    private PagerSlidingTabStrip tabStrip;
    @ViewInject(R.id.ranking_view_pager)
    private ViewPager viewPager;
    private BaseActivity host;
    private List<Fragment> fragments;
    private DisplayMetrics displayMetrics;

    public static RankingFragment newInstance() {
        return new RankingFragment();
    }

    private void setupViewPager() {
        tabStrip.setViewPager(viewPager);
        styleTabs();
    }

    private void styleTabs() {
        tabStrip.setShouldExpand(true);
        // A fully transparent divider and a zero-height underline leave only the 3 dp indicator
        // under the selected tab.
        tabStrip.setDividerColor(Color.parseColor("#00000000"));
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                0, displayMetrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, displayMetrics));
        // The 16 sp size is converted to pixels here, so the strip receives a pixel value.
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                16, displayMetrics));
        tabStrip.setIndicatorColor(Color.parseColor("#ffffff"));
        tabStrip.setTextColor(Color.parseColor("#9de6ff"));
        tabStrip.setSelectedTextColor(Color.parseColor("#ffffff"));
        tabStrip.setTabBackground(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        setupAdapter();
        setupViewPager();
    }


    private void setupAdapter() {
        AppListFragment appListFragment1 = new AppListFragment();
        Bundle bundle1 = new Bundle();
        // The two pages differ only in the list type stored under frg_key_type.
        bundle1.putSerializable("frg_key_type", AppListFragment.AppListType.FRG_GOOD_COMMENT);
        appListFragment1.setArguments(bundle1);

        AppListFragment appListFragment2 = new AppListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("frg_key_type", AppListFragment.AppListType.FRG_SOARING);
        appListFragment2.setArguments(bundle2);

        fragments = new ArrayList<>();
        fragments.add(appListFragment1);
        fragments.add(appListFragment2);
        // The child fragment manager makes the pages nested fragments owned by this fragment
        // rather than by the activity.
        viewPager.setAdapter(new RankingPagerAdapter(getChildFragmentManager(), fragments));
    }


    private static class RankingPagerAdapter extends FragmentPagerAdapter {

        /**
         * Titles are matched to fragments by position, so both must stay the same length; a third
         * fragment without a title would throw in getPageTitle.
         */
        private final String[] titles = {"好评榜", "飙升榜"};
        private List<Fragment> fragments;

        public RankingPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // The page count follows the fragment list, not the titles array.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
