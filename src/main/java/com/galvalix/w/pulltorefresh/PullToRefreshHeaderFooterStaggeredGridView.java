/*
 * Wraps a StaggeredGridView in PullToRefreshBase as a container that pulls vertically.
 * createRefreshableView builds the grid, using an overscroll-forwarding subclass on API 9 and
 * later so that OverscrollHelper can drive the pull from edge overscrolls. It then applies the
 * stgv_margin dimension as side padding and sets an id. A pull from the start depends on the
 * grid's n field, and a pull from the end is never allowed.
 */
package com.galvalix.w.pulltorefresh;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bulletnoid.staggeredgridview.library.StaggeredGridView;
import cn.gov.zalmetor.study.R;
import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 包含 Header 和 Footer 的瀑布流 View
 */
public class PullToRefreshHeaderFooterStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

    /**
     * An inner class, so the overscroll callback can pass the enclosing container to
     * OverscrollHelper.
     */
    final class OverScrollStaggeredGridView extends StaggeredGridView {
        public OverScrollStaggeredGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // The grid's own result is computed first and returned unchanged; the helper call only
            // adds the container's pull handling.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(PullToRefreshHeaderFooterStaggeredGridView.this, deltaX, scrollX, deltaY, scrollY, getFooterSize(), isTouchEvent);

            return returnValue;
        }

        /**
         * Gives how far the first child extends past the padded viewport, clamped at 0. For
         * example, a child height of 1200 and a view height of 900 with 50 padding top and bottom
         * gives 1200 - 800 = 400. With no children the result is 0.
         */
        private int getFooterSize() {
            int footerSize = 0;
            if (getChildCount() > 0) {
                footerSize = Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
            }
            return footerSize;
        }
    }

    public PullToRefreshHeaderFooterStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected final StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        final StaggeredGridView gridView;
        // View.overScrollBy exists only from API 9 (Gingerbread), so older devices get the plain
        // grid with no overscroll forwarding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            gridView = new OverScrollStaggeredGridView(context, attrs);
        } else {
            gridView = new StaggeredGridView(context, attrs);
        }

        int margin = getResources().getDimensionPixelSize(R.dimen.stgv_margin);
        gridView.a();
        gridView.a(margin);
        gridView.setPadding(margin, 0, margin, 0);
        gridView.setId(R.id.stgv);
        return gridView;
    }

    @Override
    protected final boolean isReadyForPullStart() {
        return ((StaggeredGridView) mRefreshableView).n;

    }

    @Override
    protected final boolean isReadyForPullEnd() {
        // Always false, so a pull from the bottom never begins.
        return false;
    }
}
