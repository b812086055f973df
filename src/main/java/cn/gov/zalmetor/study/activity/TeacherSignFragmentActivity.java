/*
 * Hosts a three-tab sign-in screen for one course, with a ViewPager of three list fragments and a
 * sliding underline below the tab labels. The activity requires a "courseid" extra, or it shows a
 * toast and closes. Each page gets the course id and its own type 0, 1 or 2. Tab offsets are
 * worked out once from the screen width. A tab click only moves the pager, and the page-change
 * listener then animates the underline from the old offset to the new one and recolours the
 * labels. The field currentPage holds the tab now highlighted and is read before it is updated.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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

/**
 * 签到
 *
 */
public class TeacherSignFragmentActivity extends BaseFragmentActivity {

    public static final String TAG = TeacherSignFragmentActivity.class
            .getSimpleName();

    private MyTitleView titleView;
    private int courseId = 0;

    private ImageView bottomLine;
    private List<Integer> tabOffsets;
    private List<TextView> tabLabels;

    private ViewPager viewPager;
    private List<Fragment> fragments;

    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Without this check, getInt would quietly give 0 and the pages would query course 0.
        if (bundle == null || !bundle.containsKey("courseid")) {
            UiHelper.showShortToast(this, "参数出错了!");
            finish();
            return;
        }

        courseId = bundle.getInt("courseid");

        setContentView(R.layout.teacher_sign_fragment_activity);
        titleView = (MyTitleView) this.findViewById(R.id.teacher_sign_mytitle);
        titleView.setTitle("签到列表");
        titleView.setTitleListener(titleListener);
        titleView.setLeftText("返回");
        titleView.setRightButtonsVisible(false);

        AppConfig.initRealScreenSize(this);
        // Read right after initRealScreenSize is called with this activity; every tab width and
        // offset below comes from it.
        int screenWidth = AppConfig.realWidth;

        bottomLine = (ImageView) findViewById(R.id.teacher_sign_frm_bottom_line);
        RelativeLayout.LayoutParams bottomLineParams = (RelativeLayout.LayoutParams) bottomLine
                .getLayoutParams();
        // The underline spans one full tab, so the margin works out to the rounding remainder. For
        // example, width 1081 gives an underline of 360, and (360.33 - 360) / 2 is cast to 0.
        bottomLineParams.width = screenWidth / 3; // 初始化滑动下标的宽
        bottomLineParams.leftMargin = (int) ((screenWidth / (float) 3 - bottomLineParams.width) / 2); // 留空设置

        // Offsets are the x positions of the tab starts, [0, w/3, 2*(w/3)]. For example, width
        // 1080 gives [0, 360, 720]. The loop runs once, for i = 2.
        tabOffsets = new ArrayList<Integer>();
        tabOffsets.add(0);
        tabOffsets.add((int) (screenWidth / (float) 3));

        for (int i = 2; i < 3; i++) {
            tabOffsets.add(tabOffsets.get(1) * 2);
        }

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

    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {

        @Override
        public void onLeftButtonClick() {
            TeacherSignFragmentActivity.this.onBackPressed();
        }

        @Override
        public void onRightButtonClick() {
        }
    };

    /**
     * Each listener keeps the tab index it was built with and only changes the pager page. The
     * underline and colours follow through onPageSelected.
     */
    public final class TabClickListener implements
            android.view.View.OnClickListener {

        private int position = 0;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public final void onClick(View v) {
            viewPager.setCurrentItem(position);
        }
    }

    private void initTabs() {
        tabLabels = new ArrayList<TextView>();
        tabLabels
                .add((TextView) findViewById(R.id.teacher_sign_frm_lab0));
        tabLabels
                .add((TextView) findViewById(R.id.teacher_sign_frm_lab1));
        tabLabels
                .add((TextView) findViewById(R.id.teacher_sign_frm_lab2));

        // Listener i is tied to label i, so the label order here must match the fragment order in
        // initViewPager.
        for (int i = 0; i < tabLabels.size(); i++) {
            tabLabels.get(i).setOnClickListener(new TabClickListener(i));
        }
    }

    private void initViewPager() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new TeacherSignListFragment());
        fragments.add(new TeacherSignListFragment());
        fragments.add(new TeacherSignListFragment());

        // Each page gets its own Bundle; the "type" value equals its tab index, which is how the
        // three otherwise identical fragments differ.
        for (int i = 0; i < fragments.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("courseid", courseId);
            bundle.putInt("type", i);
            fragments.get(i).setArguments(bundle);
        }

        viewPager = (ViewPager) findViewById(R.id.teacher_sign_frm_vpager);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // A limit equal to the page count keeps all three pages alive, so switching tabs does not
        // destroy and rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        currentPage = 0;
        // Setting the first item here does not send onPageSelected, so the first label is coloured
        // by hand on the next line.
        viewPager.setCurrentItem(currentPage);
        tabLabels.get(currentPage).setTextColor(getResources().getColor(R.color.mytitle_bg));
    }

    /**
     * Returns the prebuilt fragments by index instead of creating them in getItem, so the
     * arguments set earlier stay attached.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyFragmentPagerAdapter(FragmentManager fm,
                                      List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        // ViewPager刷新时，会调用PagerAdapter的getItemPosition来获取某项Item的位置，
        // 如果看到的还是原来的Item则重用之前的View，如果参数返回了POSITION_NONE，
        // 意味着这项Item必须重新生成，也就看到Item会动态更新了
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int newPosition) {
            // The x values are absolute offsets from the list, so moving from tab 0 to tab 2 on a
            // 1080 screen slides from 0 to 720. FillAfter keeps the underline at its end position,
            // because the animation does not move the view itself.
            Animation animation = new TranslateAnimation(
                    tabOffsets.get(currentPage), tabOffsets.get(newPosition),
                    0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            bottomLine.startAnimation(animation);

            tabLabels.get(newPosition).setTextColor(getResources().getColor(R.color.mytitle_bg));
            tabLabels.get(currentPage).setTextColor(getResources().getColor(R.color.black));
            // Updated last because both the animation start and the label reset above need the old
            // page index.
            currentPage = newPosition;
        }
    }
}
