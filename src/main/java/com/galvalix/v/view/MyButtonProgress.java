/*
 * RelativeLayout that gives press feedback on its background and reports clicks as a proposed
 * toggle of its active flag. The constructor installs the touch and click listeners and stores
 * normal, pressed and active colours from app resources when the normal colour is non-zero. On
 * touch down and on up or cancel it picks a drawable, then a non-zero colour, then the grayscale
 * effect.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvalix.AppResources;
import com.galvalix.app.BitmapUtils;
import com.galvalix.v.view.action.FileActionView.CheckedChangeListener;

public class MyButtonProgress extends RelativeLayout {

	private CheckedChangeListener checkedListener;

	private Drawable normalDrawable;
	private Drawable pressedDrawable;
	private int normalColor;
	private int pressedColor;
	private int hoverColor;
	private boolean active = false;
	private int stateFlag = 0;

	public MyButtonProgress(Context context, AttributeSet attrs){
		super(context, attrs);
		// Field initialisers run right after super() and before the rest of this constructor body,
		// so both listener fields are already set here.
		this.setOnTouchListener(touchListener);
		this.setOnClickListener(clickListener);

		int normal = getContext().getResources().getColor(AppResources.ColorIds.button_bg_normal);
		int pressed = getContext().getResources().getColor(AppResources.ColorIds.button_bg_pressed);
		int hover = getContext().getResources().getColor(AppResources.ColorIds.button_bg_active);
		// A normal colour of 0 leaves all three colour fields at 0, so touches use the grayscale
		// effect.
		if (normal != 0) {
			this.setBackgroundColor(normal);
			this.normalColor = normal;
			this.pressedColor = pressed;
			this.hoverColor = hover;
		}
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.e("debug", "MyButtonLinearLayout:" + event.getAction());
			if (!isActive()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (pressedDrawable != null) {
						v.setBackgroundDrawable(pressedDrawable);
						v.invalidate();
					}else if(pressedColor != 0){
						v.setBackgroundColor(pressedColor);
						v.invalidate();
					}else{
						BitmapUtils.applyGrayscale(v);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (normalDrawable != null) {
						v.setBackgroundDrawable(normalDrawable);
						v.invalidate();
					}else if(normalColor != 0){
						v.setBackgroundColor(normalColor);
						v.invalidate();
					}else{
						BitmapUtils.removeGrayscale(v);	
					}
				}
			}
			// Returning false leaves the event unconsumed, so clickListener still fires after the
			// touch.
			return false;
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkedListener != null) {
				// Reports the negated active flag as the proposed new state, without changing it.
				checkedListener.onCheckedChanged(v, !isActive());
			}
		}
	};
	
	public final boolean isActive() {
		return active;
	}
}
