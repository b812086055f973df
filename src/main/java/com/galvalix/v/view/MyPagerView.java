/*
 * A ViewPager that can advance one page at a time on a repeating Handler loop and reports selected
 * pages to a listener, optionally folded by a page count. startAutoScroll starts the loop. The
 * task advances only while autoScrollEnabled is true, which touch down clears and touch up or
 * cancel sets again, but it reposts itself on every run. Detaching removes the pending task, and
 * attaching reposts it only if startAutoScroll has run.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyPagerView extends ViewPager {
    public interface PageChangeListener {
        public void onPageChanged(int idx);
    }

    /**
     * Zero means onPageSelected reports the raw position; otherwise it reports the position modulo
     * this value.
     */
    private int pageCount = 0;
    /**
     * Delay between advances in ms, read each time the task reposts itself.
     */
    private long interval = 3000;
    private boolean autoScrollEnabled = true;
    private boolean touchEnabled = true;

    private Handler handler;
    private Runnable autoScrollTask;
    /**
     * Set by startAutoScroll and never cleared, so reattaching to a window restarts the loop.
     */
    private boolean autoScrollRunning = false;
    private PageChangeListener pageListener;

    public MyPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyPagerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Position is taken modulo pageCount when set.
                // Position 8 with pageCount 3 reports 2.
                if (MyPagerView.this.getChildCount() > 0) {
                    int pIdx = position;
                    if (pageListener != null) {
                        MyPagerView.this.getChildAt(pIdx);
                        pageListener.onPageChanged((pageCount != 0) ? (pIdx % pageCount) : pIdx);
                    }
                }
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                if (MyPagerView.this.getChildCount() > 0) {
                    int pIdx = position % MyPagerView.this.getChildCount();
                    if (pageListener != null) {
                        MyPagerView.this.getChildAt(pIdx);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                if (MyPagerView.this.getChildCount() > 0) {
                    int pIdx = state % MyPagerView.this.getChildCount();
                    if (pageListener != null) {
                        MyPagerView.this.getChildAt(pIdx);
                    }
                }
            }
        });

        handler = new Handler();
        autoScrollTask = new Runnable() {
            public void run() {
                if (autoScrollEnabled) {
                    if (MyPagerView.this.getAdapter() != null && MyPagerView.this.getAdapter().getCount() > 0) {
                        scrollToNext();
                    }
                }
                // Reposting happens whether or not a page advanced, so a touch or an empty or
                // missing adapter pauses paging without ending the loop.
                handler.postDelayed(this, interval);
            }
        };
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (pageListener != null) {
            }
            // A finger down pauses auto-advance; up or cancel resumes it, even when touchEnabled
            // is false.
            autoScrollEnabled = false;
        }

        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (pageListener != null) {
            }
            autoScrollEnabled = true;
        }

        // With touch disabled the event is not consumed and gestures do not page.
        if (touchEnabled)
            return super.onTouchEvent(ev);
        else
            return false;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (touchEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollRunning) {
            // Removing before posting keeps a single pending task, so repeated attaches do not
            // speed up paging.
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removal comes first so no advance runs against a detached view; autoScrollRunning stays
        // set for the next attach.
        handler.removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    public void setPageCount(final int value) {
        pageCount = value;
    }

    public void scrollToNext() {
        // Wraps from the last item to the first: with 3 items, item 2 goes to 0. Needs an adapter,
        // which the auto-scroll task checks for before calling.
        if (this.getCurrentItem() < this.getAdapter().getCount() - 1) {
            this.setCurrentItem(this.getCurrentItem() + 1);
        } else {
            this.setCurrentItem(0);
        }
    }

    /**
     * Replaces the 3000 ms default with 5000. Each call restarts the single loop, so repeated
     * calls do not advance pages more often.
     */
    public void startAutoScroll() {
        interval = 5000;
        autoScrollRunning = true;
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, interval);
    }

    public void setPageListener(final PageChangeListener value) {
        pageListener = value;
    }
}
