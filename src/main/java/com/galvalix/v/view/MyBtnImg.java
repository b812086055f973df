/*
 * Abstract compound button that inflates a layout chosen by its subclass into itself once XML
 * inflation finishes, finds an image button and a label in that layout by id, and passes the image
 * button's checked changes outward with this whole view as the source. Subclass constructors must
 * set layoutId, imageViewId and textViewId, because onFinishInflate reads them.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalix.app.ActivityHelper;
import com.galvalix.v.view.action.FileActionView.CheckedChangeListener;

/** 自定义Button */
public abstract class MyBtnImg extends LinearLayout {
	protected int layoutId;
	protected int imageViewId;
	protected int textViewId;

	/**
	 * Inflated in onFinishInflate, after the subclass constructor has set layoutId and the view ids.
	 */
	private LinearLayout root;
	private MyButtonImageView imageButton;
	private TextView label;
	
	/**
	 * Outer listener; it receives this MyBtnImg, not the inner image view, as the source view.
	 */
	private CheckedChangeListener checkedListener;

	public MyBtnImg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflating with a null parent drops the layout root's own params, so the next line sets
		// match-parent width and wrap-content height explicitly.
		root = (LinearLayout) ActivityHelper.getLayoutInflater(getContext()).inflate(layoutId, null);

		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		imageButton = (MyButtonImageView) root.findViewById(imageViewId);
		imageButton.setCheckedListener(new CheckedChangeListener() {
			@Override
			public void onCheckedChanged(View v, boolean isChecked) {
				if(checkedListener != null){
					checkedListener.onCheckedChanged(MyBtnImg.this, isChecked);
				}
			}
		});
		label = (TextView) root.findViewById(textViewId);

		addView(root);
	}
}
