/*
 * Keeps a LinearLayout of TextView tabs, one per ViewPager page, inside a horizontal scroll view,
 * and draws an indicator bar, a full-width underline and dividers over them. setViewPager builds
 * the tabs and registers a page listener. That listener records the page position and swipe
 * fraction in shared fields, scrolls the strip to keep the tab in view and requests a redraw.
 * onDraw then interpolates the indicator from those fields, and the setters change style fields
 * and either restyle the tabs or redraw.
 */
package com.pelvenix.xposedstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager (the adapter's page titles), an indicator under the current tab
 * that follows the swipe, and a tap on a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    OnTabClickListener onTabClickListener;
    ViewPager pager;
    /**
     * Index of the tab the indicator starts from. setViewPager sets it from the pager, every
     * onPageScrolled call updates it, and onDraw reads it.
     */
    int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the swipe from currentPosition toward the next page, as ViewPager
     * reports it. At 0 the indicator sits exactly under currentPosition.
     */
    private float currentPositionOffset = 0f;
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();

    private boolean shouldExpand = false;
    private int indicatorColor = 0xFF666666;
    private final int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private final int dividerPadding;
    private final int tabPadding;
    private final int scrollOffset;
    private int textSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private int tabBackgroundResId = 0;
    /**
     * Last x passed to scrollTo, so repeated scroll callbacks with the same target do not scroll
     * again.
     */
    private int lastScrollX = 0;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport lets the tab row stretch to the strip's width, which the weighted tabs of
        // shouldExpand rely on. setWillNotDraw(false) is needed because a ViewGroup skips onDraw
        // otherwise, and the indicator would never appear.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorHeight = dp(3);
        underlineHeight = dp(2);
        dividerPadding = dp(12);
        tabPadding = dp(24);
        scrollOffset = dp(52);
        // The default of 12sp is converted to pixels because updateTabStyles applies textSize with
        // COMPLEX_UNIT_PX.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        paint.setAntiAlias(true);
    }

    /**
     * Converts dp to whole pixels by truncation: at density 1.5, dp(3) gives 4 from 4.5.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** The pager must already have its adapter. */
    public void setViewPager(ViewPager viewPager) {
        this.pager = viewPager;
        viewPager.addOnPageChangeListener(new PageListener());
        tabsContainer.removeAllViews();
        // getAdapter() must already be non-null or this throws NullPointerException. The tab count
        // is fixed here, so adapter changes made later add no tabs.
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setOnClickListener(new TabClickListener(this, i));
            tabsContainer.addView(tab, i);
        }
        // Read before updateTabStyles so the indicator and the selected text colour start on the
        // pager's current page rather than on 0.
        currentPosition = viewPager.getCurrentItem();
        updateTabStyles();
        getViewTreeObserver().addOnGlobalLayoutListener(new TabLayoutListener(this));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // With shouldExpand, every tab gets width 0 and weight 1, so the tabs share the
            // strip's width equally and drop their side padding. Otherwise each tab wraps its text
            // plus tabPadding on both sides.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(shouldExpand ? 0 : tabPadding, 0, shouldExpand ? 0 : tabPadding, 0);
            tab.setBackgroundResource(tabBackgroundResId);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Selection comes from pager.getCurrentItem(), not currentPosition, so during a swipe
            // the text colours change only when onPageSelected fires.
            boolean selected = pager != null && i == pager.getCurrentItem();
            tab.setTextColor(selected ? selectedTextColor : textColor);
        }
    }

    void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // offset is how far the swipe has moved into the tab, in px, and scrollOffset keeps that
        // much of the preceding tabs visible on the left. For example, tab left 300, offset 40 and
        // scrollOffset 104 px give scrollTo(236). The first tab at rest skips the subtraction, so
        // it scrolls to its own left edge.
        int newScrollX = tab.getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();

        paint.setColor(indicatorColor);
        // currentPosition must be a valid child index here; otherwise getChildAt returns null and
        // the next line throws.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // During a swipe the indicator moves and stretches towards the next tab.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear interpolation: with offset 0.25, current left 0 and next left 200, lineLeft
            // becomes 50. The right edge moves the same way, so the bar also changes width when
            // the tabs differ in width.
            lineLeft += currentPositionOffset * (nextTab.getLeft() - lineLeft);
            lineRight += currentPositionOffset * (nextTab.getRight() - lineRight);
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, paint);

        paint.setColor(underlineColor);
        // The underline spans the whole tab row and is drawn after the indicator, so it paints
        // over the indicator's bottom underlineHeight pixels.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        paint.setColor(dividerColor);
        // Puts one divider at each tab's right edge except the last, inset by dividerPadding from
        // the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, paint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the leftmost page in view. A swipe from page 2 toward page 3 reports 2
            // with the offset rising toward 1, and at rest it reports the current page with offset
            // 0.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Turns the fraction into pixels of the current tab's width, so the strip scrolls
                // in step with the swipe.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // At rest, this snaps the scroll to the current tab with no offset, which clears
                // any fractional leftover from the last onPageScrolled.
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only recolours the tab text; the indicator position comes from onPageScrolled.
            updateTabStyles();
        }
    }

    public void setViewPagerStateListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Rebuilds the layout params of the tabs that exist; setViewPager applies the current
        // setting again to the tabs it creates.
        updateTabStyles();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    /**
     * The value is in pixels, not dp, and replaces the dp(2) default.
     */
    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /** Size in px. */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    /** A drawable resource for every tab; 0 for none. */
    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }
}
