// Small working replacement of the etsy StaggeredGridView (no registry serves it), written from this
// project's one caller (com.galvalix.w.pulltorefresh.PullToRefreshStaggeredGridView): a plain
// two-column grid; a() is the adapter getter under its short name.
package com.etsy.staggeredgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class StaggeredGridView extends GridView {

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(2);
	}

	public ListAdapter a() {
		return getAdapter();
	}
}
