/*
 * Hosts a StaggeredGridView inside PullToRefreshBase for vertical pull-to-refresh.
 * createRefreshableView builds the grid, using an overscroll-forwarding subclass on API 9 and
 * later, and gives it an id. The readiness checks take the Adapter that a() returns and inspect
 * the first or last visible child, in the same way as the multi-column list version. An absent or
 * empty adapter makes both checks report ready.
 */
package com.galvalix.w.pulltorefresh;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.etsy.staggeredgridview.StaggeredGridView;
import cn.gov.zalmetor.study.R;
import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 瀑布流 View
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

    /**
     * An inner class, so the overscroll callback can hand the enclosing container to
     * OverscrollHelper.
     */
    final class OverScrollStaggeredGridView extends StaggeredGridView {

        public OverScrollStaggeredGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // The grid's own overscroll result is kept and returned; the helper is afterwards
            // handed the same deltas, scroll values and touch flag.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(PullToRefreshStaggeredGridView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

            return returnValue;
        }

        /**
         * These three methods throw AbstractMethodError whenever they are called.
         */
        protected void fillGap(boolean down) {
            throw new AbstractMethodError();
        }

        protected int findMotionRow(int y) {
            throw new AbstractMethodError();
        }

        protected void setSelectionInt(int position) {
            throw new AbstractMethodError();
        }
    }

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected final StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        final StaggeredGridView gridView;
        // overScrollBy is a View method only from API 9, so earlier versions get the plain grid
        // without forwarding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            gridView = new OverScrollStaggeredGridView(context, attrs);
        } else {
            gridView = new StaggeredGridView(context, attrs);
        }

        gridView.setId(R.id.gridview);
        return gridView;
    }

    @Override
    protected final boolean isReadyForPullStart() {
        boolean returnValue = true;

        // 判断是否可以继续往下拉动, 依据为第一个子 View 的位置
        Adapter adapter = ((StaggeredGridView) mRefreshableView).a();
        if (null != adapter && !adapter.isEmpty()) {
            final int firstVisiblePosition = ((StaggeredGridView) mRefreshableView).getFirstVisiblePosition();
            // Positions 0 and 1 both count as the top; at position 2 or beyond the result is
            // false.
            if (firstVisiblePosition <= 1) {
                final View firstVisibleChild = ((StaggeredGridView) mRefreshableView).getChildAt(0);
                if (null != firstVisibleChild) {
                    // True only when the first child's top is not above the grid's getTop(); no
                    // child at index 0 falls through to false.
                    return firstVisibleChild.getTop() >= ((StaggeredGridView) mRefreshableView).getTop();
                }
            }
            returnValue = false;
        }

        return returnValue;
    }

    @Override
    protected final boolean isReadyForPullEnd() {
        boolean returnValue = true;

        final Adapter adapter = ((StaggeredGridView) mRefreshableView).a();
        if (null != adapter && !adapter.isEmpty()) {
            final int lastItemIndex = ((StaggeredGridView) mRefreshableView).getCount() - 1;
            final int lastVisiblePosition = ((StaggeredGridView) mRefreshableView).getLastVisiblePosition();

            // 判断最后一个子 View 是否完全可见
            if (lastVisiblePosition >= (lastItemIndex - 1)) {
                final int childIndex = lastVisiblePosition - ((StaggeredGridView) mRefreshableView).getFirstVisiblePosition();
                final View lastVisibleChild = ((StaggeredGridView) mRefreshableView).getChildAt(childIndex);
                if (null != lastVisibleChild) {
                    // True only when that child's bottom does not pass the grid's getBottom(); a
                    // missing child falls through to false.
                    return lastVisibleChild.getBottom() <= ((StaggeredGridView) mRefreshableView).getBottom();
                }
            }
            returnValue = false;
        }

        return returnValue;
    }
}
