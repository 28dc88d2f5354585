/*
 * Shows a full-screen pager of images whose URLs and starting index come from the intent extras
 * written by start. onCreate builds one RelativeLayout per URL that holds only a centred spinner.
 * The adapter adds an ImageView to that layout the first time a page is instantiated, and binds
 * the URL through xUtils on each instantiation. A PageControllerView is given the total count and
 * the starting index. Page changes go to an IntroPageChangeListener built on this activity.
 */
package com.pelvenix.xposedstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.view.PageControllerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AppDetailIntroImageActivity extends BaseActivity {

    private ViewPager viewPager;

    /**
     * Index of the first page shown. It defaults to 0 when the extra is absent.
     */
    private int currentPosition = 0;
    private ArrayList<String> imageUrls = null;
    PageControllerView pageController = null;

    /**
     * These keys are shared by start and readExtras.
     */
    private static String EXTRA_POSITION = "cur_pos";
    private static String EXTRA_URLS = "urls";

    /**
     * Pages are views prebuilt by onCreate, one per URL and in the same order, so position i
     * always binds imageUrls.get(i).
     */
    class ImagePagerAdapter extends PagerAdapter {
        private List<View> views;
        private ImageOptions options = new ImageOptions.Builder().build();

        public ImagePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes positions that exist in the view list.
            if (position < this.views.size()) {
                container.removeView(this.views.get(position));
            }
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return this.views.size();
        }
        
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as gone after notifyDataSetChanged,
            // so pages are rebuilt rather than kept.
            return PagerAdapter.POSITION_NONE;
        }

        // return an object, representing the new page
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout view = (RelativeLayout) this.views.get(position);
            // The ImageView is looked up by id, so a page that is instantiated again reuses the
            // ImageView added earlier instead of stacking a second one. The image is bound again
            // on each call.
            ImageView iv = (ImageView) view.findViewById(R.id.game_view_pager_intro_image);
            if (null == iv) {
                iv = new ImageView(AppDetailIntroImageActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                iv.setId(R.id.game_view_pager_intro_image);
                // The ImageView is added after the spinner, so it draws above it and covers it
                // once the stretched image loads.
                view.addView(iv, rlp);
            }
            x.image().bind(iv,
                    AppDetailIntroImageActivity.this.imageUrls
                            .get(position), this.options);
            container.addView(view);
            return view;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores whatever it is given.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    private void readExtras() {
        Intent intent = this.getIntent();
        this.currentPosition = intent.getIntExtra(EXTRA_POSITION, 0);
        this.imageUrls = intent.getStringArrayListExtra(EXTRA_URLS);
    }

    public static void start(Activity ctx, ArrayList<String> urls, int position) {
        Intent i = new Intent(ctx, AppDetailIntroImageActivity.class);
        i.putExtra(EXTRA_POSITION, position);
        i.putStringArrayListExtra(EXTRA_URLS, urls);
        ctx.startActivity(i);
    }

    final void closeActivity() {
        this.finish();
    }

    @Override
    public void onPackageEvent(String action, String pkgName) {
    }

    @Override
    public void onBackPressed() {
        this.closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.app_detail_intro_image_layout);
        this.readExtras();
        this.viewPager = (ViewPager) this.findViewById(R.id.app_intro_image_view_pager);
        ArrayList<View> views = new ArrayList<View>();
        // Reads the urls extra that start supplies. One view is built per URL, so the page count
        // equals the URL count.
        for (int i = 0; i < this.imageUrls.size(); i++) {
            // 布局为ProgressBar + ImageView
            final RelativeLayout v = new RelativeLayout(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(lp);
            // 使用自定义的progressbar样式
            ProgressBar pb = new ProgressBar(this);
            pb.setIndeterminate(true);
            pb.setIndeterminateDrawable(this.getResources().getDrawable(
                    R.drawable.custom_indeterminate_drawable));
            // The spinner is 60 by 60 in raw pixels, not dp.
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(60, 60);
            lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            v.addView(pb, lp1);
            views.add(v);
            v.setOnClickListener(new IntroImageCloseListener(this));
        }

        this.pageController = (PageControllerView) this.findViewById(R.id.app_image_page_contoller_view);
        this.pageController.setTotalItems(this.imageUrls.size());
        this.pageController.setCurrentItem(this.currentPosition);

        // The adapter is set before setCurrentItem so that the starting index refers to pages that
        // already exist.
        this.viewPager.setAdapter(new ImagePagerAdapter(views));
        this.viewPager.setCurrentItem(this.currentPosition);
        this.viewPager
                .setOnPageChangeListener(new IntroPageChangeListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getString(R.string.screenshorts_preview));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getString(R.string.screenshorts_preview));
        MobclickAgent.onResume(this);
    }
}
