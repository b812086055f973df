/*
 * Shows a course's details and one VideoItemView per lesson. Tapping an item opens a player chosen
 * by that lesson's ThreeScreen value. setLesson and onCreateView may run in either order. Both
 * call refreshViews, which does nothing until the views exist and a lesson is set, so whichever
 * runs last fills the screen.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.c.Course;
import cn.gov.zalmetor.study.view.VideoItemView;

import com.galvalix.app.ActivityHelper;
import com.galvalix.app.DensityUtils;
import com.galvalix.v.view.MyProgressBar;
import com.galvalix.v.view.action.FileActionView;

public class LessonDetailContentFragment extends BaseFragment {
	private ScrollView scrollView;
	
	private TextView titleView, dateView, timeLengthView, creditHourView, learnTypeView,
		learnStatusView;
	
	private MyProgressBar progressBar;
	
	private LinearLayout container;

	private Course lesson;

	private String lessonCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.lesson_detail_content_fragment, null);
		scrollView = (ScrollView)view.findViewById(R.id.lesson_detail_content);
		titleView = (TextView)view.findViewById(R.id.lesson_detail_content_title);
		dateView = (TextView)view.findViewById(R.id.lesson_detail_content_date);
		timeLengthView = (TextView)view.findViewById(R.id.lesson_detail_content_timelength);
		creditHourView = (TextView)view.findViewById(R.id.lesson_detail_content_credithour);
		learnTypeView = (TextView)view.findViewById(R.id.lesson_detail_content_learntype);
		learnStatusView = (TextView)view.findViewById(R.id.lesson_detail_content_learnstatus);
		progressBar = (MyProgressBar)view.findViewById(R.id.lesson_detail_content_learnprocess);
		this.container = (LinearLayout)view.findViewById(R.id.lesson_detail_content_container);
		refreshViews();
		return view;
	}
	
	public final void setLesson(Course items, String code) {
		lesson = items;
		lessonCode = code;
		
		refreshViews();
	}
	
	/**
	 * titleView stands in for all views, since all are found together in onCreateView.
	 */
	private void refreshViews() {
		if (titleView != null) {
			if (lesson != null) {
				scrollView.setVisibility(View.VISIBLE);
				titleView.setText(lesson.getTitle());
				dateView.setText(lesson.getPubDate());
				timeLengthView.setText(String.valueOf(lesson.getTotalTimeLength()) + "分钟");
				creditHourView.setText(String.valueOf(lesson.getCreditHour()));
				// learnType and learnStatus are used directly as array indexes and must fall
				// within the range of those arrays.
				learnTypeView.setText(MainNavConfig.courseTypeNames[lesson.getLearnType()]);
				learnStatusView.setText(Html.fromHtml(MainNavConfig.studyStatusHtml[lesson.getLearnStatus()]));
				// The bar's maximum is the minute length times 60, so a 45-minute course gives
				// 2700, and progress is the total learn position.
				progressBar.setMax((int)lesson.getTotalTimeLength() * 60);
				progressBar.setProgressValue((int)lesson.getTotalLearnPosition());
				
				// Existing items are removed first, so calling this again rebuilds the list
				// instead of adding copies.
				container.removeAllViews();
				for (Course.Lesson one : lesson.getLessons()) {
					VideoItemView view = new VideoItemView(getActivity());
					// Only items after the first get an 8 dp top margin. -1 and -2 are
					// MATCH_PARENT width and WRAP_CONTENT height.
					if (container.getChildCount() > 0) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
						params.topMargin = DensityUtils.dpToPx(getContext(), 8f);
						view.setLayoutParams(params);
					}
					view.setTitle(one.getTitle());
					view.setProgress((int)(one.getTimeLength() * 60f), (int)one.getLearnPosition());
					view.applyDefaultBackground();
					// The tag carries the lesson to the shared click listener, which reads it back
					// on tap.
					view.setTag(one);
					view.setCheckedListener(itemClickListener);
					container.addView(view);
				}
			}
		}
	}
	
	private FileActionView.CheckedChangeListener itemClickListener = new FileActionView.CheckedChangeListener() {
		@Override
		public final void onCheckedChanged(View v, boolean checked) {
			Course.Lesson one = (Course.Lesson)v.getTag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("LessonDetailItem", one);
			bundle.putString("LessonCode", lessonCode);
			// A ThreeScreen value of 1 opens PlaySfpaFragmentActivity, 2 opens
			// PlaySfpbFragmentActivity, and any other value opens PlayActivity. Each receives the
			// lesson and lessonCode.
			if (one.getThreeScreen() == 1)
			{
				ActivityHelper.startActivityWithExtras(getActivity(),
						PlaySfpaFragmentActivity.class, bundle);	
			}
			else if (one.getThreeScreen() == 2)
			{
				ActivityHelper.startActivityWithExtras(getActivity(),
						PlaySfpbFragmentActivity.class, bundle);	
			}
			else
			{
				ActivityHelper.startActivityWithExtras(getActivity(),
						PlayActivity.class, bundle);
			}
		}
	};
}
