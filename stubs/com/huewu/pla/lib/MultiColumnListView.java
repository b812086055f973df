// Small working replacement of PLA's MultiColumnListView (no registry serves it), written from this
// project's one caller (com.galvalix.w.pulltorefresh.PullToRefreshMultiColumnListView): a plain
// two-column list of the adapter's rows.
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MultiColumnListView extends GridView {

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Always two columns here, while PLA reads the column count from attributes.
		setNumColumns(2);
	}
}
