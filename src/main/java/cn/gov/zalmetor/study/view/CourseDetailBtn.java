/*
 * A compound button view that inflates course_detail_btn into a RelativeLayout and offers setters
 * for its title text, an icon above the title and a count badge.
 */
package cn.gov.zalmetor.study.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;

import com.galvalix.app.ActivityHelper;

public class CourseDetailBtn extends FrameLayout {
	private RelativeLayout container;
	private TextView titleView;
	private TextView totalView;
	
	public CourseDetailBtn(Context context) {
		super(context);
		init();
	}

	public CourseDetailBtn(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}
	
	private void init(){
		// Inflated with a null root, so the XML root's layout params are dropped. Full width and
		// wrap-content height are set here by hand before the view is added as the only child.
		container = (RelativeLayout) ActivityHelper.getLayoutInflater(getContext()).inflate(R.layout.course_detail_btn, null);
		container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		this.titleView = (TextView) container.findViewById(R.id.course_detail_btn_title);
		this.totalView = (TextView) container.findViewById(R.id.course_detail_btn_total);
		addView(container);
	}
	
	public final void setTitleIcon(Drawable drawable) {
		// The drawable goes in the top slot, which places it above the text with no gap.
		titleView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		titleView.setCompoundDrawablePadding(0);
	}
	
	public final void setTitle(String title) {
		titleView.setText(title);
	}
	
	public final void setTotal(int total) {
		// Zero hides the count entirely. Any other value, negative ones included, is shown as its
		// decimal text.
		if (total == 0) {
			totalView.setVisibility(View.GONE);
		}
		else {
			totalView.setVisibility(View.VISIBLE);
			totalView.setText(String.valueOf(total));
		}
	}
}
