/*
 * Returns a pull-to-refresh expandable list view, built from the fragment's activity, as the
 * result of a().
 */
package com.handmark.pulltorefresh.library.extras;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class PullToRefreshExpandableListFragment extends PullToRefreshBaseListFragment {

	@Override
	protected final PullToRefreshBase a() {
		return new PullToRefreshExpandableListView(getActivity());
	}
}
