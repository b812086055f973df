/*
 * Abstract compound button built on MyButtonLinearLayout. Once XML inflation finishes, it inflates
 * the layout named by layoutId, finds an icon and a label by id, and adds the result as its child.
 * The inherited press colouring and click handling then cover the whole row. Subclass constructors
 * must set the three ids first.
 */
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
	 * Inflated in onFinishInflate, after the subclass constructor has set layoutId and the view ids.
	 */
	private LinearLayout root;
	private ImageView icon;
	private TextView label;

	public MyBtnLay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		root = (LinearLayout) ActivityHelper.getLayoutInflater(getContext()).inflate(layoutId, null);

		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		icon = (ImageView) root.findViewById(imageViewId);
		label = (TextView) root.findViewById(textViewId);

		addView(root);
	}
}
