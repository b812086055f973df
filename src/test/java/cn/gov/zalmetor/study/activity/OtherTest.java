/*
 * Tests the other-learning tab, the training and lecture lists and detail screens, enrolment, and
 * sign-in by QR code, by driving activities and reading the intents and toasts they produce.
 * Static helpers tap a course row and return the lesson sent to the player, count exact matches in
 * a list of texts, confirm an enrolment, and hand a scanned text to a lecture as a scanner result.
 * The QR test runs as two users in turn: the teacher's code is decoded from its image and then fed
 * to the student's scanner, so the second half depends on the first.
 */
package cn.gov.zalmetor.study.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.gov.zalmetor.study.AppTestBase;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.c.Course;

/** Other learning: the overview tab, online trainings and lectures, against the stand-in server. */
public class OtherTest extends AppTestBase {

	@Test
	public void overviewShowsTrainingsAndLecturesAndOpensThem() throws Exception {
		loggedIn("student", "student123");
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Tab 3 builds its page lazily, so the container is null until the fragment's view exists.
		// The wait checks for both the container and its first child.
		await(() -> main.findViewById(R.id.other_subject_container) != null
				&& ((ViewGroup) main.findViewById(R.id.other_subject_container)).getChildCount() > 0);
		ViewGroup ontrains = main.findViewById(R.id.other_ontrain_container);
		List<String> shown = texts(ontrains);
		assertTrue(shown.toString(), shown.contains("2024年度公务员网络培训") && shown.contains("培训对象:全市公务员")
				&& shown.contains("主办单位:市委组织部"));
		ViewGroup subjects = main.findViewById(R.id.other_subject_container);
		assertTrue(texts(subjects).contains("讲师:李华"));

		ontrains.getChildAt(2).performClick(); // second training, after a divider
		// The started detail must carry id 2, which shows that child 2 was the second training and
		// not the divider.
		Activity detail = next(main);
		assertTrue(detail instanceof OntrainDetailActivity);
		assertEquals(2, detail.getIntent().getIntExtra("id", 0));
		subjects.getChildAt(0).performClick();
		detail = next(main);
		assertTrue(detail instanceof SubjectDetailActivity);
		assertEquals(1, detail.getIntent().getIntExtra("id", 0));
		main.findViewById(R.id.other_ontrain_more).performClick();
		assertTrue(next(main) instanceof OntrainActivity);
		main.findViewById(R.id.other_subject_more).performClick();
		assertTrue(next(main) instanceof SubjectActivity);
	}

	@Test
	public void trainingListPagesAndOpensDetail() throws Exception {
		loggedIn("student", "student123");
		OntrainActivity list = open(OntrainActivity.class, null, 0);
		// More than 2 adapter items means that real rows exist beyond the pull header and the
		// load-more footer.
		await(() -> list.listView.getAdapter().getCount() > 2);
		assertTrue(rows(list.listView).containsAll(Arrays.asList("机关能力提升网络班", "培训对象:全市公务员", "主办单位:市委党校")));
		// The list has only two trainings, so the footer tap toasts that there is no more and the
		// data stays at 2 items.
		toastAfter(() -> tapFooter(list.listView), "没有更多数据了");
		assertEquals(2, list.adapter.getData().getItems().size());
		tapRow(list.listView, 1);
		Activity detail = next(list);
		assertTrue(detail instanceof OntrainDetailActivity);
		// Row 1 is the second training and opens detail id 2.
		assertEquals(2, detail.getIntent().getIntExtra("id", 0));
	}

	@Test
	public void lectureListPagesAndOpensDetail() throws Exception {
		loggedIn("student", "student123");
		SubjectActivity list = open(SubjectActivity.class, null, 0);
		await(() -> list.listView.getAdapter().getCount() > 2);
		assertTrue(rows(list.listView).contains("法治政府建设讲座"));
		toastAfter(() -> tapFooter(list.listView), "没有更多数据了");
		tapRow(list.listView, 1);
		Activity detail = next(list);
		assertTrue(detail instanceof SubjectDetailActivity);
		assertEquals(2, detail.getIntent().getIntExtra("id", 0));
	}

	@Test
	public void trainingDetailGroupsCoursesPlaysAndEnrols() throws Exception {
		loggedIn("zhaoli", "zhaoli123");
		// This user has not yet enrolled in training 1, so the header shows the not-enrolled
		// status and the first enrolment succeeds.
		OntrainDetailActivity detail = open(OntrainDetailActivity.class, "id", 1);
		ListView list = detail.findViewById(R.id.lesson_subject_detail_list);
		await(() -> list.getAdapter().getCount() > 3);
		List<String> shown = rows(list);
		// Courses are grouped. Each course heading appears once even though several parts follow
		// it, and the second course's heading comes after a part of the first course.
		assertEquals(shown.toString(), 1, count(shown, "课程名称:新发展理念专题学习"));
		assertTrue(shown.indexOf("课程名称:数字政府建设实务") > shown.indexOf("第二讲 核心要义"));
		assertTrue(shown.contains("未报名"));

		tapRow(list, 1); // a heading opens nothing
		assertNull(shadowOf(detail).getNextStartedActivity());
		// Row 3 is a video part. The lesson sent to PlayActivity has id 102 and its video path
		// ends with the second clip.
		Course.Lesson lesson = played(detail, 3, PlayActivity.class);
		assertEquals(102, lesson.getId());
		assertTrue(lesson.getVideo().endsWith("video/l1/video_mp4/2.mp4"));

		// enrol after confirming; the server refuses a second enrolment
		enrol(detail, "报名成功!");
		enrol(detail, "您已报名此培训!");
		// A fresh detail screen for the same training reloads from the server, and list row 1, the
		// header, then shows the enrolled status.
		OntrainDetailActivity again = open(OntrainDetailActivity.class, "id", 1);
		ListView header = again.findViewById(R.id.lesson_subject_detail_list);
		await(() -> texts(header.getAdapter().getView(1, null, header)).contains("已报名"));
	}

	@Test
	public void trainingVideoOpensThePlayerItsThreeScreenNames() throws Exception {
		loggedIn("student", "student123");
		OntrainDetailActivity detail = open(OntrainDetailActivity.class, "id", 2);
		await(() -> ((ListView) detail.findViewById(R.id.lesson_subject_detail_list)).getAdapter().getCount() > 3);
		// Rows 2 and 4 of training 2 open two different player screens, so the player is chosen
		// for each video and not for the whole training.
		assertEquals(104, played(detail, 2, PlaySfpaFragmentActivity.class).getId());
		assertEquals(105, played(detail, 4, PlaySfpbFragmentActivity.class).getId());
	}

	/** Taps row pos of a training's courses; the player screen started must be player. */
	static Course.Lesson played(Activity detail, int pos, Class<?> player) {
		tapRow(detail.findViewById(R.id.lesson_subject_detail_list), pos);
		// Consumes the next started intent, so this must follow the tap directly. A tap that
		// started nothing would make play null and the next line throw.
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(player.getName(), play.getComponent().getClassName());
		return (Course.Lesson) play.getSerializableExtra("LessonDetailItem");
	}

	/**
	 * Counts exact, case-sensitive equals matches. A null entry in l would throw
	 * NullPointerException.
	 */
	static int count(List<String> l, String s) {
		int n = 0;
		for (String x : l)
			if (x.equals(s))
				n++;
		return n;
	}

	static void enrol(Activity detail, String reply) {
		// The right title button opens the enrolment prompt. Whether success or already-enrolled
		// is toasted depends on the server's answer to the confirmed request.
		detail.findViewById(R.id.mytitle_view_txt_right).performClick();
		toastAfter(() -> confirm("是否真的报名此培训课程?"), reply);
	}

	@Test
	public void teacherShowsRotatingQrAndStudentJoinsByScanningIt() throws Exception {
		loggedIn("teacher", "teacher123");
		SubjectDetailActivity lecture = open(SubjectDetailActivity.class, "id", 1);
		View begin = lecture.findViewById(R.id.subject_detail_btn_signbegin);
		View qrcode = lecture.findViewById(R.id.subject_detail_btn_signqrcode);
		// For a teacher, before sign-in starts, the begin button is visible and the QR button is
		// hidden.
		await(() -> begin.getVisibility() == View.VISIBLE && qrcode.getVisibility() == View.GONE);
		begin.performClick();
		toastAfter(() -> confirm("是否真的开启签到?"), "签到已开启!");
		// Once sign-in has started, the begin button is hidden.
		assertEquals(View.GONE, begin.getVisibility());
		lecture.findViewById(R.id.subject_detail_btn_signqrcode).performClick();
		Activity qr = next(lecture);
		assertTrue(qr instanceof SubjectDetailQrcodeActivity);
		TextView prompt = qr.findViewById(R.id.subject_detail_qrcode_prompt);
		// The prompt starts with the update-time label once a code has been fetched and drawn into
		// the logo view.
		await(() -> prompt.getText().toString().startsWith("更新时间："));
		ImageView logo = qr.findViewById(R.id.subject_detail_qrcode_logo);
		String first = decode(logo);
		// The decoded code carries lecture id 1 followed by eight capital letters or digits.
		assertTrue(first, first.matches("tzstudy://sign_subject_1_[A-Z0-9]{8}"));
		// Clearing the prompt lets the wait detect the next refresh, which writes the prompt
		// again.
		prompt.setText("");
		await(() -> prompt.getText().length() > 0); // the code is fetched again 10 s later
		String code = decode(logo);
		// Each refresh yields a new code. The latest code is kept for the student's scan.
		assertNotEquals(first, code);

		loggedIn("student", "student123");
		// The scanner screen needs the camera permission granted to the application before it
		// opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		SubjectDetailActivity joining = open(SubjectDetailActivity.class, "id", 1);
		TextView status = joining.findViewById(R.id.subject_detail_status);
		await(() -> "(您未参加)".equals(status.getText().toString()));
		assertEquals(View.GONE, joining.findViewById(R.id.subject_detail_btn_signbegin).getVisibility());
		joining.findViewById(R.id.subject_detail_btn_sign).performClick();
		// peek leaves the for-result entry in the queue, so next can still start the scanner while
		// this intent is kept for receiveResult.
		Intent started = shadowOf(joining).peekNextStartedActivityForResult().intent;
		QrcodeSignActivity scanner = (QrcodeSignActivity) next(joining);
		scanner.surfaceCreated(null); // the preview surface is there: the camera opens
		// The code is turned into a preview frame. A successful read finishes the scanner with
		// RESULT_OK and puts the text under BarcodeContent.
		scanner.onPreviewFrame(frame(code), null);
		await(scanner::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals(code, shadowOf(scanner).getResultIntent().getStringExtra("BarcodeContent"));
		// The scanner's result goes back to the lecture by hand, paired with the same request
		// intent, and that is what sends the sign-in.
		shadowOf(joining).receiveResult(started, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		awaitToast("签到成功!");
		await(() -> "(您已参加)".equals(status.getText().toString()));
		// After sign-in, the user container lists the signed-in student.
		assertTrue(texts(joining.findViewById(R.id.subject_detail_user_container)).contains("张明"));
	}

	@Test
	public void signInCodesOfAnotherShapeOrStaleAreRefused() throws Exception {
		loggedIn("admin", "admin123");
		SubjectDetailActivity lecture = open(SubjectDetailActivity.class, "id", 2);
		TextView status = lecture.findViewById(R.id.subject_detail_status);
		await(() -> "(您未参加)".equals(status.getText().toString()));
		// An admin viewing lecture 2 sees neither the begin button nor the QR button.
		assertEquals(View.GONE, lecture.findViewById(R.id.subject_detail_btn_signbegin).getVisibility());
		assertEquals(View.GONE, lecture.findViewById(R.id.subject_detail_btn_signqrcode).getVisibility());
		// Texts without the sign prefix or the subject part are refused locally. The toast is
		// already there when checked, with no wait.
		for (String other : new String[] { "tzstudy://sign_2_ABCD", "https://x_subject_2_ABCD" }) {
			scanned(lecture, other);
			assertEquals("此二维码非签到二维码", String.valueOf(ShadowToast.getTextOfLatestToast()));
		}
		// A code of the right shape but the wrong value reaches the server, which answers that it
		// has expired. The status stays not-joined.
		scanned(lecture, "tzstudy://sign_subject_2_WRONG");
		awaitToast("二维码已过期,请重新扫描!");
		assertEquals("(您未参加)", status.getText().toString());
	}

	static void scanned(Activity lecture, String text) {
		// Taps the sign button and takes the for-result intent it started. The text is then
		// returned to the lecture as if it had been scanned, so the scanner screen is never built.
		lecture.findViewById(R.id.subject_detail_btn_sign).performClick();
		Intent scanner = shadowOf(lecture).getNextStartedActivityForResult().intent;
		shadowOf(lecture).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("BarcodeContent", text));
	}
}
