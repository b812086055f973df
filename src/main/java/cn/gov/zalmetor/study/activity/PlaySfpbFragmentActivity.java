/*
 * Plays a lesson's video playlist above two swipeable information pages. onCreate reads the lesson
 * from the intent extras, builds the title bar, the 4:3 or full-screen player, the two tab labels
 * with a sliding underline and the two-page ViewPager, then fetches the lesson detail
 * asynchronously. The reply fills both pages and becomes a VideoItem playlist, started at the
 * lesson's saved learn position. onPause stores the playback position and onResume seeks back to
 * it, while orientation changes only re-run updateLayout. The protected hooks inherited from
 * BasePlayFragmentActivity delegate to videoView or return the intent values.
 */
package cn.gov.zalmetor.study.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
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

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.PageLauncher;
import com.galvalix.app.Logger;
import com.galvalix.app.UiHelper;
import com.galvalix.AppResources.StringIds;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.MyVideoView;
import com.tools.util.Models;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class PlaySfpbFragmentActivity extends BasePlayFragmentActivity {
    /**
     * Used as the prefix of the log line written for each playlist entry.
     */
    public static final String TAG = PlaySfpbFragmentActivity.class.getSimpleName();

    private ViewPager viewPager;
    List<Fragment> fragments;
    private List<TextView> labels;
    private ImageView bottomLine;
    /**
     * Horizontal start offset of the underline for each tab; the index matches labels and
     * fragments.
     */
    private List<Integer> tabOffsets;
    /**
     * Index of the highlighted tab; onPageSelected reads it as the old tab before overwriting it.
     */
    private int currentTab = 0;

    private MyTitleView titleView;
    private LinearLayout infoLayout;
    MyVideoView videoView;
    LoadingDialog loadingDialog;

    Course.Lesson lessonDetail;
    private String lessonCode;

    private int savedPosition = -1;    //暂停(浏览其它页面)时保存的播放位置
    /**
     * Filled only by the detail request callback; if it stays empty after parsing, the activity
     * closes.
     */
    List<MyVideoView.VideoItem> videoItems = new ArrayList<MyVideoView.VideoItem>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //取得传入数据:
        Bundle bundle = this.getIntent().getExtras();
        // The caller must supply the extras "LessonDetailItem" (a serializable Course.Lesson) and
        // "LessonCode"; the lesson's title, id, learn position and length are all used below.
        this.lessonDetail = (Course.Lesson) bundle.getSerializable("LessonDetailItem");
        this.lessonCode = bundle.getString("LessonCode");
        
        setContentView(R.layout.play_sfpb_fragment_activity);
        
        titleView = (MyTitleView) findViewById(R.id.play_mytitle);
        titleView.setTitle(lessonDetail.getTitle());
        titleView.setTitleListener(titleListener);
        titleView.setLeftText("返回");
        titleView.setRightButtonsVisible(false);
        
        videoView = (MyVideoView) findViewById(R.id.play_main);
        videoView.setPlaybackListener(videoListener);
        
        infoLayout = (LinearLayout) findViewById(R.id.play_info);
        
        loadingDialog = new LoadingDialog(this, true);
        
        // Must come after videoView, titleView and infoLayout are looked up, because updateLayout
        // changes all three.
        updateLayout();
        
        AppConfig.initRealScreenSize(this);
        int screenWidth = AppConfig.realWidth;
        bottomLine = (ImageView) findViewById(R.id.play_frm_bottom_line);
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
        // Centres the underline within the left half of the screen, e.g. width 1080 and line width
        // 200 give (540 - 200) / 2 = 170.
        lineParams.leftMargin = (int) ((screenWidth / 2.0f - lineParams.width) / 2.0f);
        
        //tabOffsets值要与fragments的总数对应好,不然最后一个"选中"会有偏差
        tabOffsets = new ArrayList<Integer>();
        tabOffsets.add(0);
        // The second tab starts half a screen further right (540 on a 1080-wide screen), so moving
        // by this offset keeps the line centred under the second label.
        tabOffsets.add((int) (screenWidth / 2.0f));
        // Must run before the highlight below, which reads labels.
        setupTabs();
        
        fragments = new ArrayList<Fragment>();
        fragments.add(new PlaySfpaFragment2());
        fragments.add(new PlaySfpaFragment3());
        viewPager = (ViewPager) findViewById(R.id.play_frm_vpager);
        // A limit of 3 is larger than the one neighbour two pages can have, so both fragments stay
        // alive and the setters in the load callback reach live pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        
        currentTab = 0;
        // onPageSelected does not fire for the first page, so its label is coloured here by hand.
        labels.get(currentTab).setTextColor(getResources().getColor(R.color.green));
        
        // Without a network only a message is shown; the page stays open with an empty player and
        // no request is made.
        if (!NetworkUtils.isConnected(this)) {
            MainNavConfig.appHelper.showNoNetwork(this);
        } else {
            //从服务器中取得指定课程的视频列表信息再启动:
            loadingDialog.show(2, "三分屏视频读取中,请稍候...");
            // The URL and its signed parameter are built from the same endpoint name, session id
            // and lesson id.
            AppConfig.DataLoader asyncLoader = new AppConfig.DataLoader(this, 
                    MainNavConfig.apiConfig.buildUrl("study_detail_sfpb", MainNavConfig
                            .session.getSessionId(), this.lessonDetail.getId()));
            asyncLoader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("study_detail_sfpb", MainNavConfig.session.getSessionId(), this.lessonDetail.getId()));
            asyncLoader.loadAsync(new AppConfig.DataLoader.Callback() {
                @Override
                public void onResult(Models.Result result) {
                    // The dialog is dismissed before any branch, so every outcome, success or
                    // failure, removes it.
                    loadingDialog.dismiss();
                    // Request failure, invalid response, server error code, too-short data and no
                    // playable rows each show a message and close the activity.
                    if (!result.isSelected()) {
                        MainNavConfig.appHelper.showRequestError(PlaySfpbFragmentActivity.this);
                        ActivityHelper.finishActivity(PlaySfpbFragmentActivity.this);  //返回上级页面
                    } else {
                        MainNavConfig.ApiUrlHolder urlHolder = new MainNavConfig.ApiUrlHolder(result);
                        if (!urlHolder.isOk()) {
                            MainNavConfig.appHelper.showDataError(PlaySfpbFragmentActivity.this);  //无效的服务端响应
                            ActivityHelper.finishActivity(PlaySfpbFragmentActivity.this);  //返回上级页面
                        } else if (!urlHolder.isSuccess()) {
                            MainNavConfig.appHelper.showServerMessage(PlaySfpbFragmentActivity.this, urlHolder.getCode(), urlHolder.getMessage());  //错误码:错误消息
                            ActivityHelper.finishActivity(PlaySfpbFragmentActivity.this);  //返回上级页面
                        } else {
                            // Data with a length of at most 4 is treated as having no content, and
                            // the server's message is shown as a toast instead.
                            if (urlHolder.getData().length() <= 4) {
                                UiHelper.showLongToast(PlaySfpbFragmentActivity.this, 
                                        urlHolder.getMessage());
                                ActivityHelper.finishActivity(PlaySfpbFragmentActivity.this);  //返回上级页面
                            } else {                        
                                ((PlaySfpaFragment2) fragments.get(0)).setTitle(urlHolder.getDataString("Title"));
                                ((PlaySfpaFragment2) fragments.get(0)).setContent(urlHolder.getDataString("Content"));
                                ((PlaySfpaFragment3) fragments.get(1)).setSpeaker(urlHolder.getDataString("Speaker") + "\n" + urlHolder.getDataString("SpeakerInfo"));
                                ((PlaySfpaFragment3) fragments.get(1)).setSpeakerInfo(Html.fromHtml(urlHolder.getDataString("SpeakerInformation")));
                                
                                // A missing "rows" array leaves the loop condition false, so no
                                // items are added and the empty-list branch closes the page.
                                JSONArray qListJsonArray = urlHolder.getDataArray("rows");
                                for (int i = 0; qListJsonArray != null && i < qListJsonArray.length(); i++) {
                                    MyVideoView.VideoItem myItem = new MyVideoView.VideoItem();
                                    // A row without "Video" or "Duration" is skipped on its own;
                                    // the other rows are still added.
                                    try {
                                        myItem.url = qListJsonArray.getJSONObject(i).getString("Video");
                                        // Duration is scaled by 1000 like the start position
                                        // below, e.g. 12.5 becomes 12500.0.
                                        myItem.duration = (float) qListJsonArray.getJSONObject(i).getDouble("Duration") * 1000;
                                        videoItems.add(myItem);
                                        Logger.logError(TAG + "=>myItem.Video:" + myItem.url);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                
                                if (videoItems.size() == 0) {
                                    UiHelper.showLongToast(PlaySfpbFragmentActivity.this,
                                            PageLauncher.getString2(
                                                    PlaySfpbFragmentActivity.this, StringIds.noVideo));
                                    ActivityHelper.finishActivity(PlaySfpbFragmentActivity.this);  //返回上级页面
                                } else {
                                    videoView.setPlaylist(videoItems);
                                    
                                    //lessonDetail.getLearnPosition() 单位: 秒
                                    //lessonDetail.getTimeLength() 单位: 分钟
                                    if (PlaySfpbFragmentActivity.this.lessonDetail.getLearnPosition() < 
                                            PlaySfpbFragmentActivity.this.lessonDetail.getTimeLength() * 60.0f) {
                                        videoView.startPlaylistAt((int) (PlaySfpbFragmentActivity.this.lessonDetail.getLearnPosition() * 1000));
                                    } else {
                                        videoView.startPlaylistAt(0);  //学习已到结束点:从头开始播放
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } 
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The initial -1 skips the seek on the first resume, and resetting to 0 prevents a second
        // seek until onPause stores a new position.
        if (savedPosition > 0) {
            videoView.seekTo(savedPosition);
            savedPosition = 0;
            videoView.getMediaController().showControls();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The position is read before pausing so that onResume can return to the exact spot.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        if (!ActivityHelper.isScreenOn2(this)) this.finish();   //直接按电源键关闭播放页面
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies only the orientation layout; the views and playback are kept as they are.
        updateLayout();
    }
    
    /**
     * Portrait sets the player to 3/4 of the screen width and shows the title and info area;
     * landscape goes full screen with a match-parent player and hides both. Any other orientation
     * value leaves the layout unchanged.
     */
    private void updateLayout() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            AppConfig.initRealScreenSize(this);
            ActivityHelper.clearFullScreen(this);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            // Integer arithmetic, e.g. width 1080 gives 1080 * 3 / 4 = 810.
            lp.height = AppConfig.realWidth * 3 / 4;
            videoView.setVideoHeight(AppConfig.realWidth * 3 / 4);
            
            titleView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
        }     
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            ActivityHelper.setFullScreen(this);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoView.setVideoHeight(-1);
            
            titleView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * The left button acts like Back; the right handler is empty, and the right buttons are hidden
     * in onCreate.
     */
    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
        @Override
        public void onLeftButtonClick() {
            PlaySfpbFragmentActivity.this.onBackPressed();  //返回到列表页面
        }
        @Override
        public void onRightButtonClick() {
        }
    };
    
    /**
     * Tab标签的点击响应处理
     */
    public final class PlaySfpbTabListener implements View.OnClickListener {
        /**
         * Only switches the page; the label colours and the underline are then updated by
         * MyOnPageChangeListener.
         */
        private int index = 0;
        public PlaySfpbTabListener(int i) {
            index = i;
        }           
        @Override
        public final void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }
    
    /**
     * The order of the labels fixes the tab index and must match both tabOffsets and fragments.
     */
    private void setupTabs() {
        labels = new ArrayList<TextView>();
        labels.add((TextView) findViewById(R.id.play_frm_label0));
        labels.add((TextView) findViewById(R.id.play_frm_label1));
        for (int i = 0; i < labels.size(); i++) {
            labels.get(i).setOnClickListener(new PlaySfpbTabListener(i));
        }
    }
    
    /**
     * When the whole playlist ends, the activity closes; item changes are ignored.
     */
    private MyVideoView.PlaybackListener videoListener = new MyVideoView.PlaybackListener() {
        @Override
        public void onPlaylistFinished() {
            //自动退出
            ActivityHelper.finishActivity(PlaySfpbFragmentActivity.this);
        }
        
        @Override
        public void onItemChanged(int nItems) {
        }
    };
    
    /**
     * Page变化的响应处理
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int index) {        
            // Moves from the old tab's offset to the new one, e.g. 0 to 540 on a 1080-wide screen;
            // fill-after keeps the line at its end point, because the view's own margin never
            // changes.
            Animation animation = new TranslateAnimation(tabOffsets.get(currentTab), tabOffsets.get(index), 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            bottomLine.startAnimation(animation);
                
            // The new label is coloured while currentTab still points to the previous page, which
            // is then reset to black.
            labels.get(index).setTextColor(getResources().getColor(R.color.green));
            labels.get(currentTab).setTextColor(getResources().getColor(R.color.black));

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
        /**
         * Holds the same list instance that the activity casts by position in the load callback.
         */
        private List<Fragment> fragments; 
        
        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {  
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

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged treat every page as changed, so the ViewPager re-creates
            // its pages.
            return POSITION_NONE;
        }
    }

    /**
     * Resumes the current video, the counterpart of onStudyBreak below.
     */
    @Override
    protected final void restartLesson() {
        videoView.start();
    }

    @Override
    protected final void onStudyBreak() {
        videoView.pause();
    }

    @Override
    protected final boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    protected final Course.Lesson getLesson() {
        return lessonDetail;
    }

    @Override
    protected final String getLessonCode() {
        return lessonCode;
    }
    
}
