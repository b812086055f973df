/*
 * TextView button with separate normal, pressed and active looks for both background and text,
 * plus a countdown mode that rewrites its text every second. Construction installs the touch and
 * click listeners, loads default colours from app resources, and builds the countdown Runnable on
 * a Handler. setActive switches between the active and normal looks, and startCountdown uses it to
 * show the active look while counting and the normal look at the end. Press feedback runs only
 * while inactive, and a click reports the negated active flag to the checked listener.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;

import com.galvalix.AppResources;
import com.galvalix.app.BitmapUtils;
import com.galvalix.v.view.action.FileActionView.CheckedChangeListener;
import com.galvalix.v.view.action.FileActionView.CountdownListener;
import com.galvalix.v.view.action.FileActionView.TouchCallback;

public class MyButtonTextView extends TextView {

	private TouchCallback touchCallback;
	private CheckedChangeListener checkedListener;
	private CountdownListener countdownListener;

	private Drawable normalDrawable;
	private Drawable pressedDrawable;
	private Drawable activeDrawable;
	private int normalColor;
	private int pressedColor;
	private int activeColor;
	private int normalTextColor;
	private int pressedTextColor;
	private int activeTextColor;
	/**
	 * Template text; every "{second}" in it is replaced by the seconds still left.
	 */
	private String countdownFormat;
	private String finalText;
	/**
	 * Decremented after each tick; the tick that finds it at 0 shows finalText instead.
	 */
	private int secondsLeft;
	private boolean counting;
	private Handler handler;
	private Runnable countdownTask;
	private boolean active = false;
	/**
	 * Set by startCountdown so that the countdown drives setActive at its start and end.
	 */
	private boolean autoToggle = false;

	public MyButtonTextView(Context context) {
		super(context);
		setUpListeners();
	}

	public MyButtonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpListeners();
	}

	public MyButtonTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUpListeners();
	}

	/**
	 * Down sets the pressed background (drawable, else non-zero colour, else grayscale) and, if
	 * non-zero, the pressed text colour. Up or cancel applies the matching normal settings.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.e("debug", "MyButtonTextView:" + event.getAction());
			if (isActive()) {
				if (touchCallback != null) {
					TouchCallback callback = touchCallback;
				}
			} else {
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
					if (pressedTextColor != 0) {
						TextView tv = (TextView)v;
						tv.setTextColor(pressedTextColor);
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
					if (normalTextColor != 0) {
						TextView tv = (TextView)v;
						tv.setTextColor(normalTextColor);
					}
				}
				if (touchCallback != null) {
					TouchCallback callback = touchCallback;
				}
			}
			// Returning false keeps the event unconsumed, so clickListener is still called.
			return false;
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkedListener != null) {
				checkedListener.onCheckedChanged(v, !isActive());
			}
		}
	};

	private void setUpListeners() {
		this.setOnTouchListener(touchListener);
		this.setOnClickListener(clickListener);
		// setBackgroundColors and setTextColors ignore a call whose normal value is 0, leaving the
		// fields at 0 and pushing touches onto the fallbacks.
		this.setBackgroundColors(getResources().getColor(AppResources.ColorIds.button_bg_normal), 
				getResources().getColor(AppResources.ColorIds.button_bg_pressed),
				getResources().getColor(AppResources.ColorIds.button_bg_active));
		this.setTextColors(getResources().getColor(AppResources.ColorIds.button_text_normal), 
				getResources().getColor(AppResources.ColorIds.button_text_pressed),
				getResources().getColor(AppResources.ColorIds.button_text_active));
		
		// A no-argument Handler binds to the constructing thread's Looper, so every countdown tick
		// runs on that thread.
		handler = new Handler();
		// 每秒刷新一次倒计时文字，结束后显示 finalText
		countdownTask = new Runnable() {
			@Override
			public void run() {
				// Example: a count of 3 shows 3, 2 and 1 one second apart, and the fourth run, a
				// second after 1, shows finalText. countdownFormat must be non-null whenever a
				// count above 0 is started.
				if (secondsLeft > 0) {
					if(autoToggle && !isActive()){
						setActive(true);
					}
					counting = true;
					MyButtonTextView.this.setText(countdownFormat.replace("{second}", String.valueOf(secondsLeft)));
					--secondsLeft;
					handler.postDelayed(this, 1000);
				} else {
					// Restores the normal look; autoToggle stays true afterwards.
					if(autoToggle){
						setActive(false);
					}
					counting = false;
					MyButtonTextView.this.setText(finalText);
					if (countdownListener != null) {
						CountdownListener listener = countdownListener;
						isActive();
					}
				}
			}
		};
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
		if (this.active) {
			// Activation changes the look only when an active drawable or a non-zero active colour
			// exists. With both drawables set it uses the active drawable. Otherwise, with a
			// normal colour set, it uses the active colour. Otherwise it copies the current
			// background into a bitmap and multiplies it by gray.
			if(activeDrawable != null || activeColor != 0){
				if (normalDrawable != null && activeDrawable != null) {
					this.setBackgroundDrawable(activeDrawable);
				} else if (normalColor != 0) {
					this.setBackgroundColor(activeColor);
				}else{
					Bitmap bitmap = BitmapUtils.toBitmap(this.getBackground());
					Drawable d = BitmapUtils.toDrawable(bitmap);
					d.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
					this.setBackgroundDrawable(d);
					this.invalidate();
				}
				// The text colour switches only when both the normal and the active text colours
				// are non-zero.
				if (normalTextColor != 0 && activeTextColor != 0) {
					this.setTextColor(activeTextColor);
				}
			}
		} else {
			// Runs whether or not activation changed anything, reapplying the normal drawable,
			// else the normal colour, else removing grayscale.
			if (normalDrawable != null) {
				this.setBackgroundDrawable(normalDrawable);
			} else if (normalColor != 0) {
				this.setBackgroundColor(normalColor);
			}else{
				BitmapUtils.removeGrayscale(this);
			}
			if (normalTextColor != 0) {
				this.setTextColor(normalTextColor);
			}
		}
	}
	
	private int unusedCount = 0;
	
	/**
	 * Overwrites the format, final text and count, then posts the first tick at once; each call
	 * starts its own tick chain alongside any already running.
	 */
	public final void startCountdown(String format, String finish, int second) {
		this.countdownFormat = format;
		this.finalText = finish;
		this.secondsLeft = second;
		this.autoToggle = true;
		handler.post(countdownTask);
	}

	public final void setCheckedListener(CheckedChangeListener l) {
		this.checkedListener = l;
	}
	
	/**
	 * Arguments are drawable resource ids, and an id of 0 or less is skipped. A skipped normal id
	 * keeps the current background, which is then recorded as normalDrawable; skipped pressed or
	 * active slots become null.
	 */
	public final void setBackgroundDrawables(int normal, int pressed, int hover) {
		Drawable d1 = null, d2 = null, d3 = null;
		if (normal > 0) {
			d1 = this.getResources().getDrawable(normal);
		}
		if (pressed > 0) {
			d2 = this.getResources().getDrawable(pressed);
		}
		if (hover > 0) {
			d3 = this.getResources().getDrawable(hover);
		}
		if (d1 != null) {
			this.setBackgroundDrawable(d1);
		}
		this.normalDrawable = this.getBackground();
		this.pressedDrawable = d2;
		this.activeDrawable = d3;
	}

	/**
	 * A normal id of 0 keeps the existing background, often the colour set at construction, as the
	 * normal drawable.
	 */
	public final void setDefaultDrawables() {
		this.setBackgroundDrawables(0, R.drawable.button_round_aide_xml, R.drawable.button_round_aide_press_xml);
	}

    /**
     * A normal colour of 0 ignores the whole call, so pressed and active colours cannot be set on
     * their own.
     */
    public final void setBackgroundColors(int normal, int pressed, int hover) {
        if (normal != 0) {
        	this.setBackgroundColor(normal);
	        this.normalColor = normal;
	        this.pressedColor = pressed;
	        this.activeColor = hover;
        }
    }

    public final void setDefaultColors() {
    	// An active colour of 0 means setActive changes the background only if an active drawable
    	// exists.
    	this.setBackgroundColors(0xffcae6fe, 0xff5d99e3, 0);
    }

	/**
	 * A normal text colour of 0 ignores the call; otherwise the text colour is applied at once and
	 * all three are stored.
	 */
	public final void setTextColors(int normal, int pressed, int hover) {
		if (normal != 0) {
			this.setTextColor(normal);
			this.normalTextColor = normal;
			this.pressedTextColor = pressed;
			this.activeTextColor = hover;
		}
	}

	/**
	 * An active text colour of 0 leaves the text colour unchanged on activation.
	 */
	public final void setTextColorsPair(int normal, int pressed) {
		this.setTextColors(normal, pressed, 0);
	}
}
