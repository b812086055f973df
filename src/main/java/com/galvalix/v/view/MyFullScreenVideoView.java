/*
 * A VideoView that takes all the space its parent offers and ignores the video's aspect ratio.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 支持全屏播放视频
 * 
 */
public class MyFullScreenVideoView extends VideoView {

	public MyFullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * getDefaultSize returns the spec size under EXACTLY or AT_MOST and 0 under UNSPECIFIED.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 让VideoView的大小等于parent view的大小
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
