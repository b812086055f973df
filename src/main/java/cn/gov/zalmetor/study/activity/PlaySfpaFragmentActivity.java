/*
 * Plays a lesson as a playlist of video clips, each paired with a slide image, beside a three-tab
 * pager and a clickable outline menu. onCreate sizes a 4:3 video pane from half the screen height
 * and builds the tabs and fragments, then fetches the lesson detail asynchronously. The callback
 * fills the second and third fragments' texts, builds the parallel videoItems and slides lists
 * plus one menu view per outline entry, and starts the playlist at the saved learning position. As
 * the player moves between clips, the first fragment shows that clip's slide and the reached menu
 * entry turns red. Menu clicks jump to the first clip at or past the entry's slide, and the
 * lifecycle hooks save and restore the playback position.
 */
package cn.gov.zalmetor.study.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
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

import com.galvalix.AppResources;
import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.PageLauncher;
import com.galvalix.app.UiHelper;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyVideoView;
import com.tools.util.Models;
import com.tools.util.Values;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class PlaySfpaFragmentActivity extends BasePlayFragmentActivity {

	public static final String TAG = PlaySfpaFragmentActivity.class.getSimpleName();

	private ViewPager viewPager;
	private ImageView bottomLine;
	private List<TextView> labels;
	private List<Integer> tabOffsets;
	List<Fragment> fragments;

	private RelativeLayout leftContainer;
	LinearLayout menuLayout;
	MyVideoView videoView;
	LoadingDialog loadingDialog;
	private int currentPage = 0;
	/**
	 * Starts at -1 so the first onResume does not seek; onPause later stores the real position
	 * here.
	 */
	private int savedPosition = -1;
	/**
	 * Kept index-aligned with slides: row i of the response yields videoItems[i] and slides[i],
	 * and the listeners index slides with the player's clip index.
	 */
	List<MyVideoView.VideoItem> videoItems = new ArrayList<MyVideoView.VideoItem>();
	List<SlideItem> slides = new ArrayList<SlideItem>();
	List<MenuItem> menuItems = new ArrayList<MenuItem>();
    Course.Lesson lessonItem;
    private String lessonCode;


    @Override
    protected final Course.Lesson getLesson() {
        return lessonItem;
    }
    @Override
    protected final String getLessonCode() {
        return lessonCode;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the launching intent to carry the lesson under "LessonDetailItem" and its code
		// under "LessonCode".
		Bundle bundle = getIntent().getExtras();
		lessonItem = (Course.Lesson) bundle.getSerializable("LessonDetailItem");
		lessonCode = bundle.getString("LessonCode");


		setContentView(R.layout.play_sfpa_fragment_activity);
		leftContainer = (RelativeLayout) findViewById(R.id.play_container_left);
		menuLayout = (LinearLayout) findViewById(R.id.play_menu);

		videoView = (MyVideoView) findViewById(R.id.play_main);

		videoView.setPlaybackListener(videoListener);

		loadingDialog = new LoadingDialog(this, true);
		AppConfig.initRealScreenSize(this);


		LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) leftContainer.getLayoutParams();
		// Left pane is 4:3 at half the screen height, e.g. realHeight 1080 gives (540*4)/3 = 720
		// px wide; the video below gets 720*3/4 = 540 px high.
		leftParams.width = ((AppConfig.realHeight / 2) * 4) / 3;

		RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		loadingParams.width = ((AppConfig.realHeight / 2) * 4) / 3;
		loadingParams.height = (loadingParams.width * 3) / 4;
		videoView.setVideoHeight(loadingParams.height);

		AppConfig.initRealScreenSize(this);
		// The three tabs share the width left beside the video pane, e.g. (1920 - 720) / 3 = 400
		// px each.
		float tabWidth = (AppConfig.realWidth - ((AppConfig.realHeight / 2) * 4) / 3) / 3.0f;
		bottomLine = (ImageView) findViewById(R.id.play_frm_bottom_line);
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
		// Centers the underline inside the first tab, e.g. a 100 px line in a 400 px tab gets a
		// 150 px left margin.
		lp2.leftMargin = (int) ((tabWidth - lp2.width) / 2.0f);
		tabOffsets = new ArrayList<Integer>();
		tabOffsets.add(0);
		tabOffsets.add((int) tabWidth);
		// Runs once (i = 2), so tabOffsets ends as 0, tabWidth and 2*tabWidth, e.g. 0, 400, 800;
		// these are the underline's x positions per page.
		for (int i = 2; i < 3; i++) {
			tabOffsets.add(tabOffsets.get(1) * i);
		}
		initLabels();
		fragments = new ArrayList<Fragment>();
		fragments.add(new PlaySfpaFragment1());
		fragments.add(new PlaySfpaFragment2());
		fragments.add(new PlaySfpaFragment3());
		viewPager = (ViewPager) findViewById(R.id.play_frm_vpager);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// Keeps every page's fragment alive off screen, so the setters called from the load
		// callback reach fragments that stay in the pager.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		currentPage = 0;
		labels.get(currentPage).setTextColor(getResources().getColor(R.color.green));

		// Without a network the activity shows a notice and stays open without loading anything.
		if (!NetworkUtils.isConnected(this)) {
			MainNavConfig.appHelper.showNoNetwork(this);
			return;
		}
		loadingDialog.show(2, "三分屏视频读取中,请稍候...");

		String url = MainNavConfig.apiConfig.buildUrl("study_detail_sfpa", MainNavConfig.session.getSessionId(), lessonItem.getId());
		AppConfig.DataLoader loader = new AppConfig.DataLoader(this, url);
		String remoteDir = MainNavConfig.apiConfig.buildSignedParam("study_detail_sfpa", MainNavConfig.session.getSessionId(), lessonItem.getId());
		loader.setRemoteDir(remoteDir);
		loader.loadAsync(new AppConfig.DataLoader.Callback() {

			@Override
			public void onResult(Models.Result result) {
				loadingDialog.dismiss();
				// A result that is not selected is treated as a failed request; both this branch
				// and the later error branches close the activity.
				if (!result.isSelected()) {
					MainNavConfig.appHelper.showRequestError(PlaySfpaFragmentActivity.this);
					ActivityHelper.finishActivity(PlaySfpaFragmentActivity.this);
				} else {
					MainNavConfig.ApiUrlHolder ret = new MainNavConfig.ApiUrlHolder(result);
					if (ret.isOk()) {
						if (ret.isSuccess()) {
							// Only data longer than four characters is read as lesson detail;
							// otherwise the server message is toasted and the activity closes.
							if (ret.getData().length() > 4) {
								((PlaySfpaFragment2) fragments.get(1)).setTitle(ret.getDataString("Title"));
								((PlaySfpaFragment2) fragments.get(1)).setContent(ret.getDataString("Content"));
								((PlaySfpaFragment3) fragments.get(2)).setSpeaker(ret.getDataString("Speaker") + "\n"
										+ ret.getDataString("SpeakerInfo"));
								((PlaySfpaFragment3) fragments.get(2)).setSpeakerInfo(Html.fromHtml(ret
										.getDataString("SpeakerInformation")));
							} else {
								UiHelper.showLongToast(PlaySfpaFragmentActivity.this, ret.getMessage());
								ActivityHelper.finishActivity(PlaySfpaFragmentActivity.this);
								return;
							}

							JSONArray rows = ret.getDataArray("rows");
							for (int i = 0; rows != null && i < rows.length(); i++) {
								MyVideoView.VideoItem item = new MyVideoView.VideoItem();
								SlideItem slide = new SlideItem();
								try {
									item.url = rows.getJSONObject(i).getString("Video");
									// Duration arrives in seconds and is stored in milliseconds,
									// e.g. 12.5 becomes 12500.
									item.duration = (float) rows.getJSONObject(i).getDouble("Duration") * 1000.0f;
									String p = rows.getJSONObject(i).getString("PptNumber");
									slide.pptNumber = p;
                                    // Slide path swaps the "/video_mp4/..." tail of the clip URL
                                    // for "/content_PNG/<PptNumber>.PNG", e.g.
                                    // ".../l1/video_mp4/a.mp4" with PptNumber "3" gives
                                    // ".../l1/content_PNG/3.PNG".
                                    slide.imagePath = item.url.substring(0, item.url.indexOf("/video_mp4/"))
                                            + "/content_PNG/" + p + ".PNG";
									// Added together, so a row missing a field adds neither.
									videoItems.add(item);
									slides.add(slide);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							JSONArray menu = ret.getDataArray("menu");
							for (int i = 0; menu != null && i < menu.length(); i++) {
								MenuItem item = new MenuItem();
								try {

									item.name = menu.getJSONObject(i).getString("Name");
									item.type = menu.getJSONObject(i).getInt("Type");
									item.slideNum = menu.getJSONObject(i).getString("Slidenum");
									menuItems.add(item);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							// Menu views are built only after all menu rows are parsed; each
							// view's tag holds its MenuItem so the click listener can read
							// slideNum.
							for (int k = 0; k < menuItems.size(); k++) {
								MenuItem m = menuItems.get(k);
								m.view = new TextView(PlaySfpaFragmentActivity.this);
								// Type 1 entries are indented with a dot, all other types get a
								// square.
								if (m.type == 1)
									m.view.setText("  ●" + m.name);
								else
									m.view.setText("■" + m.name);
								m.view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
								m.view.setTextColor(Color.BLACK);
								m.view.setTag(m);
								m.view.setOnClickListener(menuClickListener);
								menuLayout.addView(m.view);
							}

							// An empty playlist, for example when every row failed to parse,
							// closes the activity instead of starting the player.
							if (videoItems.size() == 0) {
								UiHelper.showLongToast(PlaySfpaFragmentActivity.this, PageLauncher.getString2(PlaySfpaFragmentActivity.this,
										AppResources.StringIds.noVideo));
								ActivityHelper.finishActivity(PlaySfpaFragmentActivity.this);
								return;
							}
							videoView.setPlaylist(videoItems);
							// Resumes at the stored learning position, treated as seconds, only
							// while it is below the lesson length in minutes times 60. E.g.
							// position 90 with length 5 starts at 90000 ms, while position 300
							// with length 5 restarts from 0.
							if (((float) lessonItem.getLearnPosition()) < (((float) lessonItem.getTimeLength()) * 60.0f))
								videoView.startPlaylistAt((int) (((float) lessonItem.getLearnPosition()) * 1000.0f));
							else
								videoView.startPlaylistAt(0);
						} else {
							MainNavConfig.appHelper.showServerMessage(PlaySfpaFragmentActivity.this, ret.getCode(), ret.getMessage());
							ActivityHelper.finishActivity(PlaySfpaFragmentActivity.this);
						}
					} else {
						MainNavConfig.appHelper.showDataError(PlaySfpaFragmentActivity.this);
						ActivityHelper.finishActivity(PlaySfpaFragmentActivity.this);
					}
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// A position of 0 or the initial -1 skips the seek; resetting to 0 stops a later resume
		// from seeking again unless onPause stores a new value.
		if (savedPosition > 0) {
			videoView.seekTo(savedPosition);
			savedPosition = 0;
			videoView.getMediaController().showControls();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		savedPosition = videoView.getCurrentPosition();
		videoView.pause();
		// When ActivityHelper.isScreenOn2 reports false, the activity finishes instead of waiting
		// to be resumed.
		if (!ActivityHelper.isScreenOn2(this)) {
			this.finish();
		}
	}

	View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			MenuItem item = (MenuItem) v.getTag();

			// Plays the first clip whose slide number reaches the entry's slide, with unparsable
			// numbers read as 0. E.g. slides 1, 1, 3, 5 with slideNum 4 play clip index 3; if no
			// slide reaches it, nothing happens.
			for (int i = 0; i < slides.size(); i++) {
				SlideItem s = slides.get(i);
				if (Values.parseIntOrDefault(s.pptNumber, 0) >= Values.parseIntOrDefault(item.slideNum, 0)) {
					videoView.playItem(i);
					break;
				}
			}
		}
	};

	private void initLabels() {
		labels = new ArrayList<TextView>();
		labels.add((TextView) findViewById(R.id.play_frm_label0));
		labels.add((TextView) findViewById(R.id.play_frm_label1));
		labels.add((TextView) findViewById(R.id.play_frm_label2));
		for (int i = 0; i < labels.size(); i++) {
			labels.get(i).setOnClickListener(new TabClickListener(i));
		}
	}

	/**
	 * One outline entry from the "menu" array; slideNum is compared as an integer against
	 * SlideItem.pptNumber.
	 */
	public static final class MenuItem {
		public String name;
		public String slideNum;
		public TextView view;
		public int type;
	}

	public static final class SlideItem {
		public String pptNumber;
        public String imagePath;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// Slides the underline from the old page's offset to the new one over 300 ms;
			// fillAfter keeps it at the end position.
			Animation animation = new TranslateAnimation(tabOffsets.get(currentPage), tabOffsets.get(arg0), 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			bottomLine.startAnimation(animation);
			labels.get(arg0).setTextColor(getResources().getColor(R.color.green));
			labels.get(currentPage).setTextColor(getResources().getColor(R.color.black));
			// Updated last, because the lines above still need the previous page to move the line
			// and recolor its label.
			currentPage = arg0;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * Bound to one label by initLabels; clicking it selects the page with the same index, which
	 * then triggers onPageSelected.
	 */
	public final class TabClickListener implements View.OnClickListener {
		private int index = 0;

		public TabClickListener(int i) {
			index = i;
		}

		@Override
		public final void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called.
			return PagerAdapter.POSITION_NONE;
		}

		private List<Fragment> fragments; // 每个Fragment对应一个Page

		public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	private MyVideoView.PlaybackListener videoListener = new MyVideoView.PlaybackListener() {

		@Override
		public void onPlaylistFinished() {
			ActivityHelper.finishActivity(PlaySfpaFragmentActivity.this);
		}

		@Override
		public void onItemChanged(int index) {
			((PlaySfpaFragment1) fragments.get(0)).showPpt(slides.get(index).imagePath);

			// highlight the last menu entry whose slide has been reached
			boolean flag = false;
			// Scans from the last entry back, so only the highest-index entry whose slideNum does
			// not exceed the current slide turns red. E.g. current slide 4 with slideNums 1, 3, 6
			// leaves 6 and 1 black and colors 3 red.
			for (int j = menuItems.size() - 1; j >= 0; j--) {
				if (!flag && Values.parseIntOrDefault(slides.get(index).pptNumber, 0) >= Values
						.parseIntOrDefault(menuItems.get(j).slideNum, 0)) {
					flag = true;
					menuItems.get(j).view.setTextColor(Color.RED);
				} else {
					menuItems.get(j).view.setTextColor(Color.BLACK);
				}
			}
		}
	};

	@Override
	protected final void onStudyBreak() {
		videoView.pause();
	}

	@Override
	protected final boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	protected final void restartLesson() {
		videoView.start();
	}
}
