/*
 * ImageView that gives press feedback by swapping its own image, and reports clicks as a request
 * to toggle a checked state. The touch listener changes the image on down and restores it on up or
 * cancel, but only while the active flag is false. It returns false, so the click listener still
 * runs and passes the negated active flag to the checked listener.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galvalix.ColorFilters;
import com.galvalix.app.BitmapUtils;
import com.galvalix.v.view.action.FileActionView.CheckedChangeListener;
import com.galvalix.v.view.action.FileActionView.TouchCallback;

/**
 * <pre>
 * 仅仅包含一个 Icon ，要求由 ImageView 实现
 * 本控件将能记录自己的状态，方便设置回调
 * </pre>
 */
public class MyButtonImageView extends ImageView {

	private TouchCallback touchCallback;
	private CheckedChangeListener checkedListener;

	private Drawable normalDrawable;
	private Drawable pressedDrawable;
	private boolean active = false;
	private int stateCode = 0;

	public MyButtonImageView(Context context) {
		super(context);
		setUpListeners();
	}

	public MyButtonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpListeners();
	}

	public MyButtonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setUpListeners();
	}

	/**
	 * Down shows pressedDrawable if set; otherwise it copies the current image through a bitmap
	 * and tints the copy with the pressed colour matrix. Up or cancel restores normalDrawable if
	 * set; otherwise it clears the colour filter on the current image, which is that tinted copy,
	 * removing the tint.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.e("debug", "MyButtonImageView:" + event.getAction());
			if (isActive()) {
				if (touchCallback != null) {
					TouchCallback callback = touchCallback;
				}
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (pressedDrawable != null) {
						ImageView btn = (ImageView)v;
						btn.setImageDrawable(pressedDrawable);
					}else{
						ImageView btn = (ImageView)v;
						Drawable d = BitmapUtils.toDrawable(BitmapUtils.toBitmap(btn.getDrawable()));
						d.setColorFilter(new ColorMatrixColorFilter(ColorFilters.pressedMatrix));
						btn.setImageDrawable(d);
						btn.invalidate();
					}
					
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (normalDrawable != null) {
						ImageView btn = (ImageView)v;
						btn.setImageDrawable(normalDrawable);
					}else{
						ImageView btn = (ImageView)v;
						btn.getDrawable().clearColorFilter();
						btn.setImageDrawable(btn.getDrawable());
						btn.invalidate();
					}
				}
				if (touchCallback != null) {
					TouchCallback callback = touchCallback;
				}
			}
			// Returning false leaves the event unconsumed, so the view's own click detection still
			// reaches clickListener.
			return false;
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkedListener != null) {
				// Reports the state a toggle would give (inactive gives true); the active flag
				// itself is not changed here.
				checkedListener.onCheckedChanged(v, !isActive());
			}
		}
	};

	private void setUpListeners() {
		this.setOnTouchListener(touchListener);
		this.setOnClickListener(clickListener);
	}

	public final boolean isActive() {
		return active;
	}

	public final void setCheckedListener(CheckedChangeListener l) {
		this.checkedListener = l;
	}
}
