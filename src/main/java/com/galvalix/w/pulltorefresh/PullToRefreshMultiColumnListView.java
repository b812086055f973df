/*
 * Hosts a MultiColumnListView inside PullToRefreshBase for vertical pull-to-refresh.
 * createRefreshableView builds the list, as an overscroll-forwarding subclass on API 9 and later,
 * and both variants implement EmptyViewMethodAccessor. The two readiness checks inspect the
 * adapter and the first or last visible child to decide whether a pull may start at the top or the
 * bottom. With no adapter or an empty one, both checks report ready.
 */
package com.galvalix.w.pulltorefresh;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import cn.gov.zalmetor.study.R;
import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.huewu.pla.lib.MultiColumnListView;

public class PullToRefreshMultiColumnListView extends PullToRefreshBase<MultiColumnListView> {
    /**
     * Both setEmptyView and setEmptyViewInternal end in the list's own setEmptyView, so the
     * accessor interface gives PullToRefreshBase a direct path to it.
     */
    class ColumnListViewHost extends MultiColumnListView implements EmptyViewMethodAccessor {

        public ColumnListViewHost(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public final void setEmptyView(View emptyView) {
            setEmptyViewInternal(emptyView);
        }

        @Override
        public final void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }

    /**
     * Extends the host class rather than the plain list, so the empty-view accessor is kept on API
     * 9 and later too.
     */
    final class OverScrollColumnListView extends ColumnListViewHost {
        public OverScrollColumnListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                    isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(PullToRefreshMultiColumnListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

            return returnValue;
        }
    }

    public PullToRefreshMultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected final MultiColumnListView createRefreshableView(Context context, AttributeSet attrs) {
        final MultiColumnListView listView;
        if (Build.VERSION.SDK_INT >= 9) {
            listView = new OverScrollColumnListView(context, attrs);
        } else {
            listView = new ColumnListViewHost(context, attrs);
        }
        listView.setId(R.id.gridview);
        return listView;
    }

    @Override
    protected final boolean isReadyForPullStart() {
        boolean returnValue = true;

        // 判断是否可以继续往下拉动, 依据为第一个子 View 的位置
        Adapter adapter = ((MultiColumnListView) mRefreshableView).getAdapter();
        if (null != adapter && !adapter.isEmpty()) {
            final int firstVisiblePosition = ((MultiColumnListView) mRefreshableView).getFirstVisiblePosition();
            // Positions 0 and 1 both count as the top; at position 2, for example, the child check
            // is skipped and the result is false.
            if (firstVisiblePosition <= 1) {
                final View firstVisibleChild = ((MultiColumnListView) mRefreshableView).getChildAt(0);
                if (null != firstVisibleChild) {
                    // True only when the first child's top is not above the list's getTop() value;
                    // a missing child falls through to false.
                    return firstVisibleChild.getTop() >= ((MultiColumnListView) mRefreshableView).getTop();
                }
            }
            returnValue = false;
        }

        return returnValue;
    }

    @Override
    protected final boolean isReadyForPullEnd() {
        boolean returnValue = true;

        final Adapter adapter = ((MultiColumnListView) mRefreshableView).getAdapter();
        if (null != adapter && !adapter.isEmpty()) {
            final int lastItemIndex = ((MultiColumnListView) mRefreshableView).getCount() - 1;
            final int lastVisiblePosition = ((MultiColumnListView) mRefreshableView).getLastVisiblePosition();

            // 判断最后一个子 View 是否完全可见
            if (lastVisiblePosition >= (lastItemIndex - 1)) {
                // getChildAt takes an index among the attached children, so the adapter position
                // is offset by the first visible position, for example 19 - 12 = 7.
                final int childIndex = lastVisiblePosition - ((MultiColumnListView) mRefreshableView).getFirstVisiblePosition();
                final View lastVisibleChild = ((MultiColumnListView) mRefreshableView).getChildAt(childIndex);
                if (null != lastVisibleChild) {
                    return lastVisibleChild.getBottom() <= ((MultiColumnListView) mRefreshableView).getBottom();
                }
            }
            returnValue = false;
        }

        return returnValue;
    }
}
