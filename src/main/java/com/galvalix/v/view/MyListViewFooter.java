/*
 * The load-more footer row for MyListView. It inflates its layout, keeps the hint text and
 * progress views, and shows one of them according to the state constants. MyListView uses the
 * content's bottom margin as the stretchable pull distance, and hide and show collapse or restore
 * the content height.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalix.AppResources;

/**
 * 可刷新的ListView底部条
 * 
 */
public class MyListViewFooter extends LinearLayout {
	private Context context;

	private View footerContent; // footer内容

	private TextView hintView; // 提示语

	private View loadingView; // 进度

	/**
	 * 构造函数
	 * 
	 */
	public MyListViewFooter(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 构造函数
	 * 
	 */
	public MyListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 */
	private void init(Context context) {
		this.context = context;

		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(AppResources.Layout.listViewFooter, null);
		addView(moreView);
		// The layout params are set after addView, which overrides the params that addView gave
		// the inflated root.
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		footerContent = moreView.findViewById(AppResources.Id.footerContent);
		loadingView = moreView.findViewById(AppResources.Id.footerProgress);
		hintView = (TextView) moreView.findViewById(AppResources.Id.footerHintText);
	}

	/**
	 * 设置状态
	 * 
	 * 仅设置hintView、loadingView的显示状态
	 */
	public void setState(int state) {
		// Both views are hidden first so that exactly one shows afterwards. Any value other than
		// READY or LOADING is handled like NORMAL.
		hintView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(AppResources.StringIds.footerHintReady);
		} else if (state == STATE_LOADING) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(AppResources.StringIds.footerHintNormal);
		}
	}

	/**
	 * 设置marginBottom值（负值忽略）
	 * 
	 */
	public void setBottomMargin(int height) {
		if (height < 0)
			return;
		// The cast requires footerContent's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = height;
		footerContent.setLayoutParams(lp);
	}

	/**
	 * 获取marginBottom值
	 * 
	 */
	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * 隐藏Footer
	 * 
	 */
	public void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		// Collapses the content to 1 pixel. The progress view's visibility is left unchanged.
		lp.height = 1;
		footerContent.setLayoutParams(lp);
		hintView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示Footer
	 * 
	 */
	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		// Restores the natural height that hide replaced.
		lp.height = LayoutParams.WRAP_CONTENT;
		footerContent.setLayoutParams(lp);
		hintView.setVisibility(View.VISIBLE);
	}

	// 普通情况
	public final static int STATE_NORMAL = 0;

	// 准备就绪的情况
	public final static int STATE_READY = 1;

	// 正在加载的情况
	public final static int STATE_LOADING = 2;
}
