/*
 * Plain View used as a single-icon button that reports clicks as a proposed toggle of its active
 * flag. Its touch listener swaps the background to pressedDrawable on down and to normalDrawable
 * on up or cancel, using the BitmapUtils grayscale effect when either drawable is null. Press
 * feedback is skipped while the view is active.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galvalix.app.BitmapUtils;
import com.galvalix.v.view.action.FileActionView.CheckedChangeListener;
import com.galvalix.v.view.action.FileActionView.TouchCallback;

/**
 * <pre>
 * 仅仅包含一个 Icon ，要求由 view 实现
 * 本控件将能记录自己的状态，方便设置回调
 * </pre>
 */
public class MyButtonView extends View {

	private TouchCallback touchCallback;
	private CheckedChangeListener checkedListener;
	
	private Drawable normalDrawable;
	private Drawable pressedDrawable;
	private boolean active = false;
	private int stateFlag = 0;
	
	public MyButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpListeners();
	}

	public MyButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUpListeners();
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.e("debug", "MyButtonView:" + event.getAction());
			if (isActive()) {
				if (touchCallback != null) {
					TouchCallback callback = touchCallback;
				}
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (pressedDrawable != null) {
						v.setBackgroundDrawable(pressedDrawable);
						v.invalidate();
					}else{
						BitmapUtils.applyGrayscale(v);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (normalDrawable != null) {
						v.setBackgroundDrawable(normalDrawable);
						v.invalidate();
					}else{
						BitmapUtils.removeGrayscale(v);	
					}
				}
				if (touchCallback != null) {
					TouchCallback callback = touchCallback;
				}
			}
			// Returning false leaves the event unconsumed, so the view still detects the click and
			// calls clickListener.
			return false;
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkedListener != null) {
				// Passes the state a toggle would give; the active flag itself is not changed
				// here.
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
	
}
