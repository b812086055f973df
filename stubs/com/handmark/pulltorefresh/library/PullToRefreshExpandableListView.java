// Small working replacement of Android-PullToRefresh's PullToRefreshExpandableListView, written from
// this project's callers (extras.PullToRefreshExpandableListFragment builds it from a Context).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// No id is set here, while the library gives its view android.R.id.list.
		return new ExpandableListView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return PullToRefreshListView.isFirstItemVisible(mRefreshableView);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return PullToRefreshListView.isLastItemVisible(mRefreshableView);
	}
}
