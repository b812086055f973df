/*
 * A list row for a video that inflates video_item_view inside a MyButtonLinearLayout and lets
 * callers set its title and a progress bar.
 */
package cn.gov.zalmetor.study.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;

import com.galvalix.app.ActivityHelper;
import com.galvalix.v.view.MyButtonLinearLayout;
import com.galvalix.v.view.MyProgressBar;

public class VideoItemView extends MyButtonLinearLayout {
	private LinearLayout container;
	private TextView titleView;
	private MyProgressBar progressBar;
	
	public VideoItemView(Context context) {
		super(context);
		setUpListeners();
	}

	public VideoItemView(Context context, AttributeSet attr) {
		super(context, attr);
		setUpListeners();
	}
	
	/**
	 * Builds the child views. Both constructors call it, so titleView and progressBar are set
	 * before any setter can run. The null inflate root means the layout params must be applied
	 * here.
	 */
	private void setUpListeners(){
		container = (LinearLayout) ActivityHelper.getLayoutInflater(getContext()).inflate(R.layout.video_item_view, null);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.titleView = (TextView) container.findViewById(R.id.video_item_view_title);
		this.progressBar = (MyProgressBar) container.findViewById(R.id.video_item_view_process);
		addView(container);
	}
	
	public final void setTitle(String title) {
		titleView.setText(title);
	}
	
	public final void setProgress(int maxValue, int progressValue) {
		// The max is set before the value, so the value is set against the new range.
		progressBar.setMax(maxValue);
		progressBar.setProgressValue(progressValue);
	}
}
