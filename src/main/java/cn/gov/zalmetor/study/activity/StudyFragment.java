/*
 * Builds the study tab screen: a title bar with a search button, five tab labels and a ViewPager
 * of five list fragments. Labels and pages share the same index, so a tap on a label switches the
 * page, and the page listener moves the highlight from the old label to the new one. selectTab
 * lets other code switch pages in the same way once the view exists.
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
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.galvalix.v.view.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class StudyFragment extends BaseFragment {
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private List<TextView> tabLabels;
    private MyTitleView titleView;
    private int currentTab = 0;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without a parent; the caller attaches the returned view.
        View rootView = inflater.inflate(R.layout.study_fragment, null);
        
        titleView = (MyTitleView) rootView.findViewById(R.id.study_mytitle);
        // Takes the second entry of the shared tab titles as this screen's title.
        titleView.setTitle(MainNavConfig.tabTitles[1]);
        titleView.setTitleListener(titleListener);
        titleView.setLeftButtonsVisible(false);
        titleView.setRightText("搜索");

        //捕捉标签点击事件:
        tabLabels = new ArrayList<TextView>();
        // The order here fixes each label's index and must match the page order in setupPages.
        tabLabels.add((TextView) rootView.findViewById(R.id.study_frm_lab0));
        tabLabels.add((TextView) rootView.findViewById(R.id.study_frm_lab1));
        tabLabels.add((TextView) rootView.findViewById(R.id.study_frm_lab2));
        tabLabels.add((TextView) rootView.findViewById(R.id.study_frm_lab3));
        tabLabels.add((TextView) rootView.findViewById(R.id.study_frm_lab4));
        for (int i = 0; i < tabLabels.size(); i++) {
            tabLabels.get(i).setOnClickListener(new StudyTabListener(i));
        }
        
        setupPages(rootView);
        
        return rootView;
    }
    
    /**
     * Pages 0, 1 and 4 are lesson lists with "type" 0, 1 and 2, e.g. page 4 gets type 2, not 4.
     * Pages 2 and 3 are other fragment classes and get an empty Bundle.
     */
    private void setupPages(View rootView) {
        fragments = new ArrayList<Fragment>();
        fragments.add(new StudyLessonFragment());
        fragments.add(new StudyLessonFragment());
        fragments.add(new StudyLessonSubjectFragment());
        fragments.add(new StudyLessonSortFragment());
        fragments.add(new StudyLessonFragment());
        for (int i = 0; i < fragments.size(); i++) {
            Bundle bundle = new Bundle();
            if (i == 4) {
                bundle.putInt("type", 2);
            } else if (i != 2 && i != 3) {
                bundle.putInt("type", i);
            }
            fragments.get(i).setArguments(bundle);
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.study_frm_vpager);
        // With five pages and a limit of 3, a page more than three positions from the current one
        // may lose its view, e.g. page 4 while page 0 is shown.
        viewPager.setOffscreenPageLimit(3);
        // The pages are nested in this fragment, so they use its child fragment manager.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        
        currentTab = 0;
        // onPageSelected does not fire for the first page, so tab 0 is highlighted by hand.
        tabLabels.get(currentTab).setTextColor(getResources().getColor(R.color.white));
        tabLabels.get(currentTab).setBackgroundResource(R.drawable.study_nav_bg_select);
    }
    
    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
        @Override
        public void onLeftButtonClick() {
        }
        
        @Override
        public void onRightButtonClick() {
            // Opens the "lesson_search" page with an empty second argument and no extra values.
            MainNavConfig.appHelper.load(getActivity(), "lesson_search", "", (Object[]) null);
        }
    };
    
    /**
     * Tab标签的点击响应处理
     */
    public final class StudyTabListener implements View.OnClickListener {
        private int index = 0;
        public StudyTabListener(int i) {
            index = i;
        }           
        @Override
        public final void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * 对外功能接口:切换到指定标签
     */
    public final void selectTab(int tabIndex) {
        viewPager.setCurrentItem(tabIndex);
    }
    
    /**
     * Page变化的响应处理
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int index) {        
            // The new tab is highlighted first, while currentTab still names the old tab, which is
            // then cleared.
            tabLabels.get(index).setTextColor(getResources().getColor(R.color.white));
            tabLabels.get(index).setBackgroundResource(R.drawable.study_nav_bg_select);

            tabLabels.get(currentTab).setTextColor(getResources().getColor(R.color.black));
            // Clearing the background removes the selected-tab drawable from the previous label.
            tabLabels.get(currentTab).setBackgroundDrawable(null);
            
            currentTab = index;
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
    
    /**
     * 填充提供页面的适配器
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments; 
        
        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {  
            super(fm);
            this.fragments = fragments;  
        }   
        @Override
        public Fragment getItem(int position) {  
            return this.fragments.get(position);  
        }  
        @Override
        public int getCount() {        
            return fragments.size();     
        }  
        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged treat every page as changed, so the ViewPager re-creates
            // its pages.
            return POSITION_NONE;
        }
    }
    
}
