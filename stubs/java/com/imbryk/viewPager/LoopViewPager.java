// Stand-in for the LoopViewPager library (not served by any registry): a support ViewPager that loops, so one swipes past the last page to the first and before the first to the last; positions given and reported are the adapter's real ones.
package com.imbryk.viewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LoopViewPager extends ViewPager {
    private LoopAdapter loopAdapter;
    private OnPageChangeListener outerListener;
    private int lastReal = -1;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new Relay());
    }

    /** Shows real page 0; like ViewPager, setting an adapter reports no page selection. */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            loopAdapter.real.unregisterDataSetObserver(loopAdapter.observer);
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        lastReal = 0;
        super.setCurrentItem(toInner(0), false);
    }

    /** The listener is told real positions (0..count-1). */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        outerListener = listener;
    }

    /** Takes a real position; scrolling to count goes on to the first page and to -1 back to the last. */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (loops()) {
            leaveCopyPage();
            if (!smoothScroll) {
                item = toReal(toInner(item));
            }
        }
        super.setCurrentItem(toInner(item), smoothScroll);
    }

    /** From a copy page to the page it copies, without animation. */
    private void leaveCopyPage() {
        int inner = super.getCurrentItem();
        if (inner == 0 || inner == loopAdapter.real.getCount() + 1) {
            super.setCurrentItem(toInner(toReal(inner)), false);
        }
    }

    private boolean loops() {
        return loopAdapter != null && loopAdapter.real.getCount() > 1;
    }

    private int toInner(int real) {
        return loops() ? real + 1 : real;
    }

    private int toReal(int inner) {
        if (!loops()) {
            return inner;
        }
        int count = loopAdapter.real.getCount();
        return ((inner - 1) % count + count) % count;
    }

    /** Pages of the pager: with more than one real page, a copy of the last before the first and of the first after the last. */
    private class LoopAdapter extends PagerAdapter {
        final PagerAdapter real;
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            real.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            int count = real.getCount();
            return count > 1 ? count + 2 : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return real.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return real.getItemPosition(object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            real.setPrimaryItem(container, toReal(position), object);
        }
    }

    /** Turns pager positions into real ones, and once a copy page has settled jumps to the page it copies. */
    private class Relay implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            if (outerListener != null) {
                outerListener.onPageScrolled(toReal(position), offset, offsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int real = toReal(position);
            if (real != lastReal) {
                lastReal = real;
                if (outerListener != null) {
                    outerListener.onPageSelected(real);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == SCROLL_STATE_IDLE && loops()) {
                leaveCopyPage();
            }
            if (outerListener != null) {
                outerListener.onPageScrollStateChanged(state);
            }
        }
    }
}
