/*
 * ViewGroup that places visible children left to right in rows, wrapping to a new row when the
 * next child would pass the available width. onMeasure and onLayout run the same row walk, so
 * child positions agree with the measured height. Row height is taken from the current child, so
 * rows line up only when all children share one height.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** 子视图按行从左到右排列，超出宽度时换到下一行 */
public class MyFixGridLayout extends ViewGroup {

	public MyFixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFixGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		int currentSpecWidth = 0;
		int currentSpecHeight = 0;
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			final View child = getChildAt(index);
			if (child.getVisibility() != View.GONE) {
				// Passing 0 for both specs means UNSPECIFIED, so each child reports its natural
				// size whatever the parent width.
				child.measure(0, 0);
				final int childMeasuredWidth = child.getMeasuredWidth();
				final int childMeasuredHeight = child.getMeasuredHeight();
				currentSpecWidth += childMeasuredWidth;
				// Height is (row index + 1) times this child's height. Example: width 300 and
				// three 120x40 children give running widths of 120 and 240, then 360, which is
				// over 300 and wraps to row 1, so the height is 80.
				height = currentSpecHeight * childMeasuredHeight + childMeasuredHeight;
				if (currentSpecWidth > width) {
					currentSpecWidth = childMeasuredWidth;
					currentSpecHeight++;
					height = currentSpecHeight * childMeasuredHeight + childMeasuredHeight;
				}
			}
		}
		// The width is the spec size as given, whatever the spec mode.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = 0;
		int height = 0;
		int currentSpecWidth = 0;
		int currentSpecHeight = 0;
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			final View child = getChildAt(index);
			if (child.getVisibility() != View.GONE) {
				width = right - left;
				final int childMeasuredWidth = child.getMeasuredWidth();
				final int childMeasuredHeight = child.getMeasuredHeight();
				currentSpecWidth += childMeasuredWidth;
				height = currentSpecHeight * childMeasuredHeight + childMeasuredHeight;
				if (currentSpecWidth > width) {
					currentSpecWidth = childMeasuredWidth;
					currentSpecHeight++;
					height = currentSpecHeight * childMeasuredHeight + childMeasuredHeight;
				}
				// The right edge is the running width and the top is the row bottom minus the
				// child's height. In the example above, the third child lands at 0,40 to 120,80.
				child.layout(currentSpecWidth - childMeasuredWidth, height - childMeasuredHeight, currentSpecWidth, height);
			}
		}
	}

}
