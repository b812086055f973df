/*
 * Hosts a four-tab course handbook: a ViewPager of four fragments that all receive the same course
 * id, with four text labels above it and a sliding underline image. onCreate checks the intent
 * extras, sizes the underline to a quarter of the screen width and precomputes each tab's left
 * offset, then calls initTabs and initViewPager in that order. Tapping a label only moves the
 * pager. onPageSelected then slides the underline and swaps label colours, using currentIndex as
 * the shared record of which tab is highlighted.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;

import com.galvalix.app.AppConfig;
import com.galvalix.app.UiHelper;
import com.galvalix.v.view.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class CourseNoteFragmentActivity extends BaseFragmentActivity {
    public static final String TAG = CourseNoteFragmentActivity.class.getSimpleName();

    private int courseId;
    private MyTitleView titleView;
    private ImageView bottomLine;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private List<TextView> tabLabels;

    /**
     * Index of the highlighted tab. onPageSelected reads it as the animation start and the label
     * to reset before overwriting it, so it must always match the coloured label.
     */
    private int currentIndex = 0;//记录当前的图标
    private int initialIndex = 0;
    /**
     * X positions in pixels of the four tab slots, used as the start and end values of the
     * underline's translation.
     */
    private List<Integer> tabOffsets;//pageview的左边位置


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Without a course id none of the fragments can build their requests, so the activity
        // shows a toast and finishes; the return skips setContentView and everything after it.
        if (!bundle.containsKey("courseid")) {
            UiHelper.showShortToast(this, "参数出错了!");
            finish();
            return;
        } else {
            courseId = bundle.getInt("courseid");
        }
        // Optional starting tab. It indexes tabLabels and the pager directly, so it must be 0 to
        // 3.
        if (bundle.containsKey("index")) {
            initialIndex = bundle.getInt("index");
        }

        setContentView(R.layout.course_note_fragment_activity);

        //find views
        titleView = (MyTitleView) findViewById(R.id.course_note_mytitle);
        //set & bind properties
        {
            titleView.setTitle("学员手册");
            titleView.setTitleListener(titleListener);
            titleView.setLeftText("返回");
            titleView.setRightButtonsVisible(false);
        }

        AppConfig.initRealScreenSize(this);
        int mScreenWidth = AppConfig.realWidth;

        bottomLine = (ImageView) findViewById(R.id.course_note_frm_bottom_line);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
        // The underline spans exactly one tab slot.
        p.width = mScreenWidth / 4;
        // The margin is half the fraction lost when the float quarter is truncated to int, so it
        // stays under one pixel and casts to 0, e.g. width 1081 gives (270.25 - 270) / 2 = 0.125,
        // which becomes 0.
        p.leftMargin = (int) ((mScreenWidth / 4.0f - p.width) / 2);// 居中显示

        //每个图标页的宽度
        tabOffsets = new ArrayList<Integer>();
        tabOffsets.add(0);
        // Slot 1 starts one truncated quarter in, and later slots are multiples of that value, so
        // width 1080 gives offsets 0, 270, 540, 810.
        tabOffsets.add((int) (mScreenWidth / 4.0f));
        for (int i = 2; i < 4; i++) {
            tabOffsets.add(tabOffsets.get(1) * i);
        }

        // initTabs must run first because initViewPager colours tabLabels.get(currentIndex).
        initTabs();
        initViewPager();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initTabs() {
        tabLabels = new ArrayList<TextView>();

        //添加图标
        tabLabels.add((TextView) findViewById(R.id.course_note_frm_lab0));
        tabLabels.add((TextView) findViewById(R.id.course_note_frm_lab1));
        tabLabels.add((TextView) findViewById(R.id.course_note_frm_lab2));
        tabLabels.add((TextView) findViewById(R.id.course_note_frm_lab3));

        for (int i = 0; i < tabLabels.size(); ++i) {
            // Each listener captures its label's position, which equals the page index because
            // labels and fragments are added in the same order.
            tabLabels.get(i).setOnClickListener(new TabClickListener(i));
        }
    }


    public final class TabClickListener implements View.OnClickListener {
        private int index = 0;

        public TabClickListener(int i) {
            index = i;
        }

        @Override
        public final void onClick(View v) {
            // Only switches the page; highlighting and underline movement follow from
            // onPageSelected.
            viewPager.setCurrentItem(index);
        }
    }

    //初始化
    private void initViewPager() {
        fragments = new ArrayList<Fragment>();

        //装入子fragment
        fragments.add(new CourseNotebookFragment());
        fragments.add(new CourseNotescheduleFragment());
        fragments.add(new CourseNoteuserFragment());
        fragments.add(new CourseNotetecherFragment());

        // Every fragment gets its own Bundle holding the course id, set before the adapter hands
        // the fragments to the pager.
        for (int i = 0; i < fragments.size(); ++i) {
            Bundle bundle = new Bundle();
            bundle.putInt("courseid", courseId);
            fragments.get(i).setArguments(bundle);
        }

        viewPager = (ViewPager) findViewById(R.id.course_note_frm_vpager);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // A limit of 3 with four pages keeps every page's fragment alive, so switching tabs does
        // not recreate them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // currentIndex takes the start tab before the jump, so the initial label colour and later
        // animations start from that slot.
        currentIndex = initialIndex;
        viewPager.setCurrentItem(currentIndex);
        tabLabels.get(currentIndex).setTextColor(getResources().getColor(R.color.mytitle_bg));
    }


    //FragmentPagerAdapter为片段页面适配器的实现
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments; // 每个Fragment对应一个Page

        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so it drops and rebuilds them.
            return PagerAdapter.POSITION_NONE;
        }
    }

    // Page改变时触发的事件
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Slides the underline from the old tab's offset to the new one over 300 ms.
            // setFillAfter keeps it at the end position because its layout params are never moved.
            Animation animation = new TranslateAnimation(tabOffsets.get(currentIndex),
                    tabOffsets.get(position), 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            bottomLine.startAnimation(animation);

            // The new tab is coloured before the old one is reset, and currentIndex is updated
            // last because both lines need the old value.
            tabLabels.get(position).setTextColor(getResources().getColor(R.color.mytitle_bg));
            tabLabels.get(currentIndex).setTextColor(getResources().getColor(R.color.black));

            currentIndex = position;
        }
    }


    /**
     * --------------------------------
     * events listeners
     * --------------------------------
     **/

    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
        @Override
        public final void onLeftButtonClick() {
            // The left title button behaves like the system back key.
            onBackPressed();
        }

        @Override
        public final void onRightButtonClick() {

        }
    };
}
