/*
 * Builds a title bar from an inflated layout holding a title text, a progress spinner, and on each
 * side an image button and a text button that fill the same role. All four buttons report through
 * one shared checked-change listener. That listener forwards a checked event from either left
 * button to onLeftButtonClick and from either right button to onRightButtonClick on the registered
 * OnTitleButtonListener. When a side is shown, it shows its text button once setLeftText or
 * setRightText has been called, and its image button otherwise. The right side starts hidden, and
 * registering a listener or setting side text reveals it.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.v.view.action.FileActionView;

public class MyTitleView extends LinearLayout {

	/**
	 * Each side has two buttons, but both report through the same single method, so a listener
	 * cannot tell whether the image or the text button was tapped.
	 */
	public interface OnTitleButtonListener {
		public void onLeftButtonClick();
		public void onRightButtonClick();
	}
	
	private RelativeLayout container;
	private TextView titleText;
	private ProgressBar progressBar;
	private MyButtonImageView leftImageButton, rightImageButton;
	private MyButtonTextView leftTextButton, rightTextButton;
	/**
	 * These flags make the visibility methods choose the text button over the image button. They
	 * are set by setLeftText and setRightText and are never cleared, so a side stays in text mode
	 * once its text has been set.
	 */
	private boolean leftTextSet = false, rightTextSet = false;
	
	private OnTitleButtonListener titleListener;
	
	
	public MyTitleView(Context context) {
		super(context);
		initViews();
	}

	public MyTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	/**
	 * One instance is shared by all four buttons, and it tells the sides apart by comparing
	 * references with the fields. For that reason, the fields must be assigned before any button
	 * can fire it.
	 */
	private FileActionView.CheckedChangeListener buttonFocusListener;
	
	private void initViews() {
		buttonFocusListener = new FileActionView.CheckedChangeListener() {
			@Override
			public void onCheckedChanged(View sender, boolean checked) {
				// Only a change to checked counts as a click, so unchecked events are ignored.
				// Nothing is forwarded while no listener is set.
				if (checked == true) {
					if (titleListener != null) {
						if (sender == leftImageButton || sender == leftTextButton) {
							titleListener.onLeftButtonClick();
						}
						if (sender == rightImageButton || sender == rightTextButton) {
							titleListener.onRightButtonClick();
						}
					}
				}
			}
		};
		
		// The layout is inflated against this view but not attached. The returned root is the
		// inner LinearLayout, which is cast here and added as a child at the end of the method.
		LinearLayout layout = (LinearLayout) ActivityHelper.getLayoutInflater(this.getContext()).inflate(AppResources.Layout.my_title_view, this, false);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		container = (RelativeLayout) layout.findViewById(AppResources.Id.title_container);
		titleText = (TextView) layout.findViewById(AppResources.Id.title_text);
		progressBar = (ProgressBar) layout.findViewById(AppResources.Id.title_progress);
		
		leftImageButton = (MyButtonImageView) layout.findViewById(AppResources.Id.title_left_image);
		leftImageButton.setCheckedListener(buttonFocusListener);
		rightImageButton = (MyButtonImageView) layout.findViewById(AppResources.Id.title_right_image);
		rightImageButton.setCheckedListener(buttonFocusListener);
		leftTextButton = (MyButtonTextView) layout.findViewById(AppResources.Id.title_left_text);
		leftTextButton.setCheckedListener(buttonFocusListener);
		rightTextButton = (MyButtonTextView) layout.findViewById(AppResources.Id.title_right_text);
		rightTextButton.setCheckedListener(buttonFocusListener);
		
		// A color resource that resolves to 0 (fully transparent) is treated as unset, which
		// leaves the layout's own background in place.
		if (getResources().getColor(AppResources.ColorIds.title_bar_background) != 0) { container.setBackgroundColor(getResources().getColor(AppResources.ColorIds.title_bar_background)); }
		// The normal color alone decides whether the whole triple is applied. When it is non-zero,
		// the selected and pressed colors are applied as well, whatever their values.
		if (getResources().getColor(AppResources.ColorIds.title_button_background_normal) != 0) {
			leftTextButton.setBackgroundColors(getResources().getColor(AppResources.ColorIds.title_button_background_normal), getResources().getColor(AppResources.ColorIds.title_button_background_selected), getResources().getColor(AppResources.ColorIds.title_button_background_pressed));
			rightTextButton.setBackgroundColors(getResources().getColor(AppResources.ColorIds.title_button_background_normal), getResources().getColor(AppResources.ColorIds.title_button_background_selected), getResources().getColor(AppResources.ColorIds.title_button_background_pressed));
		}
		if (getResources().getColor(AppResources.ColorIds.title_button_text_normal) != 0) {
			leftTextButton.setTextColors(getResources().getColor(AppResources.ColorIds.title_button_text_normal), getResources().getColor(AppResources.ColorIds.title_button_text_selected), getResources().getColor(AppResources.ColorIds.title_button_text_pressed));
			rightTextButton.setTextColors(getResources().getColor(AppResources.ColorIds.title_button_text_normal), getResources().getColor(AppResources.ColorIds.title_button_text_selected), getResources().getColor(AppResources.ColorIds.title_button_text_pressed));
		}
		
		// Only the right side is hidden here. The left side keeps the visibility declared in the
		// layout until a left setter or setTitleListener runs.
		setRightButtonsVisible(false);
		this.addView(layout);
	}
	
	public final void setTitleBackgroundColor(int color) {
		// Zero is skipped, so a fully transparent color can never be applied through this method.
		if (color != 0) { container.setBackgroundColor(color); }
	}
	
	public final void setTitle(String text) {
		titleText.setText(text);
	}
	
	public final void setTitleTextColor(int color) {
		titleText.setTextColor(color);
	}
	
	/**
	 * This puts the left side into text mode for good. After it, setLeftButtonsVisible(true) shows
	 * the text button and keeps the image button hidden.
	 */
	public final void setLeftText(String text) {
		leftTextButton.setText(text);
		leftTextSet = true;
		
		setLeftButtonsVisible(true);
	}
	
	public final void setLeftTextColor(int color) {
		leftTextButton.setTextColor(color);
	}
	
	public final void emphasizeLeftText() {
		// The size is fixed at 18sp, and no method in this class restores the previous size.
		leftTextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	}
	
	public final void setRightText(String text) {
		rightTextButton.setText(text);
		rightTextSet = true;
		
		setRightButtonsVisible(true);
	}
	
	public final void setRightTextColor(int color) {
		rightTextButton.setTextColor(color);
	}
	
	public final void emphasizeRightText() {
		rightTextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	}
	
	/**
	 * Hidden buttons use INVISIBLE rather than GONE, so they keep their layout space. For example,
	 * visible=true before setLeftText shows only the image button, and after setLeftText shows
	 * only the text button.
	 */
	public final void setLeftButtonsVisible(boolean visible) {
		if (visible == true) {
			if (!leftTextSet) {
				leftImageButton.setVisibility(View.VISIBLE);
				leftTextButton.setVisibility(View.INVISIBLE);
			} else {
				leftImageButton.setVisibility(View.INVISIBLE);
				leftTextButton.setVisibility(View.VISIBLE);
			}
		} else {
			leftImageButton.setVisibility(View.INVISIBLE);
			leftTextButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public final void setRightButtonsVisible(boolean visible) {
		if (visible == true) {
			if (!rightTextSet) {
				rightImageButton.setVisibility(View.VISIBLE);
				rightTextButton.setVisibility(View.INVISIBLE);
			} else {
				rightImageButton.setVisibility(View.INVISIBLE);
				rightTextButton.setVisibility(View.VISIBLE);
			}
		} else {
			rightImageButton.setVisibility(View.INVISIBLE);
			rightTextButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * INVISIBLE keeps the title's space while the spinner shows, and hideProgress reverses both
	 * changes.
	 */
	public final void showProgress() {
		titleText.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public final void hideProgress() {
		titleText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Registering a listener also makes both sides visible, each showing its image or text button
	 * according to the text flags. Passing null still shows both sides.
	 */
	public final void setTitleListener(OnTitleButtonListener listener) {
		titleListener = listener;
		
		setLeftButtonsVisible(true);
		setRightButtonsVisible(true);
	}
	
}
