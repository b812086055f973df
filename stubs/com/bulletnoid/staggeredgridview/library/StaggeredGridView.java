// Small working replacement of the bulletnoid StaggeredGridView (no registry serves it), written from
// this project's one caller (com.galvalix.w.pulltorefresh.PullToRefreshHeaderFooterStaggeredGridView):
// a plain two-column grid. Short names: a() back to the first item, a(int) the item margin in pixels,
// n whether the first row is shown from its top (kept current on each layout and draw).
package com.bulletnoid.staggeredgridview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class StaggeredGridView extends GridView {
	public boolean n = true;

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(2);
	}

	public void a() {
		setSelection(0);
	}

	public void a(int margin) {
		setHorizontalSpacing(margin);
		setVerticalSpacing(margin);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateAtTop();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		updateAtTop();
	}

	private void updateAtTop() {
		View first = getChildAt(0);
		n = first == null || getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
	}
}
