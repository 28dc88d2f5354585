/*
 * Extends ListView with a pull-down refresh header and a load-more footer, both inflated from the
 * same layout. onTouchEvent moves the header by its top padding and steps an int state through 3
 * idle, 0 pulling, 1 armed and 2 refreshing. Releasing while armed animates the header open
 * through PaddingAnimator and calls OnRefreshListener.onRefresh 300 ms later. onScroll calls
 * onLoadMore when the footer, the last position, comes into view; loadingMore holds it back until
 * onLoadComplete or setLoadFailed. The list stays its own scroll, click and long-click listener
 * and forwards each call to the caller's, shifting positions past the header.
 */
package com.pelvenix.xposedstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenix.xposedstore.R;
import com.pelvenix.xposedstore.util.AuthUtil;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static String TAG = "PullToRefreshListView";

    public void setPullEnabled(boolean pullEnabled) {
        this.pullEnabled = pullEnabled;
        resetHeader();
    }

    private AnimationDrawable loadingAnimation;

    private float lastTouchX;
    private float lastTouchY;
    /**
     * Changed by onTouchEvent and resetHeader; onScroll also reads it to hold back load-more while
     * a refresh runs.
     */
    private int state = 3;

    private boolean isPulling = false;
    /**
     * Y of the previous touch event, so each ACTION_MOVE sees only the step since the last one.
     */
    private int lastMoveY = 0;
    /**
     * Measured once in initHeader. A top padding of minus this value hides the header, and the
     * footer reuses it because both come from the same layout.
     */
    private int headerHeight;
    /**
     * Copied in onScroll; a pull only starts while position 0, the header, is the first visible
     * row.
     */
    private int firstVisibleItem = 0;
    private LinearLayout headerView = null;
    private TextView headerText = null;
    private ImageView headerImage = null;
    private boolean pendingRefresh = false;
    private LinearLayout footerView = null;
    boolean loadingMore = false;
    private boolean loadFailed = false;
    private PaddingAnimator scrollAnimator = null;
    private final Handler handler = new Handler();
    OnRefreshListener refreshListener = null;
    private boolean pullEnabled = true;
    private boolean footerEnabled = true;
    private boolean footerAlwaysVisible = false;

    /**
     * 用于自定义ScrollListener
     */
    private AbsListView.OnScrollListener userScrollListener = null;

    /**
     * 用于自定义ItemClickListener
     */
    private AdapterView.OnItemClickListener userItemClickListener = null;

    /**
     * 用于自定义ItemLongClickListener
     */
    private AdapterView.OnItemLongClickListener userItemLongClickListener = null;

    /**
     * 标识是否是在横向滑动，这种情况下滚动条是不滑动的
     */
    private boolean isHorizontalDrag = false;

    private boolean showTime = false;
    private TextView timeText = null;
    private String lastRefreshTime = "";
    private LastRefreshTimeProvider refreshTimeProvider = null;

    public PullToRefreshListView(Context context) {
        super(context);
        init();
    }

    /**
     * Reads ptrShowTime from XML, default false, before init, so initHeader already sees it.
     */
    public PullToRefreshListView(Context context, AttributeSet attr) {
        super(context, attr);

        TypedArray a = context.obtainStyledAttributes(attr,
                R.styleable.PullToRefreshListView);

        // The TypedArray must be recycled afterwards.
        showTime = a.getBoolean(R.styleable.PullToRefreshListView_ptrShowTime, showTime);
        a.recycle();
        init();
    }

    private String getStringById(int id) {
        return getResources().getString(id);
    }

    private void initHeader(final Context context) {
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.refresh_list_loading_view, null);

        headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
        headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
        startLoadingAnimation(headerImage);

        timeText = (TextView) headerView.findViewById(R.id.pull_to_refresh_time);

        if (showTime) {
            timeText.setVisibility(View.VISIBLE);
        }

        headerText.setText(getStringById(R.string.ptrl_drag_to_refresh));

        // Added as a non-selectable header, so it sits at adapter position 0, which is why the
        // item callbacks subtract one.
        addHeaderView(headerView, null, false);
        // Measured by hand because it has not been laid out yet, so the negative padding can hide
        // exactly its height.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -headerHeight, 0, 0);

        setHeaderDividersEnabled(true);
    }

    /**
     * The height spec is exact when the layout params give a fixed positive height and unspecified
     * otherwise, so a wrap_content header reports its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Only an AnimationDrawable image is started. The field keeps the last one started, which
     * after init is the footer's.
     */
    private void startLoadingAnimation(ImageView loadingView) {
        Drawable loadingDrawable = loadingView.getDrawable();
        if (loadingDrawable instanceof AnimationDrawable) {
            loadingAnimation = (AnimationDrawable) loadingDrawable;
            loadingAnimation.start();
        }
    }

    /**
     * Cancels any running animator first so two never fight over the padding, and posts nothing
     * when the padding is already at the target.
     */
    private final void animatePaddingTo(int position) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        int currentPadding = headerView.getPaddingTop();
        if (headerView.getPaddingTop() != position) {
            scrollAnimator = new PaddingAnimator(handler, currentPadding, position);
            handler.post(scrollAnimator);
        }
    }

    /**
     * Builds a new loading footer and adds it through ListView's own addFooterView, so the
     * overrides below, which call this method, are not entered again.
     */
    private void initFooter(Context context) {
        footerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.refresh_list_loading_view, null);
        TextView footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
        ImageView image = (ImageView) footerView.findViewById(R.id.pull_to_refresh_image);
        startLoadingAnimation(image);
        footerText.setText(getStringById(R.string.ptrl_refreshing_please_wait));

        // 将footerView添加进listview
        super.addFooterView(footerView, null, false);
        setFooterDividersEnabled(true);
    }

    /**
     * Restores the loading text and image after setLoadFailed and clears loadFailed, so onScroll
     * can request more data again.
     */
    final void resetFooter() {
        loadFailed = false;
        TextView footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
        ImageView image = (ImageView) footerView.findViewById(R.id.pull_to_refresh_image);
        footerText.setText(getStringById(R.string.ptrl_refreshing_please_wait));
        image.setVisibility(View.VISIBLE);
    }

    private void init() {
        // Registered on super because the setOnScrollListener override only stores the caller's
        // listener; this keeps onScroll driving load-more whatever the caller sets.
        super.setOnScrollListener(this);
        initHeader(getContext());
        initFooter(getContext());
    }

    /**
     * 重置头部
     */
    private void resetHeader() {
        // Hides the header and returns to idle. It runs when pulling is switched on or off and
        // when a pull is abandoned.
        headerView.setPadding(0, -headerHeight, 0, 0);
        state = 3;
        isPulling = false;
    }

    /**
     * 刷新最后刷新时间
     */
    private void updateRefreshTime() {
        // Without a provider, the time line keeps whatever text it had.
        if (refreshTimeProvider != null) {
            lastRefreshTime = refreshTimeProvider.getTime();
            timeText.setText("上次刷新时间 : " + lastRefreshTime);
        }
    }

    /**
     * 更新下拉刷新头部状态提示，包括，是否刷新，刷新时间等
     */
    private void updateHeaderState() {
        // Sets the text for the current state; state 2 leaves the image visibility as it was.
        updateRefreshTime();
        switch (state) {
            case 0:
                headerText.setText(getStringById(R.string.ptrl_drag_to_refresh));
                headerImage.setVisibility(View.VISIBLE);
                if (pendingRefresh) {
                    pendingRefresh = false;
                }
                break;
            case 1:
                headerText.setText(getStringById(R.string.ptrl_release_to_finish));
                headerImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                headerText.setText(getStringById(R.string.ptrl_refreshing_please_wait));
                break;
            case 3:
                headerText.setText(getStringById(R.string.ptrl_drag_to_refresh));
                headerImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Pushes the footer below the list by the header height unless it must stay visible, then runs
     * onRefresh after 300 ms on the view's handler.
     */
    private void hideFooterDelayed() {
        if (!footerAlwaysVisible) {
            footerView.setPadding(0, 0, 0, -headerHeight);
        }

        handler.postDelayed(new RefreshRunnable(), 300);
    }

    final class RefreshRunnable implements Runnable {

        public void run() {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }

    }

    public interface OnRefreshListener {
        public void onRefresh();

        public void onLoadMore();
    }

    /**
     * Clears the guard set in onScroll, so the next time the footer is reached onLoadMore fires
     * again.
     */
    public void onLoadComplete() {
        loadingMore = false;
    }

    /**
     * Removes the built-in loading footer, adds the caller's view, then adds a new loading footer
     * so it stays last. After a no-data footer it is not put back, and that flag is cleared after
     * one use. The view is added through ListView's three-argument form, as the one-argument form
     * would go on to the override below and add a loading footer of its own.
     */
    @Override
    public void addFooterView(View v) {
        removeFooterView(footerView);
        super.addFooterView(v, null, true);
        if (!noDataFooter) {
            initFooter(getContext());
        }
        noDataFooter = false;
    }

    @Override
    public void addFooterView(View v, Object data, boolean isSelectable) {
        // Removes and re-adds like the one-argument form, but always rebuilds the loading footer
        // and ignores noDataFooter.
        removeFooterView(footerView);
        super.addFooterView(v, data, isSelectable);
        initFooter(getContext());
    }

    /**
     * Shows the failure text without the image and clears loadingMore; onScroll skips load-more
     * while loadFailed is set. The click listener goes only on the current footerView object.
     */
    public void setLoadFailed() {
        loadFailed = true;
        loadingMore = false;
        TextView footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
        ImageView image = (ImageView) footerView.findViewById(R.id.pull_to_refresh_image);
        footerText.setText(getStringById(R.string.ptrl_load_fail));
        image.setVisibility(View.GONE);
        footerView.setOnClickListener(new PullRefreshClickListener(this));
    }

    /**
     * A negative bottom padding equal to the header height hides the footer; while it is disabled
     * onScroll returns early, so onLoadMore is not called.
     */
    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
        if (!enabled) {
            footerView.setPadding(0, 0, 0, -headerHeight);
        } else {
            footerView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Sets noDataFooter before the one-argument addFooterView, which then removes the loading
     * footer and leaves it out. Padding values are raw pixels.
     */
    public void showNoMoreData() {
        TextView noMoreDataView = new TextView(getContext());
        noMoreDataView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        noMoreDataView.setGravity(Gravity.CENTER);
        noMoreDataView.setPadding(0, 16, 0, 16);
        noMoreDataView.setTextColor(Color.parseColor("#a5a5a5"));
        noMoreDataView.setText("数据加载完毕");
        noDataFooter = true;
        addFooterView(noMoreDataView);
    }

    /**
     * 重写父类的onInterceptTouchEvent实现，进行横向滑动的判断
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction();
        boolean flag = false;
        // Once a move is judged horizontal, later moves skip both the switch and super and return
        // false, so the list does not take the gesture. The next ACTION_DOWN clears the flag.
        if (action != MotionEvent.ACTION_MOVE || !isHorizontalDrag) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = x;
                    lastTouchY = y;
                    isHorizontalDrag = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dX = (int) Math.abs(lastTouchX - x);
                    int dY = (int) Math.abs(lastTouchY - y);
                    // Judged for each move step: a step of 12 px across and 5 px down marks the
                    // drag horizontal.
                    if (dX > dY) {
                        isHorizontalDrag = true;
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            flag = super.onInterceptTouchEvent(ev);
        }
        return flag;
    }

    /**
     * OnItemClickListener 事件派发
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (userItemClickListener != null) {
            // Position 0 is the header, so the first data row, at list position 1, reaches the
            // caller as 0. The id is passed unchanged.
            userItemClickListener.onItemClick(adapterView, view, position - 1, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (userItemLongClickListener != null) {
            return userItemLongClickListener.onItemLongClick(adapterView, view, position - 1, id);
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        this.firstVisibleItem = firstVisibleItem;

        // No load-more while the footer is disabled, nor during a refresh unless the footer is
        // always shown.
        if (!footerEnabled || (!footerAlwaysVisible && state == 2)) {
            return;
        }

        if (loadFailed) {
            // After a failed load, scrolling until the last visible row sits two or more before
            // the end resets the footer. With 22 positions, that means a last visible index below
            // 20; reaching the end again then retries.
            if (view.getLastVisiblePosition() < totalItemCount - 1 - 1) {
                resetFooter();
            }
            return;
        }

        // The footer is the last position, so seeing it requests more data, and loadingMore keeps
        // repeated scroll callbacks from asking twice.
        if (view.getLastVisiblePosition() == totalItemCount - 1) {
            if (refreshListener != null && !loadingMore) {
                loadingMore = true;
                refreshListener.onLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullEnabled) {
            return super.onTouchEvent(event);
        }

        // While more data is loading, pulling is ignored and touches go straight to ListView.
        if (!footerAlwaysVisible && loadingMore) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isPulling = false;
                // Releasing short of the threshold hides the header again. Releasing while armed
                // opens it to padding 0 and starts the refresh, and releasing during a refresh
                // snaps a dragged header back to 0.
                if (state == 0) {
                    state = 3;
                    animatePaddingTo(-headerHeight);
                } else if (state == 1) {
                    state = 2;
                    updateHeaderState();
                    animatePaddingTo(0);
                    hideFooterDelayed();
                } else if (state == 2) {
                    animatePaddingTo(0);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastMoveY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, negative when it moves down.
                final int move = lastMoveY - (int) event.getY();
                lastMoveY = (int) event.getY();
                if (firstVisibleItem == 0 && !isPulling) {
                    isPulling = true;
                }

                if (isPulling) {
                    // A downward step with the top row visible starts a pull from idle.
                    if (state == 3 && move < 0 && firstVisibleItem == 0) {
                        state = 0;
                        pendingRefresh = false;
                        updateHeaderState();
                    }

                    if (state == 0 || state == 1) {
                        if (firstVisibleItem != 0) {
                            resetHeader();
                            updateHeaderState();
                            return super.onTouchEvent(event);
                        }

                        // The header has been pushed more than its own height out of view, so the
                        // pull is dropped and the list scrolls normally.
                        if (headerView.getPaddingTop() + headerHeight < 0) {
                            resetHeader();
                            updateHeaderState();
                            return super.onTouchEvent(event);
                        }
                        // Moving up shrinks the header, and selecting position 0 holds the list at
                        // the top instead of scrolling the rows.
                        if (move > 0) {
                            setSelection(0);
                        }

                        // A top padding above 10 px arms the refresh and one below 10 disarms it.
                        // A step that changes the state does not move the header.
                        if (state == 0 && headerView.getPaddingTop() > 10) {
                            state = 1;
                            updateHeaderState();
                        } else if (state == 1 && headerView.getPaddingTop() < 10) {
                            state = 0;
                            pendingRefresh = true;
                            updateHeaderState();
                        } else {
                            // The header follows half the finger distance. With a 120 px header at
                            // -120, a 40 px downward step gives move -40 and a padding of -100.
                            final int top = headerView.getPaddingTop() - move / 2;
                            headerView.setPadding(0, top, 0, 0);
                        }
                    }

                    // During a refresh the open header can still be dragged, and it is fixed at
                    // padding 0 once the top row scrolls away.
                    if (state == 2) {
                        if (firstVisibleItem != 0) {
                            headerView.setPadding(0, 0, 0, 0);
                            return super.onTouchEvent(event);
                        }
                        final int top = headerView.getPaddingTop() - move / 2;
                        headerView.setPadding(0, top, 0, 0);
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setFooterViewIsNoDateView(boolean isNoDateView) {
        noDataFooter = isNoDateView;
    }

    /**
     * When true, the next one-argument addFooterView leaves out the loading footer, and that call
     * clears it.
     */
    boolean noDataFooter = false;

    /**
     * 重写此方法以保存ItemClickListener
     */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // The list stays the registered listener so it can shift positions before calling the
        // caller's listener.
        super.setOnItemClickListener(this);
        userItemClickListener = listener;
    }

    /**
     * 重写此方法以保存ItemLongClickListener
     */
    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(this);
        userItemLongClickListener = listener;
    }

    /**
     * 重写此方法以保存scrollListener
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Not passed to super; the list has been its own scroll listener since init and forwards
        // both callbacks.
        userScrollListener = listener;
    }

    /**
     * 设置刷新监听
     */
    public void setRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * 设置提供最后刷新时间的LastRefreshTimeProvider对象
     */
    public void setRefreshingTime(LastRefreshTimeProvider provider) {
        refreshTimeProvider = provider;
    }

    public interface LastRefreshTimeProvider {
        String getTime();
    }

    /**
     * Animates the header's top padding from startPadding to endPadding over 190 ms on the given
     * handler, stepping about every 16 ms.
     */
    final class PaddingAnimator implements Runnable {

        private final Handler handler;

        private final Interpolator interpolator;

        private final int startPadding;

        private final int endPadding;

        private long startTime = -1;

        private int currentPadding = -1;

        private boolean running = true;

        public PaddingAnimator(Handler handler, int startPadding, int endPadding) {
            this.handler = handler;
            this.startPadding = startPadding;
            this.endPadding = endPadding;
            interpolator = new AccelerateDecelerateInterpolator();
        }

        public void cancel() {
            this.running = false;
            this.handler.removeCallbacks(this);
        }

        public void run() {
            // The first run only records the start time, so the padding first changes on the
            // second run.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time is scaled to 0..1000 over 190 ms. Going from -120 to 0, at 95 ms
                // this gives 500, an interpolation of 0.5, a delta of -60 and a padding of -60.
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / 190;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                final int deltaY = Math.round((startPadding - endPadding)
                        * interpolator.getInterpolation(normalizedTime / 1000f));
                this.currentPadding = startPadding - deltaY;

                headerView.setPadding(0, currentPadding, 0, 0);
                AuthUtil.log(TAG, "setPadding.......");
            }

            // Reposts until the padding reaches the end value, which happens once 190 ms have
            // passed and the fraction is 1, or until cancel clears running.
            if (running && (endPadding != currentPadding)) {
                handler.postDelayed(this, 16);
            }
        }

    }
}
