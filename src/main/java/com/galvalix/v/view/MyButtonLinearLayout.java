/*
 * LinearLayout that can hold any children, shows pressed feedback through its background instead
 * of a selector, and reports clicks as a proposed checked toggle. Construction installs the touch
 * and click listeners and loads the normal, pressed and active background colours from the app's
 * resources. applyDefaultBackground can later switch it to drawable backgrounds, which take
 * priority over the colours during touches. All press feedback is skipped while the active flag is
 * true.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.gov.zalmetor.study.R;

import com.galvalix.AppResources;
import com.galvalix.app.BitmapUtils;
import com.galvalix.v.view.action.FileActionView.CheckedChangeListener;
import com.galvalix.v.view.action.FileActionView.TouchCallback;

/**
 * <pre>
 * 这类可以添加任何内容了，可以设置点击时、常规时候的颜色，且不设置Selector，调用者可以获取选中状态
 * </pre>
 */
public class MyButtonLinearLayout extends LinearLayout
{

	private TouchCallback touchCallback;
	private CheckedChangeListener checkedListener;

	private Drawable normalDrawable;
	private Drawable pressedDrawable;
	private Drawable hoverDrawable;
	private int normalColor;
	private int pressedColor;
	private int hoverColor;
	private boolean active = false;
	private int fallbackColor = 0;

	public MyButtonLinearLayout(Context context)
	{
		super(context);
		setUpListeners();
	}

	public MyButtonLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setUpListeners();
	}

	/**
	 * Down paints the pressed background and up or cancel paints the normal one. Each falls back
	 * from drawable to a non-zero colour to the BitmapUtils grayscale effect, applied on down and
	 * removed on up.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			Log.e("debug", "MyButtonLinearLayout:" + event.getAction());
			if (isActive())
			{
				if (touchCallback != null)
				{
					TouchCallback callback = touchCallback;
				}
			}
			else
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (pressedDrawable != null)
					{
						v.setBackgroundDrawable(pressedDrawable);
						v.invalidate();
					}
					else if (pressedColor != 0)
					{
						v.setBackgroundColor(pressedColor);
						v.invalidate();
					}
					else
					{
						BitmapUtils.applyGrayscale(v);
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					if (normalDrawable != null)
					{
						v.setBackgroundDrawable(normalDrawable);
						v.invalidate();
					}
					else if (normalColor != 0)
					{
						v.setBackgroundColor(normalColor);
						v.invalidate();
					}
					else
					{
						BitmapUtils.removeGrayscale(v);
					}
				}
				if (touchCallback != null)
				{
					TouchCallback callback = touchCallback;
				}
			}
			// Returning false keeps the event unconsumed, so clickListener is still reached.
			return false;
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (checkedListener != null)
			{
				// Passes the state a toggle would give; the active flag itself is left unchanged.
				checkedListener.onCheckedChanged(v, !isActive());
			}
		}
	};

	private void setUpListeners()
	{
		this.setOnTouchListener(touchListener);
		this.setOnClickListener(clickListener);

		// A resolved colour of 0 counts as no colour. When the normal colour is 0, none of the
		// three fields is stored, so touches fall through to the grayscale effect.
		int normal = getContext().getResources().getColor(AppResources.ColorIds.button_bg_normal);
		int pressed = getContext().getResources().getColor(AppResources.ColorIds.button_bg_pressed);
		int hover = getContext().getResources().getColor(AppResources.ColorIds.button_bg_active);
		if (normal != 0)
		{
			this.setBackgroundColor(normal);
			this.normalColor = normal;
			this.pressedColor = pressed;
			this.hoverColor = hover;
		}
	}

	public final void applyDefaultBackground()
	{
		// The hover slot reuses the pressed drawable resource.
		Drawable n = getResources().getDrawable(R.drawable.video_item_xml);
		Drawable p = getResources().getDrawable(R.drawable.video_item_press_xml);
		Drawable h = getResources().getDrawable(R.drawable.video_item_press_xml);
		if (n != null)
		{
			this.setBackgroundDrawable(n);
		}
		// Read back through getBackground, so if n is null the existing background, such as the
		// colour set at construction, becomes the normal drawable.
		this.normalDrawable = this.getBackground();
		this.pressedDrawable = p;
		this.hoverDrawable = h;
	}

	public final boolean isActive()
	{
		return active;
	}

	public final void setCheckedListener(CheckedChangeListener l)
	{
		this.checkedListener = l;
	}
}
