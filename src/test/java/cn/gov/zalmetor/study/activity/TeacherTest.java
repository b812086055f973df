/*
 * Drives the head teacher's screens for class 1 through Robolectric, tapping views and checking
 * dialogs, toasts and started activities. Each test starts from teacherScreen, which logs in as
 * the teacher, opens the class detail and taps 班主任. The helpers find rows by the text they show:
 * session looks in the schedule block, child scans direct children, row scrolls a ListView until
 * the text is laid out, and list picks a sign-list fragment by its "type" argument. Counts come
 * from adapter items (leaves, photos) or from the 总计 row (total). Steps that change server data,
 * such as sign-ins, leaves and deletions, wait for these counts to move before going on, so their
 * order within a test matters.
 */
package cn.gov.zalmetor.study.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.galvalix.net.ResultFactory;

import cn.gov.zalmetor.study.AppTestBase;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.QuestionList;
import cn.gov.zalmetor.study.model.SubmitResultList;

/** Off-the-job training, the head teacher's side (class 1), through the app's screens against the stand-in. */
public class TeacherTest extends AppTestBase {

	@Test
	public void startedSignInShowsARotatingCodeThatSignsAStudentIn() throws Exception {
		TeacherFragmentActivity teacher = teacherScreen();
		// Today's sessions are shown first; one whose sign-in has not begun offers to start it.
		await(() -> session(teacher, "开始签到") != null);
		assertTrue(texts(teacher.getWindow().getDecorView()).containsAll(Arrays.asList("班主任管理",
				"新时代党的建设", "09:00~11:30", "201教室", "专题讲座", "孙老师", "数字政府建设")));
		View row = session(teacher, "开始签到");
		View begin = row.findViewById(R.id.teacher_schedule_body_item_signbegin);
		View qr = row.findViewById(R.id.teacher_schedule_body_item_signqrcode);
		// The course id is read from the start button's tag under R.string.tag_second, so the
		// decoded QR text can be matched against the same course.
		int courseId = (Integer) begin.getTag(R.string.tag_second);
		// Before sign-in starts, only the start button shows. Confirming swaps it for the QR
		// button, which the next asserts check.
		assertEquals(View.GONE, qr.getVisibility());
		begin.performClick();
		confirm("是否真的开启签到?");
		awaitToast("签到已开启!");
		assertEquals(View.GONE, begin.getVisibility());
		assertEquals(View.VISIBLE, qr.getVisibility());

		qr.performClick();
		// The intent the teacher screen started is replayed into a controller of its own, so the
		// QR screen can later be paused, stopped and destroyed by the test.
		ActivityController<TeacherQrcodeActivity> shown = Robolectric.buildActivity(TeacherQrcodeActivity.class,
				shadowOf(teacher).getNextStartedActivity()).setup();
		TeacherQrcodeActivity screen = shown.get();
		TextView prompt = screen.findViewById(R.id.teacher_qrcode_prompt);
		ImageView logo = screen.findViewById(R.id.teacher_qrcode_logo);
		await(() -> decode(logo) != null);
		assertTrue(texts(screen.getWindow().getDecorView()).contains("签到二维码"));
		// The window flags are masked with FLAG_KEEP_SCREEN_ON, so the other flags set on the
		// window do not matter.
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(prompt.getText().toString().startsWith("更新时间："));
		String first = decode(logo);
		assertTrue(first, first.matches("tzstudy://sign_" + courseId + "_\\w{8}"));
		// Ten seconds later the screen shows a fresh code.
		await(() -> decode(logo) != null && !decode(logo).equals(first));
		String current = decode(logo);
		shown.pause().stop().destroy();

		// A student taps 签到 on the class detail; the scanner hands back what it read from the screen.
		loggedIn("zhaoli", "zhaoli123");
		Activity detail = classDetail(1, "2024年度中青年干部培训班");
		await(() -> texts(detail.findViewById(R.id.course_detail_btn_10)).contains("签到"));
		detail.findViewById(R.id.course_detail_btn_10).performClick();
		Intent scanner = shadowOf(detail).getNextStartedActivity();
		assertEquals(QrcodeSignActivity.class.getName(), scanner.getComponent().getClassName());
		// receiveResult delivers the scan as though the scanner had returned RESULT_OK with the
		// code under the BarcodeContent extra.
		shadowOf(detail).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("BarcodeContent", current));
		awaitToast("签到成功!");
	}

	@Test
	public void signListCorrectsAttendanceOfASession() throws Exception {
		TeacherFragmentActivity teacher = teacherScreen();
		// Tomorrow's row of the day list shows its session (分组研讨), whose sign list opens.
		ListView days = teacher.findViewById(R.id.teacher_schedule_list);
		// LocalDate.toString gives the ISO yyyy-MM-dd form, which is the text child matches in the
		// day rows.
		String tomorrow = LocalDate.now().plusDays(1).toString();
		await(() -> child(days, tomorrow) != null);
		// performItemClick needs both the row view and its adapter position; the position comes
		// from getPositionForView for the same child.
		days.performItemClick(child(days, tomorrow), days.getPositionForView(child(days, tomorrow)), 0);
		await(() -> session(teacher, "分组研讨") != null);
		session(teacher, "分组研讨").findViewById(R.id.teacher_schedule_body_item_signlist).performClick();
		TeacherSignFragmentActivity signs = (TeacherSignFragmentActivity) next(teacher);
		assertTrue(texts(signs.getWindow().getDecorView()).contains("签到列表"));

		// Not signed in: grouped, with a total; a late sign-in moves 赵丽 out of it.
		ListView waiting = list(signs, 0);
		await(() -> row(waiting, "赵丽") != null && row(waiting, "陈刚") != null);
		assertTrue(texts(waiting).containsAll(Arrays.asList("分组:1(第一组)", "分组:2(第二组)")));
		// The starting total is the baseline for both later checks. With a starting total of 5,
		// the late sign-in brings it to 4 and the leave brings it to 3.
		int total = total(waiting);
		row(waiting, "赵丽").findViewById(R.id.teacher_sign_list_item_sign).performClick();
		ShadowAlertDialog reasons = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "正常", "迟到" }, reasons.getItems());
		// Item 1 of the reason list is 迟到, so the late sign-in is recorded as late rather than
		// normal.
		reasons.clickOnItem(1);
		await(() -> "补签成功!".equals(ShadowToast.getTextOfLatestToast()) && total(waiting) == total - 1);
		assertNull(row(waiting, "赵丽"));

		// Leave on 陈刚's behalf: the form wants a reason, then asks, then records it.
		row(waiting, "陈刚").findViewById(R.id.teacher_sign_list_item_leave).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		assertTrue(texts(form.getWindow().getDecorView()).containsAll(Arrays.asList("班主任代请假", "事假")));
		// With the reason still empty, the first tap only raises a toast and the form stays open.
		form.findViewById(R.id.teacher_sign_leave_action).performClick();
		assertEquals("请输入请假原因!", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.teacher_sign_leave_reason)).setText("外出调研 & 返程");
		form.findViewById(R.id.teacher_sign_leave_action).performClick();
		confirm("是否真的要请假?");
		await(() -> "代请假成功!".equals(ShadowToast.getTextOfLatestToast()) && total(waiting) == total - 2);
		// The form closes only after the leave is recorded, so it must no longer be showing.
		assertFalse(form.isShowing());

		// Signed in: 赵丽 with her time; early leave asks first; 评价 opens her evaluation page.
		signs.findViewById(R.id.teacher_sign_frm_lab1).performClick();
		ListView signed = list(signs, 1);
		await(() -> row(signed, "赵丽") != null);
		assertTrue(texts(row(signed, "赵丽")).contains("签到时间："));
		row(signed, "赵丽").findViewById(R.id.teacher_sign_list_item_leaveearly).performClick();
		confirm("该学员是否真的早退?");
		awaitToast("已标记早退!");
		row(signed, "赵丽").findViewById(R.id.teacher_sign_list_item_evaluate).performClick();
		Activity web = next(signs);
		assertTrue(web instanceof TzWebActivity);
		// The browser page's address travels as the data of a ResultFactory.Result under the
		// ExtrasBase extra. The page is fetched directly to check it names both the session and
		// the student.
		String url = ((ResultFactory.Result) web.getIntent().getSerializableExtra("ExtrasBase")).getData();
		assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("分组研讨 - 赵丽"));

		// On leave: 陈刚 with the date and the reason as given.
		signs.findViewById(R.id.teacher_sign_frm_lab2).performClick();
		ListView away = list(signs, 2);
		await(() -> row(away, "陈刚") != null);
		assertTrue(texts(row(away, "陈刚")).containsAll(Arrays.asList("请假时间：", "外出调研 & 返程")));
	}

	@Test
	public void sessionEvaluationOpensInTheAppBrowser() throws Exception {
		TeacherFragmentActivity teacher = teacherScreen();
		await(() -> session(teacher, "数字政府建设") != null);
		session(teacher, "数字政府建设").findViewById(R.id.teacher_schedule_body_item_evaluate).performClick();
		Activity web = next(teacher);
		assertTrue(texts(web.getWindow().getDecorView()).contains("课程评价"));
		// The same ExtrasBase route as the sign list's 评价 button, here for the teacher's course
		// evaluation page.
		String url = ((ResultFactory.Result) web.getIntent().getSerializableExtra("ExtrasBase")).getData();
		assertTrue(url, url.contains("train_course_evaluate_teacher.jsp"));
		assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("数字政府建设"));
	}

	@Test
	public void leaveRequestIsApproved() throws Exception {
		TeacherFragmentActivity teacher = teacherScreen();
		teacher.findViewById(R.id.teacher_frm_lab1).performClick();
		await(() -> teacher.findViewById(R.id.teacher_leave_list) != null);
		ListView list = teacher.findViewById(R.id.teacher_leave_list);
		await(() -> row(list, "单位有紧急会议") != null);
		// Status -1 counts every leave item, so the refresh toast has to report the full number of
		// requests listed.
		assertEquals("刷新" + leaves(list, -1) + "条", ShadowToast.getTextOfLatestToast());
		View row = row(list, "单位有紧急会议");
		assertTrue(texts(row).containsAll(Arrays.asList("赵丽", "13800000004", "数字政府建设", "同意", "不同意")));
		// Status 0 counts only undecided requests; approving one must lower this by exactly one.
		int pending = leaves(list, 0);
		row.findViewById(R.id.teacher_leave_item_agree).performClick();
		confirm("是否真的要通过?");
		awaitToast("已通过!");
		await(() -> leaves(list, 0) == pending - 1);
		assertTrue(texts(row(list, "单位有紧急会议")).contains("已通过"));
		assertFalse(texts(row(list, "单位有紧急会议")).contains("同意"));
	}

	@Test
	public void pendingPhotoIsDeleted() throws Exception {
		TeacherFragmentActivity teacher = teacherScreen();
		teacher.findViewById(R.id.teacher_frm_lab2).performClick();
		await(() -> teacher.findViewById(R.id.teacher_photo_list) != null);
		ListView list = teacher.findViewById(R.id.teacher_photo_list);
		// String.valueOf turns a missing toast into "null", so startsWith can run before any toast
		// has been shown.
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("刷新") && photos(list) > 0);
		int before = photos(list);
		assertEquals("刷新" + before + "条", ShadowToast.getTextOfLatestToast());
		// Photos sit at adapter positions 1 to before, so position before is the last photo, and
		// selecting it scrolls that photo into view.
		list.setSelection(before);
		await(() -> list.getLastVisiblePosition() >= before);
		// Child indexes count from the first visible row. For example, with before at 5 and the
		// first visible position at 2, the last photo is child 3.
		View last = list.getChildAt(before - list.getFirstVisiblePosition());
		// The code of the photo about to be deleted is kept so the remaining items can be checked
		// against it afterwards.
		int code = ((SubmitResultList.SubmitResult) list.getItemAtPosition(before)).getCode();
		last.findViewById(R.id.teacher_photo_item_pic).performLongClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "通过", "删除" }, menu.getItems());
		menu.clickOnItem(1);
		awaitToast("删除成功!");
		await(() -> photos(list) == before - 1);
		// After the deletion, the remaining photos fill positions 1 to before-1, and none of them
		// may carry the deleted code.
		for (int i = 1; i < before; i++)
			assertTrue(code != ((SubmitResultList.SubmitResult) list.getItemAtPosition(i)).getCode());
	}

	@Test
	public void codeScreenOfflineOrLoggedOut() throws Exception {
		// Logged out: the code request answers 1001, which leads back to the welcome screen.
		Intent course = new Intent().putExtra("courseid", 11);
		// No login has happened in this test, so the screen is built without a valid session.
		ActivityController<TeacherQrcodeActivity> out = Robolectric.buildActivity(TeacherQrcodeActivity.class, course).setup();
		await(() -> out.get().isFinishing());
		assertEquals("登录已过期,请重新登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(WelcomeActivity.class.getName(), shadowOf(out.get()).getNextStartedActivity().getComponent().getClassName());
		out.destroy();

		// Offline: the screen says so and asks no more, not even ten seconds later.
		loggedIn("teacher", "teacher123");
		ActivityController<TeacherQrcodeActivity> offline = Robolectric.buildActivity(TeacherQrcodeActivity.class, course);
		// Going offline before setup means the very first code request already finds no network.
		goOffline(offline.get());
		offline.setup();
		assertEquals(offline.get().getString(R.string.request_netclose), ShadowToast.getTextOfLatestToast());
		// Clearing the toast means a null after the wait proves no further request was made.
		ShadowToast.reset();
		// 11000 ms is past the ten-second refresh interval, so one refresh would have fired if the
		// screen were still polling.
		idle(11000);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(decode(offline.get().findViewById(R.id.teacher_qrcode_logo)));
		offline.destroy();
	}

	@Test
	public void teacherScreensNeedACourse() {
		for (Class<? extends Activity> c : Arrays.asList(TeacherFragmentActivity.class,
				TeacherQrcodeActivity.class, TeacherSignFragmentActivity.class)) {
			// The intent carries "id" but no "courseid", so every screen should refuse to open,
			// finish and show 参数出错了.
			Activity a = Robolectric.buildActivity(c, new Intent().putExtra("id", 12)).setup().get();
			assertTrue(c.getName(), a.isFinishing());
			assertEquals("参数出错了!", ShadowToast.getTextOfLatestToast());
		}
	}

	// ---- helpers ----

	/** The head teacher opens class 1's detail as the class list does and taps 班主任. */
	private static TeacherFragmentActivity teacherScreen() throws Exception {
		loggedIn("teacher", "teacher123");
		Activity detail = classDetail(1, "2024年度中青年干部培训班");
		// The 班主任 label appears on button 07 only after the detail has loaded for the teacher
		// role.
		await(() -> texts(detail.findViewById(R.id.course_detail_btn_07)).contains("班主任"));
		detail.findViewById(R.id.course_detail_btn_07).performClick();
		TeacherFragmentActivity teacher = (TeacherFragmentActivity) next(detail);
		// The schedule tab shows today's sessions before anything else is tapped.
		await(() -> session(teacher, "签到表") != null);
		return teacher;
	}

	/** The row of the schedule's session block that shows text. */
	private static View session(Activity teacher, String text) {
		ViewGroup block = teacher.findViewById(R.id.teacher_schedule_body_block);
		// The schedule block may not be in the layout yet, or another tab may be showing, so a
		// missing block gives null.
		return block == null ? null : child(block, text);
	}

	/** The direct child of group that shows text, or null. */
	private static View child(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++)
			if (texts(group.getChildAt(i)).contains(text))
				return group.getChildAt(i);
		return null;
	}

	/** The row of list that shows text, scrolled into view, or null when no row shows it. */
	private static View row(ListView list, String text) {
		// Each pass first checks the rows already laid out, then selects position i and idles 100
		// ms so the next rows get laid out. The pass with i equal to the count returns whatever
		// was found, possibly null. A list of 3 items is therefore checked at most 4 times.
		for (int i = 0; i <= list.getCount(); i++) {
			View v = child(list, text);
			if (v != null || i == list.getCount())
				return v;
			list.setSelection(i);
			idle(100);
		}
		return null;
	}

	/** The sign list of page type (0 not signed in, 1 signed in, 2 on leave). */
	private static ListView list(TeacherSignFragmentActivity signs, int type) {
		// Fragments are told apart by their "type" argument. If no page has the asked type, an
		// AssertionError carrying the type is thrown.
		for (Fragment f : signs.getSupportFragmentManager().getFragments())
			if (f.getArguments().getInt("type") == type)
				return ((TeacherSignListFragment) f).signList;
		throw new AssertionError(type);
	}

	/** The number the sign list's 总计 row shows. */
	private static int total(ListView list) {
		// The list scrolls back to the top first so the 总计 row is among the laid-out children. For
		// "总计：12", substring(3) drops the three-character label and leaves 12. The method returns
		// -1 when no such row is shown.
		list.setSelection(0);
		idle(100);
		for (String t : texts(list))
			if (t.startsWith("总计："))
				return Integer.parseInt(t.substring(3));
		return -1;
	}

	/** Leave requests listed with status (-1: all). */
	private static int leaves(ListView list, int status) {
		int n = 0;
		// Only QuestionItem entries are counted, so header and footer items in the adapter never
		// add to the number.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof QuestionList.QuestionItem
					&& (status < 0 || ((QuestionList.QuestionItem) list.getItemAtPosition(i)).getStatus() == status))
				n++;
		return n;
	}

	/**
	 * Counts only the adapter's SubmitResult entries, skipping rows such as the header at position
	 * 0.
	 */
	private static int photos(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof SubmitResultList.SubmitResult)
				n++;
		return n;
	}
}
