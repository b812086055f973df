package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalix.app.ActivityHelper;

/** 自定义Button */
public abstract class MyBtnLay extends MyButtonLinearLayout {
	protected int layoutId;
	protected int imageViewId;
	protected int textViewId;

	/**
	 * The field initializer runs after super() returns and before the constructor body, so root is
	 * ready for the body below.
	 */
	private LinearLayout root = (LinearLayout) ActivityHelper.getLayoutInflater(getContext()).inflate(layoutId, null);
	private ImageView icon;
	private TextView label;

	public MyBtnLay(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The inflated content spans the full width. Press and click handling comes from
		// MyButtonLinearLayout and covers the whole wrapper.
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		icon = (ImageView) root.findViewById(imageViewId);
		label = (TextView) root.findViewById(textViewId);

		addView(root);
	}
}
