/*
 * Exercises the study side of the app: the study tab's five lists, search, ranking and topics,
 * lesson detail with parts and comments, recent comments, and the plain, three-screen and
 * split-screen players. The helpers page(...) and study(...) switch the main screen to the study
 * tab and find the list of a sub-tab. count(...) discounts the list's header and footer rows, and
 * tapPart(...) opens a part of a lesson's detail. learnt(...) asks the server directly for learnt
 * seconds, so the test can compare them with what a player reported. The player tests read
 * PlayActivity's secondNow, secondTarget and breakDialog fields. They also read the Preferences
 * keys record_uid and record_lessonid, which hold a study record the server refused until it is
 * sent again.
 */
package cn.gov.zalmetor.study.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.galvalix.AppResources;
import com.galvalix.app.Preferences;

import cn.gov.zalmetor.study.AppTestBase;
import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.c.Course;

/** Online study: lesson lists, search, ranking, topics, detail, comments, players and study records. */
public class StudyTest extends AppTestBase {

	/** The list of the study tab's sub-tab index (0-4), after tapping its label. */
	static ListView page(Activity main, int index) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The study fragment and its view appear only after the tab switch has been processed, so
		// the test polls for them.
		await(() -> study(main) != null && study(main).getView() != null);
		// The index selects one of the five sub-tab labels, 0 to 4.
		main.findViewById(new int[] { R.id.study_frm_lab0, R.id.study_frm_lab1, R.id.study_frm_lab2,
				R.id.study_frm_lab3, R.id.study_frm_lab4 }[index]).performClick();
		// A one-element array, because the lambda below cannot assign a local variable.
		final ListView[] list = new ListView[1];
		// Takes the child fragment whose user-visible hint is set, which is the sub-tab shown.
		// Sub-tabs 2 and 3 use their own list ids. If several are visible, the last one scanned
		// wins.
		await(() -> {
			for (Fragment f : study(main).getChildFragmentManager().getFragments())
				if (f.getUserVisibleHint() && f.getView() != null)
					list[0] = (ListView) f.getView().findViewById(
							index == 2 ? R.id.study_lesson_subject_list
									: index == 3 ? R.id.study_lesson_sort_list : R.id.study_lesson_list);
			return list[0] != null;
		});
		return list[0];
	}

	static Fragment study(Activity main) {
		// Returns the first StudyFragment attached to the main screen, or null while none is
		// attached yet.
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
			if (f instanceof StudyFragment)
				return f;
		return null;
	}

	static Activity main() throws Exception {
		loggedIn("student", "student123");
		return Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
	}

	static int count(ListView list) {
		// For example, an adapter count of 12 means 10 lesson rows.
		return list.getAdapter().getCount() - 2; // the pull header and the load-more footer
	}

	/**
	 * Clicks every part whose texts include the title, so a title matching two parts clicks both.
	 */
	static void tapPart(Activity detail, String title) {
		ViewGroup parts = detail.findViewById(R.id.lesson_detail_content_container);
		for (int i = 0; i < parts.getChildCount(); i++)
			if (texts(parts.getChildAt(i)).contains(title))
				parts.getChildAt(i).performClick();
	}

	@Test
	public void lessonListsByTypePageOnAndOpenTheLesson() throws Exception {
		Activity main = main();
		ListView latest = page(main, 0);
		// The first page holds 10 lessons. A tap on the footer loads one more, and a third tap
		// finds no further data, so the count stays at 11.
		await(() -> count(latest) == 10);
		assertEquals("新发展理念专题学习", rows(latest).get(0));
		tapFooter(latest);
		await(() -> count(latest) == 11);
		toastAfter(() -> tapFooter(latest), "没有更多数据了");
		assertEquals(11, count(latest));
		tapRow(latest, 1);
		Activity detail = next(main);
		assertTrue(detail instanceof LessonDetailFragmentActivity);
		assertEquals(2, detail.getIntent().getIntExtra("lessonid", 0));

		ListView hot = page(main, 1);
		await(() -> count(hot) == 10);
		assertEquals("数字政府建设实务", rows(hot).get(0));
		// System.nanoTime() gives a different code on each call.
		learnt("record.action?videoid=106&len=5&code=test_" + System.nanoTime());
		// Sub-tab 4 lists lessons begun or done, so a lesson with a record must appear there and
		// none may show the not-yet-studied status.
		ListView studied = page(main, 4); // lessons begun or done
		await(() -> rows(studied).contains("优化营商环境政策解读"));
		assertFalse(rows(studied).contains("学习状态:未学"));
	}

	@Test
	public void searchNeedsAKeywordAndListsItsLessons() throws Exception {
		Activity main = main();
		// Opens the study tab first, whose title bar's right button opens search.
		page(main, 0);
		main.findViewById(R.id.mytitle_view_txt_right).performClick();
		LessonSearchActivity search = (LessonSearchActivity) next(main);
		ListView list = search.findViewById(R.id.lesson_search_list);
		toastAfter(() -> search.findViewById(R.id.lesson_search_action).performClick(), "请输入搜索内容");
		((EditText) search.findViewById(R.id.lesson_search_skey)).setText("  ");
		// Spaces alone are refused like an empty field, and the list stays empty.
		toastAfter(() -> search.findViewById(R.id.lesson_search_action).performClick(), "请输入搜索内容");
		assertEquals(0, list.getAdapter().getCount() - 2);
		((EditText) search.findViewById(R.id.lesson_search_skey)).setText("公文");
		search.findViewById(R.id.lesson_search_action).performClick();
		await(() -> count(list) == 1);
		assertEquals("公文写作与处理", rows(list).get(0));
		tapRow(list, 0);
		assertEquals(3, next(search).getIntent().getIntExtra("lessonid", 0));

		// Offline, the search fails with a toast and must not leave its loading dialog open.
		goOffline(search);
		toastAfter(() -> search.findViewById(R.id.lesson_search_action).performClick(), "网络未连接");
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the search's loading dialog
	}

	@Test
	public void hotRankingAndTopicsOpenTheirDetail() throws Exception {
		Activity main = main();
		ListView hot = page(main, 3);
		await(() -> count(hot) == 10);
		List<String> shown = rows(hot);
		// The shown list is the failure message, to make a wrong order easy to read.
		assertEquals(shown.toString(), "数字政府建设实务", shown.get(1));
		assertTrue(shown.indexOf("新发展理念专题学习") < shown.indexOf("优化营商环境政策解读"));
		tapRow(hot, 0);
		assertEquals(2, next(main).getIntent().getIntExtra("lessonid", 0));

		ListView topics = page(main, 2);
		await(() -> count(topics) == 2);
		assertTrue(rows(topics).contains("新理论新思想专题"));
		tapRow(topics, 1);
		Activity topic = next(main);
		assertTrue(topic instanceof LessonSubjectDetailActivity);
		assertEquals(2, topic.getIntent().getIntExtra("id", 0));
	}

	@Test
	public void topicGroupsItsVideosAndPicksThePlayerByThreeScreen() throws Exception {
		loggedIn("student", "student123");
		// The topic's list mixes a heading, a credits line and video rows. Only video rows open a
		// player, and each row's lesson type picks which player.
		LessonSubjectDetailActivity topic = open(LessonSubjectDetailActivity.class, "id", 2);
		ListView list = topic.findViewById(R.id.lesson_subject_detail_list);
		await(() -> count(list) == 5);
		List<String> shown = rows(list);
		assertEquals(shown.toString(), "机关能力提升专题", shown.get(0));
		assertTrue(shown.toString(), shown.get(1).startsWith("该专题总学分：3"));
		assertTrue(shown.contains("课程名称:公文写作与处理") && shown.contains("课程名称:应急管理与突发事件处置"));
		tapRow(list, 1); // a heading opens nothing
		assertNull(shadowOf(topic).getNextStartedActivity());
		tapRow(list, 2);
		Intent sfpa = shadowOf(topic).getNextStartedActivity();
		assertEquals(PlaySfpaFragmentActivity.class.getName(), sfpa.getComponent().getClassName());
		assertEquals(104, ((Course.Lesson) sfpa.getSerializableExtra("LessonDetailItem")).getId());
		tapRow(list, 4);
		Intent sfpb = shadowOf(topic).getNextStartedActivity();
		assertEquals(PlaySfpbFragmentActivity.class.getName(), sfpb.getComponent().getClassName());
		assertTrue(sfpb.getStringExtra("LessonCode").matches("android_[0-9a-f]+"));
		// Both players get the same LessonCode within one topic screen.
		assertEquals(sfpa.getStringExtra("LessonCode"), sfpb.getStringExtra("LessonCode"));
	}

	@Test
	public void lessonDetailShowsItsPartsAgainOnceRecreated() throws Exception {
		loggedIn("admin", "admin123");
		ActivityController<LessonDetailFragmentActivity> c = Robolectric.buildActivity(LessonDetailFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LessonDetailFragmentActivity.class).putExtra("lessonid", 1)).setup();
		// The header turns visible once the lesson has loaded.
		await(() -> c.get().findViewById(R.id.lesson_detail_frm_head).getVisibility() == View.VISIBLE);
		idle(200); // the comment tab's first refresh, 100 ms after the lesson, has run
		// Recreating after the comment tab's first refresh checks that the parts are rebuilt, not
		// lost.
		c.recreate();
		await(() -> c.get().findViewById(R.id.lesson_detail_frm_head).getVisibility() == View.VISIBLE);
		assertTrue(texts(c.get().findViewById(R.id.lesson_detail_content)).contains("第二讲 核心要义"));
	}

	@Test
	public void lessonDetailListsPartsAndCommentsAndAddsOne() throws Exception {
		loggedIn("admin", "admin123");
		LessonDetailFragmentActivity detail = open(LessonDetailFragmentActivity.class, "lessonid", 1);
		await(() -> detail.findViewById(R.id.lesson_detail_frm_head).getVisibility() == View.VISIBLE);
		List<String> shown = texts(detail.findViewById(R.id.lesson_detail_content));
		assertTrue(shown.toString(), shown.contains("新发展理念专题学习") && shown.contains("45.0分钟")
				&& shown.contains("必学") && shown.contains("第二讲 核心要义"));
		ListView comments = detail.findViewById(R.id.lesson_detail_comment_list);
		// Label 1 opens the comments tab, whose list loads from the server.
		detail.findViewById(R.id.lesson_detail_frm_lab1).performClick();
		await(() -> rows(comments).contains("讲得很透彻，受益匪浅。"));
		int before = count(comments);

		EditText input = detail.findViewById(R.id.lesson_detail_comment_content);
		View send = detail.findViewById(R.id.lesson_detail_comment_action);
		// An empty comment is refused before the confirm dialog.
		toastAfter(send::performClick, "请输入内容!");
		input.setText("结合工作谈体会");
		send.performClick();
		toastAfter(() -> confirm("是否真的要发送?"), "评论成功!");
		// A sent comment clears the input. The list then reloads with one more row.
		assertEquals("", input.getText().toString());
		await(() -> count(comments) == before + 1);
		assertTrue(rows(comments).contains("结合工作谈体会"));

		tapPart(detail, "第二讲 核心要义");
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(102, ((Course.Lesson) play.getSerializableExtra("LessonDetailItem")).getId());
	}

	@Test
	public void recentCommentsOpenTheirLesson() throws Exception {
		loggedIn("student", "student123");
		LessonCommentActivity comments = open(LessonCommentActivity.class, "none", 0);
		ListView list = comments.findViewById(R.id.lesson_comment_list);
		await(() -> rows(list).contains("案例很实用。"));
		// For example, text index 5 gives row 1.
		int row = rows(list).indexOf("案例很实用。") / 4; // name, comment, time, 【lesson】
		// The adapter position is row + 1 because the pull header sits before the first comment.
		TextView title = list.getAdapter().getView(row + 1, null, list).findViewById(R.id.lesson_comment_item_coursetitle);
		assertEquals("【数字政府建设实务】", title.getText().toString());
		title.performClick();
		Activity lesson = next(comments);
		assertTrue(lesson instanceof LessonDetailFragmentActivity);
		assertEquals(2, lesson.getIntent().getIntExtra("lessonid", 0));
	}

	/** Asks the platform directly: the LearnPosition (seconds) of a record reply or of a lesson's first part. */
	static int learnt(String query) {
		try {
			// The session id is appended so that the server answers for the logged-in user. A
			// detail reply has data.rows with the first part's position, and a record reply has
			// the position directly in data.
			JSONObject reply = new JSONObject(call("study!" + query + "&_sessionid=" + MainNavConfig.session.getSessionId()));
			return reply.getJSONObject("data").has("rows")
					? reply.getJSONObject("data").getJSONArray("rows").getJSONObject(0).getInt("LearnPosition")
					: reply.getJSONObject("data").getInt("LearnPosition");
		} catch (Exception e) {
			// Any network or JSON failure fails the test at once.
			throw new AssertionError(e);
		}
	}

	@Test
	public void playerResumesNearItsPositionAndReportsTheWatchedSecondsOnPause() throws Exception {
		loggedIn("admin", "admin123");
		// A fixed user id, with no stored record, so that the record_uid checks below can only see
		// records from this test.
		MainNavConfig.session.setUserId(3);
		Preferences.getInstance().putInt("record_uid", 0);
		// Posts a study record before reading the position, so the position is not zero.
		learnt("record.action?videoid=106&len=300&code=test_" + System.nanoTime());
		int before = learnt("detail.action?id=5");
		LessonDetailFragmentActivity detail = open(LessonDetailFragmentActivity.class, "lessonid", 5);
		await(() -> detail.findViewById(R.id.lesson_detail_frm_head).getVisibility() == View.VISIBLE);
		tapPart(detail, "营商环境政策解读");
		Intent it = shadowOf(detail).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), it.getComponent().getClassName());
		ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, it).setup();
		PlayActivity play = c.get();
		VideoView video = play.findViewById(AppResources.Id.video_view);
		assertTrue(shadowOf(video).getVideoPath().endsWith("/files/video/l5/video_mp4/1.mp4"));
		// The player resumes five seconds before the saved position. For example, 300 saved
		// seconds give 295000 ms.
		assertEquals(before * 1000 - 5000, video.getCurrentPosition());
		assertTrue(play.isPlaying());

		// In landscape the player hides its title bar and info panel.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertEquals(View.GONE, play.findViewById(R.id.play_mytitle).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.play_info).getVisibility());

		await(() -> play.secondNow >= 2); // counted while playing, one a second
		int watched = play.secondNow;
		// Pausing sends the watched seconds and resets the counter. The server's position then
		// grows by exactly that many seconds.
		c.pause();
		assertEquals(0, play.secondNow);
		await(() -> before + watched == learnt("detail.action?id=5"));
		assertEquals(0, Preferences.getInstance().getInt("record_uid")); // a record sent is not kept

		// a record the platform refuses is kept and goes again on the next resume
		c.resume();
		await(() -> play.secondNow >= 1);
		int refused = play.secondNow;
		String session = MainNavConfig.session.getSessionId();
		// A session id the server refuses makes the record be kept under the user id, 3.
		MainNavConfig.session.setSessionId("ended");
		c.pause();
		await(() -> Preferences.getInstance().getInt("record_uid") == 3);
		MainNavConfig.session.setSessionId(session);
		// Resuming with a valid session sends the kept record at once, so the stored user id is
		// already cleared on the next line.
		c.resume();
		assertEquals(0, Preferences.getInstance().getInt("record_uid"));
		await(() -> before + watched + refused == learnt("detail.action?id=5"));
		c.pause();
		c.destroy();
	}

	/** The player intent of a topic's video row, as the topic screen builds it. */
	static Intent topicVideo(int topic, int row) {
		// Opens a topic screen, waits until the row exists and taps it. It returns the intent
		// built for that row without starting the player.
		LessonSubjectDetailActivity detail = open(LessonSubjectDetailActivity.class, "id", topic);
		ListView list = detail.findViewById(R.id.lesson_subject_detail_list);
		await(() -> count(list) > row);
		tapRow(list, row);
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void threeScreenPlaysClipsWithSlidesAndOutline() throws Exception {
		loggedIn("student", "student123");
		PlaySfpaFragmentActivity play = open(PlaySfpaFragmentActivity.class, topicVideo(2, 2));
		ViewGroup menu = play.findViewById(R.id.play_menu);
		// One outline entry per heading line, three in all. The entry being played is red and the
		// others black.
		await(() -> menu.getChildCount() == 3);
		assertEquals(java.util.Arrays.asList("■一、公文格式", "  ●1. 版头与主体", "■二、行文规则"), texts(menu));
		assertEquals("公文写作三屏课件", text(play, R.id.play_sfpa_fragment2_title));
		assertEquals("孙老师\n市委党校文史教研室教授", text(play, R.id.play_sfpa_fragment3_speaker));
		assertEquals("长期从事公文写作教学与研究。", text(play, R.id.play_sfpa_fragment3_speaker_information).trim());
		VideoView video = play.findViewById(AppResources.Id.video_view);
		assertTrue(shadowOf(video).getVideoPath().endsWith("/files/video/l3/video_mp4/1.mp4"));
		assertTrue(play.findViewById(R.id.play_sfpa_fragment1_ppt).getTag().toString()
				.endsWith("/files/video/l3/content_PNG/1.PNG"));
		assertEquals(Color.RED, ((TextView) menu.getChildAt(0)).getCurrentTextColor());

		menu.getChildAt(2).performClick(); // jumps to the clip of slide 3
		assertTrue(shadowOf(video).getVideoPath().endsWith("/files/video/l3/video_mp4/3.mp4"));
		assertTrue(play.findViewById(R.id.play_sfpa_fragment1_ppt).getTag().toString().endsWith("content_PNG/3.PNG"));
		assertEquals(Color.RED, ((TextView) menu.getChildAt(2)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) menu.getChildAt(0)).getCurrentTextColor());

		// the split-screen lesson opened here: its clips carry no slide numbers, so none is played
		Intent split = topicVideo(2, 4);
		// Forces a split-screen lesson into the three-screen player. Its clips have no slide
		// numbers, so the player toasts and closes.
		split.setClass(RuntimeEnvironment.getApplication(), PlaySfpaFragmentActivity.class);
		PlaySfpaFragmentActivity noSlides = open(PlaySfpaFragmentActivity.class, split);
		await(noSlides::isFinishing);
		assertEquals("暂无视频!", ShadowToast.getTextOfLatestToast());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void splitScreenPlaysItsPlaylistAndAPlayerWithoutClipsCloses() throws Exception {
		loggedIn("student", "student123");
		PlaySfpbFragmentActivity play = open(PlaySfpbFragmentActivity.class, topicVideo(2, 4));
		// The title fills in once the lesson has loaded.
		await(() -> text(play, R.id.play_sfpa_fragment2_title).length() > 0);
		assertEquals("应急处置分屏课件", text(play, R.id.play_sfpa_fragment2_title));
		assertEquals("周老师\n市应急管理局专家", text(play, R.id.play_sfpa_fragment3_speaker));
		VideoView video = play.findViewById(AppResources.Id.video_view);
		assertTrue(shadowOf(video).getVideoPath().endsWith("/files/video/l4/video_mp4/1.mp4"));
		shadowOf(video).getOnCompletionListener().onCompletion(null); // the first clip ends
		assertTrue(shadowOf(video).getVideoPath().endsWith("/files/video/l4/video_mp4/2.mp4"));

		// a plain lesson (no clips) opened in the three-screen player
		Intent plain = topicVideo(1, 2);
		// A lesson with no clips goes to the plain player. Forced into the three-screen player, it
		// toasts and closes.
		assertEquals(PlayActivity.class.getName(), plain.getComponent().getClassName());
		plain.setClass(RuntimeEnvironment.getApplication(), PlaySfpaFragmentActivity.class);
		PlaySfpaFragmentActivity none = open(PlaySfpaFragmentActivity.class, plain);
		await(none::isFinishing);
		assertEquals("暂无视频!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playerForcesABreakAndKeepsARecordTheServerRefuses() throws Exception {
		loggedIn("student", "student123");
		MainNavConfig.session.setUserId(1);
		Preferences.getInstance().putInt("record_uid", 0);
		// Every media source reports 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the break sound
		Intent it = topicVideo(1, 2);
		ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, it).setup();
		PlayActivity play = c.get();
		play.findViewById(AppResources.Id.playButton).performClick();
		await(() -> play.secondNow >= 1);
		play.secondTarget = play.secondNow; // as after 20 minutes of watching
		// Reaching secondTarget pauses playback and shows the break dialog.
		await(() -> play.breakDialog.isShowing());
		assertFalse(play.isPlaying());
		assertEquals("休息一会", shadowOf(play.breakDialog).getTitle().toString());
		int counted = play.secondNow;
		((AlertDialog) play.breakDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(play::isPlaying);
		// Confirming resumes play and sets the next target 1200 to 1300 seconds on.
		assertTrue(play.secondTarget >= counted + 1200 && play.secondTarget <= counted + 1300);

		// study mode 1 continues by itself
		MainNavConfig.session.setTest(1);
		// In study mode 1 the target is moved on without a dialog, and playback never stops.
		play.secondTarget = play.secondNow;
		int target = play.secondTarget;
		await(() -> play.secondTarget > target);
		assertTrue(play.isPlaying());
		// Put back so that later screens use the default mode.
		MainNavConfig.session.setTest(0);

		// a lesson the platform does not know: the record is refused and kept for resending
		Course.Lesson gone = (Course.Lesson) it.getSerializableExtra("LessonDetailItem");
		// An id the server does not know, so the record from this player is refused.
		gone.setId(99999);
		it.putExtra("LessonDetailItem", gone);
		ActivityController<PlayActivity> c2 = Robolectric.buildActivity(PlayActivity.class, it).setup();
		c2.get().findViewById(AppResources.Id.playButton).performClick();
		await(() -> c2.get().secondNow >= 1);
		// The refused record is kept with the user id and the lesson id for resending, and the
		// player stays open.
		c2.pause();
		await(() -> Preferences.getInstance().getInt("record_uid") == 1);
		assertEquals(99999, Preferences.getInstance().getInt("record_lessonid"));
		assertFalse(c2.get().isFinishing());

		// paused because the screen went off: the player closes
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsInteractive(false);
		// With the screen not interactive, pausing closes the player.
		c.pause();
		assertTrue(play.isFinishing());
	}
}
