/*
 * Hosts three tabs for the course given in the "courseid" extra: schedule, leave and photo
 * fragments. Labels and fragments are kept in two parallel lists, so the label at index i shows
 * the fragment at index i, and each label's TabClickListener holds that index. A click recolors
 * every label, marks its own label red, passes the course id to its fragment as arguments and
 * swaps that fragment into the container. onCreate sets currentTab to -1 before clicking the first
 * label, so that first click is not skipped as already selected.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;

import com.galvalix.app.UiHelper;
import com.galvalix.v.view.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class TeacherFragmentActivity extends BaseFragmentActivity {

	private MyTitleView titleView;
	
	private int courseId;
	private List<TextView> tabLabels;
	private List<Fragment> tabFragments;
	private int currentTab = 0;
	
	// 补充OnTitleButtonListener 类,重写抽象方法
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
		@Override
		public final void onLeftButtonClick() {
			onBackPressed();
		}
		@Override
		public final void onRightButtonClick() {}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle fbundle = this.getIntent().getExtras();
		// Without "courseid" the screen closes before any layout or tab is built, because every
		// tab needs the course id.
		if (!fbundle.containsKey("courseid")) {
			UiHelper.showShortToast(this, "参数出错了!");
			this.finish();
			return;
		}
		courseId = this.getIntent().getExtras().getInt("courseid");
		
		setContentView(R.layout.teacher_fragment_activity);

		titleView = (MyTitleView) findViewById(R.id.teacher_mytitle);
		titleView.setTitle("班主任管理");
		titleView.setTitleListener(titleListener);
		titleView.setLeftText("返回");
		titleView.setRightButtonsVisible(false);

		this.tabLabels = new ArrayList<TextView>();
		this.tabLabels.add((TextView) findViewById(R.id.teacher_frm_lab0));
		this.tabLabels.add((TextView) findViewById(R.id.teacher_frm_lab1));
		this.tabLabels.add((TextView) findViewById(R.id.teacher_frm_lab2));
		for (int i = 0; i < this.tabLabels.size(); i++) {
			this.tabLabels.get(i).setOnClickListener(new TabClickListener(i));
		}
		
		this.tabFragments = new ArrayList<Fragment>();
		// The order here must match the labels above: index 0 is the schedule, 1 is leave, 2 is
		// photos. The same fragment instances are reused each time a tab is reselected.
		this.tabFragments.add(new TeacherScheduleFragment());
		this.tabFragments.add(new TeacherLeaveFragment());
		this.tabFragments.add(new TeacherPhotoFragment());
		
		currentTab = -1;
		this.tabLabels.get(0).callOnClick();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		
	}
	
	// 监听标签点击事件
	public final class TabClickListener implements View.OnClickListener {
		/**
		 * Fixed when the listener is constructed; it is the index into both tabLabels and
		 * tabFragments.
		 */
		private int position = 0;
		
		public TabClickListener(int pos) {
			this.position = pos;
		}
		
		public final void onClick(View v) {
			// Clicking the tab already shown does nothing, so its fragment is not replaced again.
			if (currentTab == this.position) return;
			
			// 设置未选中
			for (int i = 0; i < tabLabels.size(); i++) {
				tabLabels.get(i).setTextColor(getResources().getColor(R.color.mytitle_bg));
			}
			
			// 设置当前选中
			tabLabels.get(this.position).setTextColor(getResources().getColor(R.color.red));
			
			// ViewFragment切换及传参
			Fragment fragment = tabFragments.get(this.position);
			// A fresh Bundle is built on each switch, so the fragment always receives the
			// activity's current course id.
			Bundle args = new Bundle();
			args.putInt("courseid", courseId);
			fragment.setArguments(args);			
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.teacher_container, fragment);
			// commit schedules the replace rather than running it at once. currentTab is updated
			// right after, so a second click on the same label is ignored even before the swap
			// happens.
			transaction.commit();
			
			// 保存当前选中页
			currentTab = this.position;
		}
        
	}
	
}
