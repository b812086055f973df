// Small working replacement of Android-PullToRefresh's OverscrollHelper, written from this project's
// callers: an inner view's overScrollBy reports to its PullToRefreshBase, which shows the header (or
// footer) for a moment when a fling runs past either end.
package com.handmark.pulltorefresh.library;

public final class OverscrollHelper {

	public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY, boolean isTouchEvent) {
		overScrollBy(view, deltaX, scrollX, deltaY, scrollY, 0, isTouchEvent);
	}

	/** scrollRange: how far the inner view itself scrolls; past it the end is overscrolled. */
	public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY, int scrollRange, boolean isTouchEvent) {
		// Touch overscrolls do nothing here; the library uses one to reset a header that a fling
		// left showing.
		if (isTouchEvent) {
			return;
		}
		boolean vertical = view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.VERTICAL;
		int value = vertical ? scrollY + deltaY : scrollX + deltaX;
		if (value < 0) {
			view.overScrolled(value);
		} else if (value > scrollRange) {
			view.overScrolled(value - scrollRange);
		}
	}
}
