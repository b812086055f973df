/*
 * The pull-to-refresh header row for MyListView. Its inflated container starts at height 0, and
 * MyListView reveals it by changing that height. Bottom gravity keeps the contents at the lower
 * edge as it grows. setState swaps the arrow and progress bar, changes the hint text and rotates
 * the arrow, and it remembers the current state so that repeated calls on every move do nothing.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalix.AppResources;

/**
 * 可刷新的ListView头部条
 * 
 */
public class MyListViewHeader extends LinearLayout {
	private LinearLayout container; // 整个控件
	private ImageView arrowView; // 向上箭头图片
	private TextView statusText; // 状态语
	private ProgressBar progressBar; // 进度
	private TextView timeText; // 刷新时间
	private int state = STATE_NORMAL; // 当前状态
	private Animation rotateUpAnimation; // 箭头向上旋转动画
	private Animation rotateDownAnimation; // 恢复到初始动画
	private final int rotateDuration = 180; // 箭头旋转动画时长（毫秒）

	/**
	 * 构造函数
	 * 
	 */
	public MyListViewHeader(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 构造函数
	 * 
	 */
	public MyListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化Header内部各个控件（如向上箭头、状态语、刷新时间等）
	 * 
	 */
	private void init(Context context) {
		container = (LinearLayout) LayoutInflater.from(context).inflate(AppResources.Layout.listViewHeader, null);
		// Height 0 hides the header until setVisibleHeight enlarges it.
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);

		// The lookups run on this view after the container is added, so they find the inflated
		// children.
		arrowView = (ImageView) findViewById(AppResources.Id.headerArrow);
		statusText = (TextView) findViewById(AppResources.Id.headerHintText);
		progressBar = (ProgressBar) findViewById(AppResources.Id.headerProgressBar);
		timeText = (TextView) findViewById(AppResources.Id.headerTimeText);

		// Rotates half a turn about the arrow's centre. fillAfter keeps the final angle after the
		// animation ends.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(rotateDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(rotateDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	/**
	 * 设置状态
	 * 
	 * 通过预设rotateUpAnimation/rotateDownAnimation动画、progressBar、statusText的显示状态来实现功能切换效果
	 */
	public void setState(int state) {
		// Skipping repeats keeps each move event from restarting the arrow animation.
		if (state == this.state) {
			return;
		}

		// 显示进度
		if (state == STATE_REFRESHING) {
			arrowView.clearAnimation();
			arrowView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// Leaving READY plays the rotation back down. Leaving REFRESHING clears any leftover
			// animation.
			if (this.state == STATE_READY) {
				arrowView.startAnimation(rotateDownAnimation);
			}
			if (this.state == STATE_REFRESHING) {
				arrowView.clearAnimation();
			}
			statusText.setText(AppResources.StringIds.headerHintNormal);
			break;
		case STATE_READY:
			if (this.state != STATE_READY) {
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateUpAnimation);
				statusText.setText(AppResources.StringIds.headerHintReady);
			}
			break;
		case STATE_REFRESHING:
			statusText.setText(AppResources.StringIds.headerHintLoading);
			break;
		default:
			break;
		}

		this.state = state;
	}

	/**
	 * 设置刷新时间
	 * 
	 */
	public void setTimeText(String text) {
		timeText.setText(text);
	}

	/**
	 * 设置控件高度（间接引起滚动条移动）
	 * 
	 */
	public void setVisibleHeight(int height) {
		// Negative heights are clamped to 0.
		height = height < 0 ? 0 : height;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	/**
	 * 获取控件高度
	 * 
	 */
	public int getVisibleHeight() {
		// Returns the height from the last layout, not the value just set, so it lags
		// setVisibleHeight until the next layout pass.
		return container.getHeight();
	}

	// 普通情况
	public final static int STATE_NORMAL = 0;

	// 准备就绪的情况
	public final static int STATE_READY = 1;

	// 正在刷新的情况
	public final static int STATE_REFRESHING = 2;
}
