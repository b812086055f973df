/*
 * A TextView that always reports itself as focused, so that its marquee scrolling keeps running.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终视为获得焦点的TextView，使走马灯效果持续滚动
 * 
 */
public class MyMarqueeTextView extends TextView {
	public MyMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Marquee text in TextView scrolls only while the view is focused or selected, so returning
	 * true keeps it moving.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
