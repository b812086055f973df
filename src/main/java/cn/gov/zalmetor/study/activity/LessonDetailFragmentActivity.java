/*
 * Shows one lesson's details on two swipeable pages, with a tab strip and an underline that slides
 * under the selected tab. onCreate reads the lesson id, builds the title bar, sizes the underline,
 * wires the tabs and pager, and creates a single loader for the lesson detail request. Each
 * onResume with a network connection runs that loader again. On a valid response it parses a
 * Course, shows or hides the logo, reveals the header, and hands the lesson to the content
 * fragment at page 0 and the comment fragment at page 1. The tab labels, underline animation and
 * pager share currentTab and tabOffsets, and onDestroy cancels the loader.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.c.Course;
import cn.gov.zalmetor.study.d.CourseParser;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.AppConfig;
import com.galvalix.app.BitmapUtils;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyTitleView;
import com.tools.util.Models.Result;
import com.tools.util.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情
 */
public class LessonDetailFragmentActivity extends BaseFragmentActivity {
    /**
     * Made visible only after a lesson has been parsed successfully in onResume.
     */
    LinearLayout headLayout;


    private ViewPager viewPager;
    /**
     * The label at index i selects pager page i through its TabClickListener.
     */
    private List<TextView> tabLabels;
    /**
     * Order matters: onResume casts index 0 to LessonDetailContentFragment and index 1 to
     * LessonDetailCommentFragment.
     */
    List<Fragment> fragments;
    private ImageView bottomLine;
    /**
     * Index of the selected page, used as the start point of the next underline animation.
     */
    private int currentTab = 0;
    /**
     * Horizontal start of the underline for each tab in pixels, 0 and half the screen width; on a
     * 1080 px wide screen that is 0 and 540.
     */
    private List<Integer> tabOffsets;

    private MyTitleView titleView;
    ImageView logoView;

    LoadingDialog loadingDialog;
    AppConfig.DataLoader loader;

    /**
     * Generated once per onCreate as "android_" plus random hex, and passed to the content
     * fragment together with the lesson.
     */
    String clientId;
    /**
     * 课程Id
     */
    private int lessonId;

    /**
     * 课程信息
     */
    Course lesson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取得传过来的课程ID,必须传过来
        Bundle bundle = this.getIntent().getExtras();
        // getInt returns 0 when the "lessonid" key is absent, and that id is then used in the
        // request URL.
        lessonId = bundle.getInt("lessonid");

        clientId = "android_" + Strings.randomHex();
        setContentView(R.layout.lesson_detail_fragment_activity);
        titleView = (MyTitleView)findViewById(R.id.lesson_detail_mytitle);
        titleView.setTitle("课程详情");
        titleView.setTitleListener(titleListener);
        titleView.setLeftText("返回");
        titleView.setRightButtonsVisible(false);

        logoView = (ImageView)findViewById(R.id.lesson_detail_logo);

        // Runs before AppConfig.realWidth is read, because the underline width and the second tab
        // offset are computed from that width.
        AppConfig.initRealScreenSize(this);
        // 屏幕宽度
        int screenWidth = AppConfig.realWidth;
        headLayout = (LinearLayout) findViewById(R.id.lesson_detail_frm_head);
        /**
         * 页卡相关布局
         */
        bottomLine = (ImageView)findViewById(R.id.lesson_detail_frm_bottom_line);
        RelativeLayout.LayoutParams bottomLineParam = (RelativeLayout.LayoutParams)bottomLine.getLayoutParams();
        // The underline spans one tab, half the screen; with 1080 px it is 540 px wide.
        bottomLineParam.width = screenWidth / 2;
        // Centres the underline inside its half: (screenWidth/2 − width)/2, which is (540 − 540)/2
        // = 0 while the width equals half the screen.
        bottomLineParam.leftMargin = (int)((screenWidth / 2.0f - bottomLineParam.width) / 2.0f);

        tabOffsets = new ArrayList<Integer>();
        tabOffsets.add(0);
        tabOffsets.add((int)(screenWidth / 2.0f));
        // Tabs are wired before the pager exists; their listeners read viewPager only when
        // clicked, after initViewPager has run.
        initTabs();

        /**
         * Viewpager相关布局
         */
        initViewPager();

        loadingDialog = new LoadingDialog(this);
        // Created once per activity instance, so its finished state carries over to later onResume
        // calls. The plain URL and the signed remote dir are built from the same API key, session
        // id and lesson id.
        loader = new AppConfig.DataLoader(this,
                MainNavConfig.apiConfig.buildUrl("study_detail", MainNavConfig.session.getSessionId(), lessonId));
        loader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("study_detail", MainNavConfig.session.getSessionId(), lessonId));

    }

    /**
     * The left button goes back. The right button does nothing and is hidden in onCreate.
     */
    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
        @Override
        public void onLeftButtonClick() {
            LessonDetailFragmentActivity.this.onBackPressed();
        }

        @Override
        public void onRightButtonClick() {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Without a network connection it only shows a message; no request is made and no dialog
        // is shown.
        if (!NetworkUtils.isConnected(this)) {
            MainNavConfig.appHelper.showNoNetwork(this);
            return;
        }

        // 2000 ms delay once a load has finished. The first load shows the reading dialog and
        // waits only 300 ms.
        long delayMillis = 2000;
        if (!loader.isFinished()) {
            // 尚未加载完成时显示读取提示并缩短延迟
            loadingDialog.show(2, "读取中,请稍候...");
            delayMillis = 300;
        }

        loader.loadAsync(new AppConfig.DataLoader.Callback() {
            @Override
            public void onResult(Result result) {
                // Dismissed first so the dialog closes on every outcome, including the early
                // returns below.
                loadingDialog.dismiss();
                // Three checks in order, request sent, response well formed, server success, and
                // each shows its own message and stops.
                if (!result.isSelected()) {
                    MainNavConfig.appHelper.showRequestError(LessonDetailFragmentActivity.this);
                    return ;
                }

                MainNavConfig.ApiUrlHolder response = new MainNavConfig.ApiUrlHolder(result);
                if (!response.isOk()) {
                    MainNavConfig.appHelper.showDataError(LessonDetailFragmentActivity.this);
                    return ;
                }

                if (!response.isSuccess()) {
                    MainNavConfig.appHelper.showServerMessage(LessonDetailFragmentActivity.this, response.getCode(), response.getMessage());
                    return ;
                }

                // The response is cached only after all three checks have passed.
                loader.saveToCache();
                if (response.isSuccess()) {
                    // Marked finished before parsing, so even a response that fails to parse makes
                    // the next resume skip the dialog and use the longer delay.
                    loader.markFinished();

                    lesson = CourseParser.parseCourse(response.getData());
                    // On a null parse result, the logo, header and fragments stay as they were.
                    if (lesson == null) {
                        MainNavConfig.appHelper.showDataError(LessonDetailFragmentActivity.this);
                        return;
                    }

                    if (Strings.isEmpty(lesson.getLogo())) {
                        logoView.setVisibility(View.GONE);
                    } else {
                        logoView.setVisibility(View.VISIBLE);
                        // 设定Logo图片大小
                        logoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConfig.getMinScreenSide() * 2 / 4));
                        // The logo address is set as the view's tag just before
                        // BitmapUtils.loadImage, which receives only the activity and the view.
                        logoView.setTag(lesson.getLogo());
                        BitmapUtils.loadImage(LessonDetailFragmentActivity.this, logoView);
                    }

                    headLayout.setVisibility(View.VISIBLE);

                    ((LessonDetailContentFragment)fragments.get(0)).setLesson(lesson, clientId);
                    ((LessonDetailCommentFragment)fragments.get(1)).loadLesson(lesson);
                }
            }
        }, delayMillis);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any load still pending so its callback does not touch this destroyed activity.
        if (loader != null) {
            loader.cancel();
        }
    }

    private void initTabs() {
        tabLabels = new ArrayList<TextView>();
        TextView label = (TextView)this.findViewById(R.id.lesson_detail_frm_lab0);
        tabLabels.add(label);
        label = (TextView)this.findViewById(R.id.lesson_detail_frm_lab1);
        tabLabels.add(label);

        for (int i = 0; i < tabLabels.size(); i++) {
            TextView tabLabel = tabLabels.get(i);
            tabLabel.setOnClickListener(new TabClickListener(i));
        }
    }

    private void initViewPager() {
        fragments = new ArrayList<Fragment>();
        // After recreation the pager reuses the restored fragments, so those are used here too.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.lesson_detail_frm_vpager + ":0");
        fragments.add(restored != null ? restored : new LessonDetailContentFragment());
        restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.lesson_detail_frm_vpager + ":1");
        fragments.add(restored != null ? restored : new LessonDetailCommentFragment());

        // Only fragments without arguments get a "type" set to their page index; restored
        // fragments keep the arguments they already have.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).getArguments() != null) {
                continue;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragments.get(i).setArguments(bundle);
        }

        viewPager = (ViewPager)findViewById(R.id.lesson_detail_frm_vpager);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // With only two pages, a limit of 3 keeps both fragments alive, so neither is destroyed
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // Starts on the first tab and resets currentTab to match, so the first underline animation
        // starts at offset 0.
        viewPager.setCurrentItem(currentTab = 0);
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int pos) {
            // Moves the underline from the old tab's offset to the new one; going from tab 0 to
            // tab 1 on a 1080 px screen slides it from 0 to 540 over 300 ms. Fill-after keeps it
            // at the end position.
            Animation animation = new TranslateAnimation(tabOffsets.get(currentTab), tabOffsets.get(pos), 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            bottomLine.startAnimation(animation);
            // Updated after the animation is built, because the animation needs the previous index
            // as its start.
            currentTab = pos;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * 头标点击监听(标题)
     */
    public final class TabClickListener implements View.OnClickListener {
        /**
         * Pager page this label selects.
         */
        private int index = 0;

        public TabClickListener(int pos) {
            index = pos;
        }

        @Override
        public final void onClick(View arg0) {
            // Changing the page triggers onPageSelected, which moves the underline.
            viewPager.setCurrentItem(index);
        }
    };

    /**
     * 页卡适配器
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * The same list instance the activity fills and indexes in onResume.
         */
        private List<Fragment> fragments;

        public MyFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fs) {
            super(fragmentManager);
            fragments = fs;
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager to treat every item as gone on a data-set change and
            // to rebuild its pages.
            return POSITION_NONE;
        }
    }
}
