// Small working replacement of Android-PullToRefresh's EmptyViewMethodAccessor, written from this
// project's callers: a refreshable view that forwards setEmptyView and keeps its own as setEmptyViewInternal.
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
}
