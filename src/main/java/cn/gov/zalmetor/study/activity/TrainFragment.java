/*
 * Builds a two-tab training page: two labels above a ViewPager holding two TrainCourseFragment
 * pages, plus an underline image that slides under the selected label. onCreateView sizes the
 * underline and stores one x offset per tab, then calls initTabs and initPages in that order.
 * Tapping a label only moves the pager, and MyOnPageChangeListener does the rest: it animates the
 * underline from the old tab's offset to the new one, swaps the label colours and updates
 * currentTab. The title's right "搜索" button is visible only while the second tab is selected, and
 * it opens the course search screen.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.galvalix.app.AppConfig;
import com.galvalix.v.view.MyTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习
 */
public class TrainFragment extends BaseFragment {
	private MyTitleView titleView;
	private ViewPager viewPager;
	private List<Fragment> pages;// Fragment页面列表
	private List<TextView> tabLabels;
	private ImageView bottomLine;
	private int currentTab = 0;
	/**
	 * Holds the underline's x position for each tab, indexed by tab; onPageSelected reads it with
	 * both the old and the new tab index.
	 */
	private List<Integer> tabOffsets; // 动画图片偏移量

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.train_fragment,null);
		titleView = (MyTitleView) view.findViewById(R.id.train_mytitle);
		titleView.setTitle(MainNavConfig.tabTitles[2]);
		titleView.setTitleListener(titleListener);
		titleView.setLeftButtonsVisible(false);
		titleView.setRightText("搜索");
		titleView.setRightButtonsVisible(false);

		AppConfig.initRealScreenSize(getActivity());
		int CURRENT_TAB_WIDTH = AppConfig.realWidth;

		bottomLine = (ImageView) view.findViewById(R.id.train_frm_bottom_line);
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) bottomLine
				.getLayoutParams();
		// The underline is half the screen wide, one slot per tab; for example a 1080 px screen
		// gives 540.
		lp.width = CURRENT_TAB_WIDTH / 2;
		// Centres the underline in its half-width slot, which rounds down to 0 because the width
		// already fills the slot: a 1081 px screen gives (540.5 - 540) / 2 = 0.25, cast to 0.
		lp.leftMargin = (int) ((CURRENT_TAB_WIDTH / 2f - lp.width) / 2f);
		/**
		 * 初始化图片偏移量
		 */
		tabOffsets = new ArrayList<Integer>();
		// 图片偏移量
		tabOffsets.add(0);
		// The second tab's offset is half the screen width, so on a 1080 px screen the underline
		// slides from 0 to 540.
		tabOffsets.add( (int)(CURRENT_TAB_WIDTH / 2f));
		// initTabs must run first because initPages colours tabLabels.get(0).
		initTabs(view);
		initPages(view);
		
		return view;
	}
	

	private void initTabs(View view){
		tabLabels = new ArrayList<TextView>();
		TextView tabTxt = (TextView) view.findViewById(R.id.train_frm_lab0);
		tabLabels.add(tabTxt);
		tabTxt = (TextView) view.findViewById(R.id.train_frm_lab1);
		tabLabels.add(tabTxt);
		for (int i = 0; i < tabLabels.size(); i++) {
			// Each listener captures its own index, so label i always selects page i.
			tabLabels.get(i).setOnClickListener(new TabClickListener(i));
		}
	}
	
	private void initPages(View view){
		pages = new ArrayList<Fragment>();
		Fragment fragment = new TrainCourseFragment();
		pages.add(fragment);
		fragment = new TrainCourseFragment();
		pages.add(fragment);
		for (int i = 0; i < pages.size(); i++) {
			Bundle b = new Bundle();
			// The two pages are the same class and differ only by this "type" argument, 0 or 1.
			b.putInt("type", i);
			pages.get(i).setArguments(b);
		}
		viewPager = (ViewPager) view.findViewById(R.id.train_frm_vpager);
		// A limit of 3 is more than the two pages, so neither page is destroyed when it goes off
		// screen.
		viewPager.setOffscreenPageLimit(3); // 避免过早销毁界面
		// 设置页面适配器
		viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), pages));
		// 设置页面修改监听器
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		currentTab = 0;
		viewPager.setCurrentItem(currentTab);
		// The first label is coloured directly here, because setting the pager to the page it
		// already shows does not call onPageSelected.
		tabLabels.get(currentTab).setTextColor(getResources().getColor(R.color.mytitle_bg));
	}
	
	/**
	 * Tab标签点击监听器
	 */
	public final class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int i) {
			tabIndex = i;
		}

		@Override
		public final void onClick(View v) {
			viewPager.setCurrentItem(tabIndex);
		}
	}

	//页面的控制器 / 适配器
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public MyFragmentPagerAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the adapter is notified of
			// a change.
			return POSITION_NONE;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			//显示动画
			Animation animation = new TranslateAnimation(tabOffsets.get(currentTab),
					tabOffsets.get(position), 0, 0);// 创建一个横向移动的动画
			// The underline's layout position never moves, so fill-after is what keeps it drawn at
			// the new offset once the slide ends.
			animation.setFillAfter(true);// 动画终止时停留在最后状态
			animation.setDuration(300); // 设置动画执行时间（单位为毫秒）
			bottomLine.startAnimation(animation); // 开始动画
			//改变选中标签的颜色
			tabLabels.get(position).setTextColor(getResources().getColor(R.color.mytitle_bg));
			// The label of the previously selected tab is reset to black before currentTab is
			// overwritten on the next line.
			tabLabels.get(currentTab).setTextColor(getResources().getColor(R.color.black));
			currentTab = position; // 更新当前的页面编号
			if(currentTab == 0){
				titleView.setRightButtonsVisible(false);
			}
			else{
				titleView.setRightButtonsVisible(true);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}
	
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
		@Override
		public final void onLeftButtonClick() {
		}

		@Override
		public final void onRightButtonClick() {
			// Opens the "course_search" screen with an empty string and no extra arguments.
			MainNavConfig.appHelper.load(TrainFragment.this.getActivity(),"course_search","",(Object[]) null);
		}
	};

}
