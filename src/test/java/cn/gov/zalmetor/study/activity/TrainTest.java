/*
 * Drives the student side of off-the-job training through the app's activities under Robolectric,
 * logging in as a student, a teacher or another learner and checking what each screen shows,
 * toasts or starts. Most tests enter through classDetail with a class id and its title. They then
 * tap one of the eleven grid buttons held in BUTTONS through open, which clicks the button and
 * follows it to the started activity with next. Server state carries across steps within a test: a
 * leave recorded by a direct call shows up in the schedule later, and a posted comment, uploaded
 * photo or submitted leave changes the lists checked afterwards. The helpers at the end find rows,
 * read list adapters, drive the upload popup and feed a QR preview frame to the scanner.
 */
package cn.gov.zalmetor.study.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.galvalix.app.ActivityHelper;
import com.galvalix.v.activity.MyFileOpenActivity;
import com.galvalix.v.activity.MyPhotoActivity;

import cn.gov.zalmetor.study.AppTestBase;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.TeacherFileListResult;
import cn.gov.zalmetor.study.model.TeacherListResult;

/** Off-the-job training, the student's side, through the app's screens against the stand-in. */
public class TrainTest extends AppTestBase {
	/**
	 * Titles of the classes opened by classDetail with ids 1 and 2. CLASS1 is listed on the
	 * current-classes page, and CLASS2 appears only on the finished-classes page.
	 */
	private static final String CLASS1 = "2024年度中青年干部培训班", CLASS2 = "财政业务能力提升班";
	/**
	 * Grid position n maps to course_detail_btn_(n+1), so open and the table in the grid test
	 * index from zero: index 6 is btn_07, the group survey, and index 10 is btn_11, self-study.
	 */
	private static final int[] BUTTONS = { R.id.course_detail_btn_01, R.id.course_detail_btn_02,
			R.id.course_detail_btn_03, R.id.course_detail_btn_04, R.id.course_detail_btn_05, R.id.course_detail_btn_06,
			R.id.course_detail_btn_07, R.id.course_detail_btn_08, R.id.course_detail_btn_09, R.id.course_detail_btn_10,
			R.id.course_detail_btn_11 };

	@Test
	public void classListsPagedAndSearchOfFinishedClasses() throws Exception {
		loggedIn("student", "student123");
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		View root = main.getWindow().getDecorView();
		// The current page lists CLASS1 with its kind, length, organisers and place, but not the
		// finished class, and it has no search entry.
		await(() -> texts(root).contains(CLASS1));
		assertTrue(texts(root).containsAll(Arrays.asList("主体班  15天", "主办:市委组织部", "承办:市委党校", "市委党校1号楼")));
		assertFalse(texts(root).contains(CLASS2));
		assertFalse(texts(root).contains("搜索"));

		// train_frm_lab1 switches to the finished-classes page, which adds CLASS2 and a 搜索 button.
		main.findViewById(R.id.train_frm_lab1).performClick();
		await(() -> texts(root).contains(CLASS2));
		assertTrue(texts(root).containsAll(Arrays.asList("非主体班  6天", "主办:市财政局", "搜索")));
		// The list is looked up inside the pager's child 1 rather than on the activity, because
		// activity-wide findViewById returns the first view with that id.
		ListView finished = (ListView) ((ViewGroup) main.findViewById(R.id.train_frm_vpager)).getChildAt(1)
				.findViewById(R.id.train_course_list);
		// The footer loads page 2, which the one finished class leaves empty.
		toastAfter(() -> tapFooter(finished), "没有更多数据了");
		// The adapter count includes one row before the classes and one after them, which is why
		// item clicks use position 1. A count of 3 minus those 2 rows leaves exactly one finished
		// class.
		assertEquals(1, finished.getAdapter().getCount() - 2);

		// Position 1 is the first class row; the detail it opens shows CLASS2 and its own venue.
		finished.performItemClick(finished.getChildAt(1), 1, 0);
		assertTrue(texts(next(main).getWindow().getDecorView()).containsAll(Arrays.asList(CLASS2, "市委党校2号楼")));

		// The search screen for finished classes refuses an empty query with a toast, then finds
		// CLASS2 by the keyword and opens its detail.
		click(root, "搜索");
		Activity search = next(main);
		assertTrue(texts(search.getWindow().getDecorView()).contains("已完成的培训班搜索"));
		search.findViewById(R.id.course_search_action).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.course_search_skey)).setText("财政");
		search.findViewById(R.id.course_search_action).performClick();
		ListView found = search.findViewById(R.id.course_search_list);
		await(() -> texts(found).contains(CLASS2));
		found.performItemClick(found.getChildAt(1), 1, 0);
		assertTrue(next(search) instanceof CourseDetailActivity);
	}

	@Test
	public void classDetailGridOpensEachPageByRole() throws Exception {
		loggedIn("student", "student123");
		Activity detail = classDetail(1, CLASS1);
		// A student in a current class sees every grid label, including self-study, along with two
		// counters shown next to the labels.
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("手册", "日历", "4", "资料",
				"相册", "通信录", "3", "交流", "分组调查", "请假", "评价", "签到", "网络自学")));
		// Each pair is a BUTTONS index and the activity that button starts. The handbook and the
		// calendar share CourseNoteFragmentActivity, and the materials and the album share
		// CourseFileActivity.
		Object[][] opens = { { 0, CourseNoteFragmentActivity.class }, { 1, CourseNoteFragmentActivity.class },
				{ 2, CourseFileActivity.class }, { 3, CourseFileActivity.class }, { 4, CourseUserActivity.class },
				{ 5, CourseCommentActivity.class }, { 6, CourseQuestionActivity.class }, { 7, CourseLeaveActivity.class },
				{ 8, TzWebActivity.class }, { 9, QrcodeSignActivity.class }, { 10, LessonSubjectDetailActivity.class } };
		for (Object[] o : opens) {
			detail.findViewById(BUTTONS[(int) o[0]]).performClick();
			// getNextStartedActivity removes intents from the shadow's queue one at a time, so
			// each loop step reads only the intent started by its own click.
			Intent started = shadowOf(detail).getNextStartedActivity();
			assertEquals(((Class<?>) o[1]).getName(), started.getComponent().getClassName());
			// courseid is checked only for indexes 0 to 7. Because the default passed to
			// getIntExtra is 0, a missing extra fails the check instead of passing by chance.
			if ((int) o[0] < 8)
				assertEquals(1, started.getIntExtra("courseid", 0));
		}

		// For a finished class, the survey button only toasts that the survey has ended, and the
		// self-study button starts nothing and is unlabelled.
		Activity finished = classDetail(2, CLASS2);
		finished.findViewById(R.id.course_detail_btn_07).performClick();
		assertEquals("分组调查已结束.", ShadowToast.getTextOfLatestToast());
		finished.findViewById(R.id.course_detail_btn_11).performClick();
		assertNull(shadowOf(finished).getNextStartedActivity());
		assertFalse(texts(finished.getWindow().getDecorView()).contains("网络自学"));

		// The same class seen by its head teacher shows 班主任, hides the grid's third row, and sends
		// the survey button to TeacherFragmentActivity instead of the survey page.
		loggedIn("teacher", "teacher123");
		Activity head = classDetail(1, CLASS1);
		assertTrue(texts(head.getWindow().getDecorView()).contains("班主任"));
		assertEquals(View.GONE, head.findViewById(R.id.course_detail_row_3).getVisibility());
		head.findViewById(R.id.course_detail_btn_07).performClick();
		assertEquals(TeacherFragmentActivity.class.getName(),
				shadowOf(head).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void handbookIntroCalendarRosterAndTeachers() throws Exception {
		// The head teacher records an approved leave of the student for the finished class's session.
		call("train!leaveteacher.action?_sessionid=" + sessionOf("teacher", "teacher123")
				+ "&courseid=21&userid=1&type=1&reason=x");
		loggedIn("student", "student123");
		// Index 0 opens the handbook, whose intro tab loads its HTML into a WebView through
		// loadDataWithBaseURL, which the shadow records.
		Activity note = open(classDetail(1, CLASS1), 0);
		View root = note.getWindow().getDecorView();
		WebView intro = note.findViewById(R.id.course_notebook_intro);
		await(() -> shadowOf(intro).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("请按时参加课程"));

		// lab1 shows today's schedule, with times, room, kind and teacher for each session, plus a
		// control to evaluate a session.
		note.findViewById(R.id.course_note_frm_lab1).performClick();
		await(() -> texts(root).contains("新时代党的建设"));
		assertTrue(texts(root).containsAll(Arrays.asList("09:00~11:30", "201教室", "专题讲座", "孙老师", "数字政府建设")));
		// The evaluation control starts a web screen whose ExtrasBase Result carries the page URL.
		// The assertion message prints that Result, so a failure shows what was sent.
		View evaluate = note.findViewById(R.id.course_noteschedule_body_item_evaluate);
		evaluate.performClick();
		Intent web = shadowOf(note).getNextStartedActivity();
		assertTrue(web.getExtras().getSerializable("ExtrasBase").toString(),
				((com.galvalix.net.ResultFactory.Result) web.getExtras().getSerializable("ExtrasBase")).getData()
						.contains("train_course_evaluate.jsp"));
		ListView days = note.findViewById(R.id.course_noteschedule_list);
		days.performItemClick(days.getChildAt(1), 1, 0); // yesterday: the opening, signed in
		await(() -> texts(root).contains("开班仪式"));
		// A past session the student signed in to shows 已签到, shows no leave mark, and offers no
		// evaluation.
		assertTrue(texts(root).contains("已签到"));
		assertFalse(texts(root).contains("已请假"));
		assertFalse(texts(root).contains("评价"));

		// lab2 shows the roster grouped, with each group heading followed by its members.
		note.findViewById(R.id.course_note_frm_lab2).performClick();
		await(() -> texts(root).contains("分组:1(第一组)"));
		List<String> roster = members(note.findViewById(R.id.course_noteuser_list));
		// The required order is group 1's heading, then a group 1 member, then group 2's heading,
		// with the head-teacher entry after the last student.
		assertTrue(roster.toString(), roster.indexOf("分组:1(第一组)") < roster.indexOf("张明")
				&& roster.indexOf("张明") < roster.indexOf("分组:2(第二组)") && roster.indexOf("陈刚") < roster.indexOf("班主任"));
		((EditText) note.findViewById(R.id.course_noteuser_search_skey)).setText("赵");
		note.findViewById(R.id.course_noteuser_search_action).performClick();
		roster = members(note.findViewById(R.id.course_noteuser_list));
		assertTrue(roster.contains("赵丽") && !roster.contains("张明") && !roster.contains("陈刚"));

		// lab3 lists the class's teachers with title and course.
		note.findViewById(R.id.course_note_frm_lab3).performClick();
		await(() -> texts(root).contains("周老师"));
		assertTrue(texts(root).containsAll(Arrays.asList("孙老师", "市委党校教授", "主讲新时代党的建设")));

		// Index 1 opens the finished class's calendar, where the session covered by the leave
		// recorded at the start of this test is marked 已请假.
		Activity past = open(classDetail(2, CLASS2), 1);
		await(() -> texts(past.getWindow().getDecorView()).contains("预算管理实务"));
		assertTrue(texts(past.getWindow().getDecorView()).contains("已请假"));
	}

	@Test
	public void addressBookSearchAndMemberDetailForHeadTeacher() throws Exception {
		loggedIn("student", "student123");
		Activity book = open(classDetail(1, CLASS1), 4);
		View root = book.getWindow().getDecorView();
		// The header shows the member count in brackets: 4 here, and 1 after the phone search
		// below.
		await(() -> texts(root).contains("通讯录(4)"));
		List<String> rows = members(book.findViewById(R.id.course_user_list));
		// Members are sorted under letter headings, so heading C comes before the members filed
		// under it, and those come before heading Z.
		assertTrue(rows.toString(), rows.indexOf("C") < rows.indexOf("陈刚") && rows.indexOf("陈刚") < rows.indexOf("李华")
				&& rows.indexOf("李华") < rows.indexOf("Z"));
		// Tapping a member's photo opens a dialog titled with that member's name.
		row(book, "陈刚").findViewById(R.id.course_user_item_photo).performClick();
		assertEquals("陈刚", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_title)).getText().toString());
		((EditText) book.findViewById(R.id.course_user_search_skey)).setText("13800000004");
		book.findViewById(R.id.course_user_search_action).performClick();
		assertTrue(texts(root).contains("通讯录(1)"));
		// A student tapping a row opens nothing new: the latest dialog is still the same object as
		// before the tap.
		Dialog shown = ShadowDialog.getLatestDialog();
		row(book, "赵丽").performClick();
		await(() -> true);
		assertSame(shown, ShadowDialog.getLatestDialog());

		// For the head teacher, tapping a row opens a detail dialog. The full-width spaces in the
		// labels must match the screen's text exactly.
		loggedIn("teacher", "teacher123");
		Activity head = open(classDetail(1, CLASS1), 4);
		row(head, "陈刚").performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_message) != null);
		String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_message)).getText().toString();
		assertTrue(info, info.contains("姓　　名：陈刚") && info.contains("手　　机：13800000005")
				&& info.contains("单位职务：黄岩区教育局科员"));
	}

	@Test
	public void materialsDownloadAndOpen() throws Exception {
		loggedIn("student", "student123");
		Activity files = open(classDetail(1, CLASS1), 2);
		View root = files.getWindow().getDecorView();
		await(() -> texts(root).contains("学员手册.pdf"));
		// A student's materials page has no upload entry.
		assertTrue(texts(root).contains("资料"));
		assertFalse(texts(root).contains("上传"));
		ListView list = files.findViewById(R.id.course_file_list);
		// Position 1 is the first file. Opening it hands the file to MyFileOpenActivity, whose
		// external-open action starts an ACTION_VIEW with the PDF type.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity open = next(files);
		assertTrue(open instanceof MyFileOpenActivity);
		await(() -> texts(open.getWindow().getDecorView()).contains("用外部应用打开"));
		click(open.getWindow().getDecorView(), "用外部应用打开");
		Intent view = shadowOf(open).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void albumGalleryUploadChecksAndTeacherDelete() throws Exception {
		loggedIn("student", "student123");
		CourseFileActivity album = (CourseFileActivity) open(classDetail(1, CLASS1), 3);
		// The adapter is filled asynchronously, so the test waits for items before reading titles.
		await(() -> album.fileAdapter.getData().getItems().size() > 0);
		List<String> titles = titles(album);
		// The student's album shows one title but not the other. The titles captured here are
		// compared again after the student's upload.
		assertTrue(titles.contains("开班合影.jpg") && !titles.contains("课堂一角.jpg"));
		ListView list = album.findViewById(R.id.course_file_list);
		// Tapping a row's picture opens the gallery screen.
		list.getChildAt(1).findViewById(R.id.course_file_item_pic).performClick();
		assertTrue(next(album) instanceof MyPhotoActivity);

		// A picked file that can not be read is refused; a picked photo is uploaded for review.
		Intent pick = pick(album);
		// The picked URI points to a file that does not exist, so reading it fails and the error
		// toast appears.
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nonexistent.jpg"))));
		assertEquals("获取照片错误!", ShadowToast.getTextOfLatestToast());
		// A real 1600x1200 JPEG is then picked. pick is called again because each pick consumes
		// the next started intent.
		File photo = jpeg(1600, 1200);
		shadowOf(album).receiveResult(pick(album), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		awaitToast("上传成功,等待班主任审核!");
		// A student's upload waits for review, so the album titles are unchanged.
		assertEquals(titles, titles(album));

		// The head teacher's photo, taken with the camera, is published at once; a long press deletes it.
		loggedIn("teacher", "teacher123");
		CourseFileActivity first = (CourseFileActivity) open(classDetail(1, CLASS1), 3);
		await(() -> first.fileAdapter.getData().getItems().size() > 0);
		int before = first.fileAdapter.getData().getItems().size();
		click(first.getWindow().getDecorView(), "上传");
		// The camera choice in the upload popup starts ACTION_IMAGE_CAPTURE and leaves photoPath
		// as the file the camera is expected to write.
		click(first.popupWindow.getContentView(), RuntimeEnvironment.getApplication().getString(R.string.take_picture_cameras));
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(first).getNextStartedActivity().getAction());
		// No camera runs here, so the test creates the folder and writes the shot to photoPath
		// itself.
		new File(first.photoPath).getParentFile().mkdirs();
		// A camera shot 1600x1200 marked "rotate 90" (EXIF): turned upright, then scaled to 1080 wide.
		byte[] shot = java.nio.file.Files.readAllBytes(jpeg(1600, 1200).toPath());
		// These bytes are written after the shot's first two bytes and before the rest of the
		// file, so they sit right behind the JPEG start marker.
		byte[] exif = { (byte) 0xff, (byte) 0xe1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'I', 'I', 42, 0, 8, 0, 0, 0, 1, 0,
				0x12, 1, 3, 0, 1, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0 };
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(first.photoPath)) {
			out.write(shot, 0, 2);
			out.write(exif);
			out.write(shot, 2, shot.length - 2);
		}
		// The system recreates the screen while the camera is in front.
		Bundle saved = new Bundle();
		// The state is saved as the system would do it. A fresh activity is then built from the
		// same intent and restored from that bundle, so photoPath must survive through saved state
		// for the upload to find the file.
		new android.app.Instrumentation().callActivityOnSaveInstanceState(first, saved);
		CourseFileActivity teacher = Robolectric.buildActivity(CourseFileActivity.class, first.getIntent()).setup(saved).get();
		// The data intent is null because the camera wrote to photoPath. The result goes to the
		// recreated instance, not to the first one.
		shadowOf(teacher).callOnActivityResult(ActivityHelper.REQUEST_CODE_TAKE_PHOTO, Activity.RESULT_OK, null);
		awaitToast("上传成功!");
		// The upload does not refresh the list by itself here, so startRefresh reloads it. Then
		// the count must be exactly one more than before.
		teacher.listView.startRefresh();
		await(() -> teacher.fileAdapter.getData().getItems().size() == before + 1);
		// The newest item is at index 0, and its image is fetched from the server to check what
		// was uploaded.
		String url = teacher.fileAdapter.getData().getItems().get(0).getFileUrl();
		java.awt.image.BufferedImage sent = javax.imageio.ImageIO.read(new URL(url));
		// Turned upright, the shot is 1200 wide and 1600 high. Scaling to 1080 wide multiplies by
		// 0.9, so the height becomes 1600 × 0.9 = 1440.
		assertEquals(1080, sent.getWidth());
		assertEquals(1440, sent.getHeight());

		ListView tl = teacher.findViewById(R.id.course_file_list);
		// A long press on the newest picture opens a menu. Item 0 deletes it, and the count drops
		// back to before.
		tl.getChildAt(1).findViewById(R.id.course_file_item_pic).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		await(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast())
				&& teacher.fileAdapter.getData().getItems().size() == before);
	}

	@Test
	public void discussionPostConfirmAndDelete() throws Exception {
		// A third account posts the comment, so its own post can be deleted while the head
		// teacher's cannot.
		loggedIn("zhaoli", "zhaoli123");
		CourseCommentActivity talk = (CourseCommentActivity) open(classDetail(1, CLASS1), 5);
		await(() -> texts(talk.listView).contains("今天的开班仪式很隆重！"));
		int before = talk.adapter.getData().getItems().size();
		// An empty message is refused before any confirmation.
		talk.findViewById(R.id.course_comment_action).performClick();
		assertEquals("请输入留言内容!", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the text unique, so a post left from an earlier run cannot satisfy the
		// checks. The text is asserted back from the list, so its spaces and ampersand must
		// round-trip through the request.
		String text = "分组讨论改到 201 室 & 请带笔记本 " + System.nanoTime();
		talk.contentInput.setText(text);
		talk.findViewById(R.id.course_comment_action).performClick();
		confirm("是否真的要发送?");
		await(() -> texts(talk.listView).contains(text));
		assertEquals("留言成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, talk.adapter.getData().getItems().size());

		// Deleting the head teacher's note is refused; deleting one's own works.
		longPress(talk, "请各位学员按时签到。");
		awaitToast("您不是该班班主任!");
		longPress(talk, text);
		await(() -> !texts(talk.listView).contains(text));
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(before, talk.adapter.getData().getItems().size());
	}

	@Test
	public void groupSurveyChecksThenSubmits() throws Exception {
		loggedIn("student", "student123");
		Activity detail = classDetail(1, CLASS1);
		Activity survey = open(detail, 6);
		View root = survey.getWindow().getDecorView();
		await(() -> texts(root).contains("3、营商环境优化路径"));
		View submit = survey.findViewById(R.id.course_question_action);
		// Because each topic is followed by a line, topics sit at the even children: child 0 is
		// topic 1, child 2 is topic 2 and child 4 is topic 3.
		ViewGroup block = survey.findViewById(R.id.course_question_block); // topics, each followed by a line
		// Until a choice slot is picked, both submitting and tapping a topic give the same toast.
		submit.performClick();
		assertEquals("请先选择底下的志愿.", ShadowToast.getTextOfLatestToast());
		block.getChildAt(0).performClick();
		assertEquals("请先选择底下的志愿.", ShadowToast.getTextOfLatestToast());
		// Topic 2 goes to choice 2 while choice 1 is empty, so submitting asks for choice 1.
		survey.findViewById(R.id.course_question_answer2).performClick();
		block.getChildAt(2).performClick();
		submit.performClick();
		assertEquals("请选择志愿1课题.", ShadowToast.getTextOfLatestToast());
		// Choice 1 also takes topic 2, so the summary shows both choices on topic 2 and submitting
		// reports that they are the same.
		survey.findViewById(R.id.course_question_answer1).performClick();
		block.getChildAt(2).performClick();
		assertTrue(texts(root).containsAll(Arrays.asList("第1志愿：第2课题", "第2志愿：第2课题")));
		submit.performClick();
		assertEquals("志愿1和志愿2不能相同.", ShadowToast.getTextOfLatestToast());

		// A second survey screen starts with no choices: after only choice 1 is set, it asks for
		// choice 2.
		Activity again = open(detail, 6);
		await(() -> texts(again.getWindow().getDecorView()).contains("1、基层治理现代化研究"));
		again.findViewById(R.id.course_question_answer1).performClick();
		((ViewGroup) again.findViewById(R.id.course_question_block)).getChildAt(0).performClick();
		again.findViewById(R.id.course_question_action).performClick();
		assertEquals("请选择志愿2课题.", ShadowToast.getTextOfLatestToast());

		// On the first screen choice 1 is still the active slot, so child 4 moves it to topic 3.
		// The two choices now differ and the submission succeeds.
		block.getChildAt(4).performClick();
		submit.performClick();
		awaitToast("提交成功!");
	}

	@Test
	public void leaveApplyChecksListAndCancel() throws Exception {
		loggedIn("student", "student123");
		Activity detail = classDetail(1, CLASS1);
		detail.findViewById(R.id.course_detail_btn_08).performClick();
		// The leave screen is built from the intent the detail started, and its controller is kept
		// so the screen can be paused and resumed later.
		ActivityController<CourseLeaveActivity> shown = Robolectric.buildActivity(CourseLeaveActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		CourseLeaveActivity leaves = shown.get();
		await(() -> true);
		// At first no leave is pending.
		assertFalse(texts(leaves.getWindow().getDecorView()).contains("请假审核中"));
		leaves.findViewById(R.id.course_leave_action).performClick();
		CourseLeaveApplyActivity apply = (CourseLeaveApplyActivity) next(leaves);
		View root = apply.getWindow().getDecorView();
		await(() -> texts(root).contains("数字政府建设"));
		View submit = apply.findViewById(R.id.course_leave_apply_action);
		// The submit checks run in order: first a course must be chosen, then a reason entered,
		// and only then is the confirmation dialog shown.
		submit.performClick();
		assertEquals("请选择请假的课程!", ShadowToast.getTextOfLatestToast());
		row(apply, "数字政府建设").performClick();
		submit.performClick();
		assertEquals("请输入请假原因!", ShadowToast.getTextOfLatestToast());
		apply.reasonInput.setText("市里临时会议");
		submit.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both the toast and the pending status on the apply screen are awaited, since they can
		// arrive at different times.
		await(() -> "请假申请已提交,等待审核!".equals(ShadowToast.getTextOfLatestToast()) && texts(root).contains("请假审核中"));

		// Pausing and resuming the list screen reloads it, which is what makes the new leave and
		// its reason appear.
		shown.pause().resume();
		await(() -> texts(leaves.getWindow().getDecorView()).contains("市里临时会议"));
		assertTrue(texts(leaves.getWindow().getDecorView()).contains("请假审核中"));
		// The item's cancel action asks for confirmation. Afterwards the leave disappears from the
		// list.
		leaves.findViewById(R.id.course_leave_item_cancel).performClick();
		confirm("是否真的要撤销请假?");
		await(() -> "撤销成功!".equals(ShadowToast.getTextOfLatestToast())
				&& !texts(leaves.getWindow().getDecorView()).contains("市里临时会议"));
	}

	@Test
	public void classEvaluationOpensInTheAppBrowser() throws Exception {
		loggedIn("student", "student123");
		Activity web = open(classDetail(1, CLASS1), 8);
		assertTrue(web instanceof TzWebActivity);
		assertTrue(texts(web.getWindow().getDecorView()).contains("培训班评价"));
		String url = ((com.galvalix.net.ResultFactory.Result) web.getIntent().getExtras().getSerializable("ExtrasBase"))
				.getData();
		// The evaluation URL must point to the class evaluation page for class id 1. Fetching it
		// directly confirms that the page names CLASS1.
		assertTrue(url, url.contains("mob/web/train_evaluate.jsp") && url.contains("id=1"));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains(CLASS1));
	}

	@Test
	public void checkInByScanningTheClassQr() throws Exception {
		// The head teacher asks the server for the sign-in code of course 21, which comes back as
		// data.qrcode in the JSON reply.
		String code = new org.json.JSONObject(call("train!signcode.action?_sessionid=" + sessionOf("teacher", "teacher123")
				+ "&courseid=21")).getJSONObject("data").getString("qrcode");
		loggedIn("student", "student123");
		Activity detail = classDetail(2, CLASS2);
		assertEquals("此二维码非签到二维码", scan(detail, "https://example.org/sign_21_" + code));
		// The first valid scan signs in, and a repeat reports that the student has already signed
		// in.
		assertEquals("签到成功!", scan(detail, "tzstudy://sign_21_" + code));
		assertEquals("您已签到!", scan(detail, "tzstudy://sign_21_" + code));
		// A code for another course with a wrong value is reported as expired.
		assertEquals("二维码已过期,请重新扫描!", scan(detail, "tzstudy://sign_11_WRONG"));
	}

	// ---- helpers ----

	/** Taps the detail grid's button n and shows the page it opens. */
	private static Activity open(Activity detail, int n) {
		detail.findViewById(BUTTONS[n]).performClick();
		return next(detail);
	}

	/**
	 * Fails the test with the text as message if no view shows it, instead of throwing on null.
	 */
	private static void click(View root, String text) {
		View v = find(root, text);
		assertTrue(text, v != null);
		v.performClick();
	}

	/** The row (a direct child of a list or block) showing text. */
	private static View row(Activity a, String text) {
		// Waits until the text is shown, because lists fill in asynchronously.
		await(() -> find(a, text) != null);
		View v = find(a, text);
		// Climbs from the matching text view until its parent is a ListView or the leave-apply
		// block, so the returned view is the whole row that receives clicks.
		while (!(v.getParent() instanceof ListView) && !(((View) v.getParent()).getId() == R.id.course_leave_apply_block))
			v = (View) v.getParent();
		return v;
	}

	/** The rows an address list holds: group headings and names. */
	private static List<String> members(ListView list) {
		// Skips the adapter's first and last entries, which are not members; a count of 6 reads
		// items 1 to 4. An id of 0 marks a group or letter heading, whose label is in extra rather
		// than name.
		List<String> out = new java.util.ArrayList<>();
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			TeacherListResult.TeacherProfile p = (TeacherListResult.TeacherProfile) list.getAdapter().getItem(i);
			out.add(p.getId() == 0 ? p.getExtra() : p.getName());
		}
		return out;
	}

	private static void longPress(CourseCommentActivity talk, String text) {
		// Item 0 of the long-press menu is the delete choice, as both the discussion test and the
		// album test use it.
		find(talk.listView, text).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	private static List<String> titles(CourseFileActivity files) {
		return files.fileAdapter.getData().getItems().stream().map(TeacherFileListResult.TeacherFileItem::getTitle)
				.collect(Collectors.toList());
	}

	/** Opens the album's upload popup, picks from the gallery, returns the pick request. */
	private static Intent pick(CourseFileActivity album) {
		click(album.getWindow().getDecorView(), "上传");
		// The gallery choice in the upload popup must start ACTION_PICK. The intent is returned so
		// the test can send the pick result back against it.
		click(album.popupWindow.getContentView(), RuntimeEnvironment.getApplication().getString(R.string.take_picture_photo));
		Intent pick = shadowOf(album).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		return pick;
	}

	private static File jpeg(int w, int h) throws Exception {
		// The new image's pixels are left untouched, which is enough for the photo handling and
		// the size checks.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		File f = File.createTempFile("photo", ".jpg");
		javax.imageio.ImageIO.write(img, "jpg", f);
		return f;
	}

	/**
	 * Taps 签到, shows the scanner, lets its camera see a QR image of text (as an NV21 preview frame
	 * that the scanner decodes itself), hands the scan back to the detail and returns the toast.
	 */
	private static String scan(Activity detail, String text) throws Exception {
		// Resets toasts so that the toast awaited at the end comes from this scan, and grants the
		// camera permission so the scanner can open its camera.
		ShadowToast.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		detail.findViewById(R.id.course_detail_btn_10).performClick();
		Activity scanner = next(detail);
		assertTrue(texts(scanner.getWindow().getDecorView()).contains("请扫描二维码进行签到"));
		// The scanner's SurfaceView is the first child of the content view's first child.
		SurfaceView surface = (SurfaceView) ((ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		((SurfaceHolder.Callback) scanner).surfaceCreated(surface.getHolder());
		java.lang.reflect.Field field = com.google.zxing.client.BaseActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner);
		// The shadow camera hands the preview callback one frame built from the text, and the
		// scanner decodes it.
		shadowOf(camera).invokePreviewCallback(frame(text));
		await(scanner::isFinishing);
		// The scanner's result is delivered to the detail as an activity result for the scanner's
		// own intent, as if the detail had started it for a result.
		shadowOf(detail).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
