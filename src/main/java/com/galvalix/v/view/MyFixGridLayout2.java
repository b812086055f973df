/*
 * Lays children out on a fixed grid of equal cells and draws a blue border around the view's own
 * bounds before the children. onMeasure measures every child against the cell size and sizes the
 * view as if all children sat in one row and one column. onLayout then fills rows left to right,
 * centring each child in its cell and wrapping after the last column. The cell size comes only
 * from the two fields, both fixed at 1.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定单元格大小的网格布局，并在边缘绘制蓝色边框
 * 
 */
public class MyFixGridLayout2 extends ViewGroup {
	private int cellWidth = 1;
	private int cellHeight = 1;

	public MyFixGridLayout2(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	public MyFixGridLayout2(Context context, AttributeSet attributeset, int i) {
		super(context, attributeset, i);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = cellWidth;
		int height = cellHeight;
		// The column count is the integer division of the view's width by the cell width. For
		// example, a width of 300 and cellWidth 1 gives 300 columns.
		int columns = (right - left) / width;
		if (columns < 0) {
			columns = 1;
		}
		int childCount = getChildCount();
		int column = 0;
		int x = 0;
		int y = 0;
		for (int index = 0; index < childCount; index++) {
			View view = getChildAt(index);
			int childWidth = view.getMeasuredWidth();
			int childHeight = view.getMeasuredHeight();
			// Centres the child in its cell, and integer division truncates toward zero. With cell
			// 1 and a measured child width of 5, the offset is (1 - 5) / 2 = -2, so a larger child
			// overhangs its cell evenly on both sides.
			int childLeft = (width - childWidth) / 2 + x;
			int childTop = (height - childHeight) / 2 + y;
			view.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
			// Wraps after the last column. With 3 columns, children 0 to 2 go at y = 0 and child 3
			// starts again at x = 0 with y += height.
			if (column >= columns - 1) {
				column = 0;
				x = 0;
				y += height;
			} else {
				column++;
				x += width;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both child specs carry the cell size with the same fixed mode value, so every child is
		// measured against a single cell.
		int childWidthSpec = android.view.View.MeasureSpec.makeMeasureSpec(cellWidth, -2147483648);
		int childHeightSpec = android.view.View.MeasureSpec.makeMeasureSpec(cellHeight, -2147483648);
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			getChildAt(index).measure(childWidthSpec, childHeightSpec);
		}

		// Each dimension is childCount times the cell size, which the parent's specs then limit
		// through resolveSize.
		int measuredWidth = childCount * cellWidth;
		int measuredHeight = childCount * cellHeight;
		measuredWidth = resolveSize(measuredWidth, widthMeasureSpec);
		measuredHeight = resolveSize(measuredHeight, heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Rect r = new Rect(0, 0, width, height);
		Paint p = new Paint();
		p.setColor(Color.BLUE);
		p.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the rectangle's edges, so half of the 10-pixel width lies
		// outside the view's area.
		p.setStrokeWidth(10);
		p.setAntiAlias(true);
		canvas.drawRect(r, p);
		// The border is drawn before super.dispatchDraw, so the children paint over it where they
		// overlap.
		super.dispatchDraw(canvas);
	}
}
