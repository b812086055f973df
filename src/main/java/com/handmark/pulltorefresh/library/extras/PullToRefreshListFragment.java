/*
 * Returns a pull-to-refresh list view, built from the fragment's activity, as the result of a().
 */
package com.handmark.pulltorefresh.library.extras;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends PullToRefreshBaseListFragment {

	@Override
	protected final PullToRefreshBase a() {
		return new PullToRefreshListView(getActivity());
	}
}
