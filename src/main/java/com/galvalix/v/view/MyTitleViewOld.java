/*
 * Builds an older title bar that inflates the same title layout and adds it as its only child,
 * keeping references to the container, title, spinner and both image buttons. Both image buttons
 * share one touch listener that gives pressed feedback. On press it swaps in a side's pressed
 * drawable when that side's normal drawable is non-null, and otherwise applies a pressed color
 * filter over the current image. On release it restores the normal drawable or filter. Background
 * setters on this view are redirected to the inner container once the container exists.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvalix.AppResources;
import com.galvalix.ColorFilters;
import com.galvalix.app.ActivityHelper;

/**
 * 標題欄的view
 */
public class MyTitleViewOld extends LinearLayout {

	private ImageView leftImageView, rightImageView;
	private RelativeLayout container;
	private ProgressBar progressBar;
	private TextView titleText;

	private Drawable leftNormalDrawable, rightNormalDrawable;
	private Drawable leftPressedDrawable, rightPressedDrawable;

	/**
	 * The drawable swap depends only on the side's normal drawable being non-null, and the pressed
	 * drawable is applied as it is. Any other ImageView passed in falls back to the color filter.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			ImageView btn = (ImageView) view;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 觸碰下去
				if (btn == leftImageView && leftNormalDrawable != null) {
					btn.setImageDrawable(leftPressedDrawable);
				} else if (btn == rightImageView && rightNormalDrawable != null) {
					btn.setImageDrawable(rightPressedDrawable);
				} else {
					btn.setColorFilter(new ColorMatrixColorFilter(ColorFilters.pressed));
					btn.setImageDrawable(btn.getDrawable());
				}

				btn.invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// 觸碰起來
				if (btn == leftImageView && leftNormalDrawable != null) {
					btn.setImageDrawable(leftNormalDrawable);
				} else if (btn == rightImageView && rightNormalDrawable != null) {
					btn.setImageDrawable(rightNormalDrawable);
				} else {
					btn.setColorFilter(new ColorMatrixColorFilter(ColorFilters.normal));
					btn.setImageDrawable(btn.getDrawable());
				}

				btn.invalidate();
			}

			// Returning false leaves the event unconsumed, so the view's own handling continues
			// and the click listener still receives the tap.
			return false;
		}
	};
	
	public interface OldTitleListener {
		
	}
	
	private OldTitleListener listener;

	/**
	 * The buttons are compared by reference, and the listener must be non-null before either
	 * branch is reached.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (listener != null) {
				if (view == leftImageView) {
				} else if (view == rightImageView) {
				}
			}
		}
	};
	
	public MyTitleViewOld(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// With a null parent the inflated root gets no usable layout params, so FILL_PARENT params
		// are set by hand before adding it.
		LinearLayout layout = (LinearLayout) ActivityHelper.getLayoutInflater(this.getContext()).inflate(AppResources.Layout.my_title_view, null);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		container = (RelativeLayout) layout.findViewById(AppResources.Id.title_container);
		progressBar = (ProgressBar) layout.findViewById(AppResources.Id.title_progress);
		titleText = (TextView) layout.findViewById(AppResources.Id.title_text);
		leftImageView = (ImageView) layout.findViewById(AppResources.Id.title_left_image);
		leftImageView.setOnClickListener(clickListener);
		leftImageView.setOnTouchListener(touchListener);
		rightImageView = (ImageView) layout.findViewById(AppResources.Id.title_right_image);
		rightImageView.setOnClickListener(clickListener);
		rightImageView.setOnTouchListener(touchListener);
		
		this.addView(layout);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Colors go to the inner container, so the visible title background changes rather than
		// this outer view's background.
		container.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		// The View constructor sets a layout's background before the container exists.
		if (container == null) {
			super.setBackgroundDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public void setBackgroundResource(int resId) {
		// Resource backgrounds are routed through setBackgroundDrawable. They therefore reach the
		// container, or this view itself while the container is still null during construction.
		setBackgroundDrawable(getResources().getDrawable(resId));
	}

}
