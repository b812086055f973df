/*
 * Plays one lesson's video and gives the lesson, its code and play and pause control to
 * BasePlayActivity through the overridden hooks. onCreate reads the Course.Lesson and code from
 * the extras, lays the screen out for the current orientation, starts the video and seeks near the
 * last learned position. onPause saves the playback position and onResume seeks back to it.
 * Orientation changes switch between a portrait layout with title and info, and a full-screen
 * landscape player.
 */
package cn.gov.zalmetor.study.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.c.Course;

import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.MyVideoView;

public class PlayActivity extends BasePlayActivity {
	public static final String TAG = PlayActivity.class.getSimpleName();

	private MyTitleView titleView;
	// 播放器
	private MyVideoView videoView;
	// 保存的播放进度
	private int savedPosition = -1;
	// 视频信息
	private LinearLayout infoLayout;
	// 标题
	private TextView titleText;
	// 描述
	private TextView contentText;
	// 学习项
	private Course.Lesson lessonItem;
	// 学习码
	private String lessonCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 跳转参数
		lessonItem = (Course.Lesson) getIntent().getExtras().getSerializable("LessonDetailItem");
		lessonCode = getIntent().getExtras().getString("LessonCode");

		setContentView(R.layout.play_activity);

		titleView = (MyTitleView) findViewById(R.id.play_mytitle);
		titleView.setTitle(lessonItem.getTitle());
		titleView.setTitleListener(this.titleListener);
		titleView.setLeftText("返回");
		titleView.setRightButtonsVisible(false);

		videoView = (MyVideoView) findViewById(R.id.play_main);
		videoView.setPlaybackListener(this.videoListener);

		infoLayout = (LinearLayout) findViewById(R.id.play_info);
		titleText = (TextView) findViewById(R.id.play_info_title);
		contentText = (TextView) findViewById(R.id.play_info_content);

		titleText.setText(lessonItem.getTitle());
		contentText.setText(lessonItem.getContent());

		updateLayoutForOrientation();

		// Playback starts before the resume seek. The position is checked against getTimeLength()
		// * 60 and turned into milliseconds for seekTo: a position of 30 with a length of 10
		// passes (30 < 600) and seeks to 30 * 1000 - 5000 = 25000.
		videoView.play(lessonItem.getVideo());

		// 从上次学习位置前5秒处继续播放
		if (lessonItem.getLearnPosition() > 0 && lessonItem.getLearnPosition() < lessonItem.getTimeLength() * 60)
			videoView.seekTo((int) (lessonItem.getLearnPosition() * 1000 - 5000));
	}

	@Override
	public void onResume() {
		super.onResume();

		// The field is -1 at start and reset to 0 after a restore, so only a position saved by
		// onPause causes a seek, and the next resume does not repeat it.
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

		// When ActivityHelper.isScreenOn2 returns false the activity finishes instead of staying
		// paused.
		if (!ActivityHelper.isScreenOn2(this))
			finish();
	}

	// 屏幕方向变化时自动调用
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateLayoutForOrientation();
	}

	private void updateLayoutForOrientation() {
		// Both checks read the current configuration, so any orientation other than portrait or
		// landscape leaves the layout as it is.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The real screen size is re-read first so realWidth matches the current portrait
			// width.
			AppConfig.initRealScreenSize(this);

			ActivityHelper.clearFullScreen(this);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
			// The height is three quarters of the real width, multiplied before dividing in
			// integers: a width of 1080 gives 810.
			params.height = (AppConfig.realWidth * 3 / 4);
			videoView.setVideoHeight(AppConfig.realWidth * 3 / 4);

			titleView.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.VISIBLE);
		}

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ActivityHelper.setFullScreen(this);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
			// In landscape the player fills its parent, and the title and info are removed from
			// the layout with GONE, not just hidden.
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			videoView.setVideoHeight(RelativeLayout.LayoutParams.MATCH_PARENT);

			titleView.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
		}
	}

	// Override

	// 开始播放
	@Override
	protected final void restartLesson() {
		videoView.start();
	}

	// 暂停播放
	@Override
	protected final void onStudyBreak() {
		videoView.pause();
	}

	// 是否在播放
	@Override
	protected final boolean isPlaying() {
		return videoView.isPlaying();
	}

	// 当前学习项
	@Override
	protected final Course.Lesson getLesson() {
		return lessonItem;
	}

	// 当前学习码
	@Override
	protected final String getLessonCode() {
		return lessonCode;
	}

	// Event Listener

	// TitleView Event
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
		@Override
		public final void onLeftButtonClick() {
			onBackPressed();
		}

		@Override
		public final void onRightButtonClick() {

		}
	};

	// MyVideoView Event
	private MyVideoView.PlaybackListener videoListener = new MyVideoView.PlaybackListener() {
		@Override
		public final void onItemChanged(int position) {

		}

		@Override
		public final void onPlaylistFinished() {
			// 播放完成,直接返回
			ActivityHelper.finishActivity(PlayActivity.this);
		}
	};
}
