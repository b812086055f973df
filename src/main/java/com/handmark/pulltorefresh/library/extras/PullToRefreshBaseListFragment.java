/*
 * onCreateView lets ListFragment inflate its default layout first, then swaps the list for the
 * view returned by a().
 */
package com.handmark.pulltorefresh.library.extras;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A ListFragment whose list sits inside a pull-to-refresh view. a() builds that view; its inner
 * list takes the list's place (and id), so the ListFragment methods work on it.
 */
public abstract class PullToRefreshBaseListFragment extends ListFragment {

	protected abstract PullToRefreshBase a();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		View list = layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) list.getParent();
		// Reusing the list's index and layout params puts the refresh view exactly where the list
		// was among its siblings.
		int index = parent.indexOfChild(list);
		parent.removeViewAt(index);
		PullToRefreshBase refreshView = a();
		// The inner view takes android.R.id.list only after the old list has been removed, so the
		// layout never holds two views with that id.
		refreshView.getRefreshableView().setId(android.R.id.list);
		parent.addView(refreshView, index, list.getLayoutParams());
		return layout;
	}
}
