/*
 * Exercises the admin side. sysMenu logs in and opens SysActivity from the user centre's title
 * button, and the student, online, info and score screens are then reached through buttons and row
 * taps. The lists carry header or footer views, so their adapter is a HeaderViewListAdapter that
 * helpers unwrap to reach the app's ListItemAdapter, its data and its count. Server replies arrive
 * later than the clicks, so results are awaited, not read at once.
 */
package cn.gov.zalmetor.study.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.gov.zalmetor.study.AppTestBase;
import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import com.galvalix.ui.adapter.ListItemAdapter;

/**
 * Credit history and student management (ranks 8 and 9), through the app's screens against the
 * stand-in server. Seeded for these tests only: 周红 (zhouhong, locked) and 刘洋 (liuyang, rank 8).
 */
public class AdminTest extends AppTestBase {

	/** The system menu, opened from the user centre's left title button. */
	private static Activity sysMenu(String user, String password) throws Exception {
		// Asserts the system button first, so calling this with a low-rank user fails here and not
		// at the click.
		Activity main = userCentre(user, password);
		assertTrue(texts(main.findViewById(R.id.user_mytitle)).contains("系统"));
		main.findViewById(R.id.mytitle_view_txt_left).performClick();
		Activity sys = next(main);
		assertTrue(sys instanceof SysActivity);
		return sys;
	}

	private static List<String> shown(Activity a) {
		// Collects all texts on the activity's window, not only those of one list.
		return texts(a.getWindow().getDecorView());
	}

	private static ListItemAdapter<?> adapter(ListView list) {
		// The cast holds only while the list has header or footer views. getWrappedAdapter then
		// yields the app's adapter, whose positions exclude the header.
		return (ListItemAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps the row of the list that shows name (the pull header is position 0). */
	private static void tap(ListView list, String name) {
		ListItemAdapter<?> adapter = adapter(list);
		// Builds each row view fresh with a null convertView, so the match does not depend on
		// which rows are laid out on screen.
		for (int i = 0; i < adapter.getCount(); i++)
			if (texts(adapter.getView(i, null, list)).contains(name)) {
				tapRow(list, i);
				return;
			}
		// Fails when no row matches instead of silently tapping nothing.
		throw new AssertionError(name + " not listed");
	}

	/** The alert dialog asking message, once it shows. */
	private static AlertDialog asks(String message) {
		// All three conditions are needed, because the latest dialog may be an older one already
		// dismissed or one with another message, such as the confirm shown before a result dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Activity search(Activity users, String key) {
		((EditText) users.findViewById(R.id.sys_user_search_skey)).setText(key);
		users.findViewById(R.id.sys_user_search_action).performClick();
		// Returns the same activity so that a caller can wrap next(sys) in it, as the unlock test
		// does.
		return users;
	}

	@Test
	public void myCreditHistoryFromUserCentre() throws Exception {
		Activity main = userCentre("student", "student123");
		main.findViewById(R.id.user_info_btn_learn).performClick();
		Activity learn = next(main);
		assertTrue(learn instanceof LearnStudyActivity);
		ListView list = learn.findViewById(R.id.learn_study_list);
		// The rows come from a server reply, so they are awaited before the checks.
		await(() -> rows(list).contains("2023年"));
		assertTrue(rows(list).contains("48学分"));
		assertEquals(View.VISIBLE, list.getVisibility());
		// With rows present the caption is hidden; the empty case in the next test shows the
		// reverse.
		assertEquals(View.GONE, learn.findViewById(R.id.learn_study_caption).getVisibility());
	}

	@Test
	public void myCreditHistoryEmptyShowsCaptionAndOfflineShowsCache() throws Exception {
		Activity main = userCentre("liuyang", "liuyang123");
		main.findViewById(R.id.user_info_btn_learn).performClick();
		Activity learn = next(main);
		ListView list = learn.findViewById(R.id.learn_study_list);
		// Waits on the reply text instead of a row, since an empty history gives no row to wait
		// for.
		await(() -> adapter(list).getData().getResponseText() != null);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(List.of("暂无学分记录"), texts(learn.findViewById(R.id.learn_study_caption)));

		// Offline, the last reply of a user with credits is shown from the cache.
		main = userCentre("student", "student123");
		main.findViewById(R.id.user_info_btn_learn).performClick();
		Activity online = next(main);
		await(() -> rows(online.findViewById(R.id.learn_study_list)).contains("2023年"));
		goOffline(online);
		// The main screen's home reload may fail offline in the same step and toast after it.
		ShadowToast.reset();
		// Reopened offline, the page must both show the offline toast and still list the cached
		// rows of the earlier reply.
		main.findViewById(R.id.user_info_btn_learn).performClick();
		Activity offline = next(main);
		await(() -> ShadowToast.showedToast("网络未连接"));
		assertTrue(rows(offline.findViewById(R.id.learn_study_list)).contains("2023年"));
	}

	@Test
	public void adminListsSearchesAndPagesStudents() throws Exception {
		Activity sys = sysMenu("admin", "admin123");
		assertTrue(shown(sys).containsAll(List.of("学员管理", "公务员学员", "在线学员")));

		sys.findViewById(R.id.sys_btn_user).performClick();
		Activity users = next(sys);
		ListView list = users.findViewById(R.id.sys_user_list);
		await(() -> rows(list).contains("周红"));
		// total is read from the adapter's data, so the toast is checked against whatever count
		// the server sends.
		int total = adapter(list).getData().getCount();
		assertEquals("总共:" + total + "条", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(list).containsAll(List.of("张明", "王强", "区域:三门", "归属:三门县民政局")));

		search(users, "周红");
		awaitToast("总共:1条");
		// The single match shows these six row texts in exactly this order.
		assertEquals(List.of("13800000031", "周红", "三门县民政局科员", "区域:三门", "归属:三门县民政局", "学分:2"),
				rows(list));
		// Load more asks for the next page of the search: there is none.
		tapFooter(list);
		awaitToast("没有更多数据了");
		// The count stays 1 because the failed page adds nothing.
		assertEquals(1, adapter(list).getCount());

		search(users, "");
		// An empty key restores the full list with the same total.
		awaitToast("总共:" + total + "条");

		// The second button lists civil servants only (extra id=1 → sys_usergwy).
		sys.findViewById(R.id.sys_btn_usergwy).performClick();
		Activity gwy = next(sys);
		assertEquals(1, gwy.getIntent().getExtras().getInt("id"));
		ListView gwyList = gwy.findViewById(R.id.sys_user_list);
		await(() -> rows(gwyList).contains("张明"));
		assertFalse(rows(gwyList).contains("王强"));
		// At least one student of the full list is not a civil servant, so this count is strictly
		// smaller.
		assertTrue(adapter(gwyList).getData().getCount() < total);
	}

	@Test
	public void adminSeesOnlineStudentsAndOpensOne() throws Exception {
		Activity sys = sysMenu("admin", "admin123");
		sys.findViewById(R.id.sys_btn_useronline).performClick();
		Activity online = next(sys);
		assertTrue(online instanceof SysUserOnlineActivity);
		ListView list = online.findViewById(R.id.sys_user_online_list);
		await(() -> rows(list).contains("王强"));
		// The online list toasts its own count, which must match its adapter's data.
		assertEquals("总共:" + adapter(list).getData().getCount() + "条", ShadowToast.getTextOfLatestToast());
		List<String> shownRows = rows(list);
		// The row after the name must begin with a time in the form yyyy-MM-dd HH:mm.
		assertTrue(shownRows.get(shownRows.indexOf("王强") + 1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
		tap(list, "王强");
		Activity info = next(online);
		await(() -> shown(info).contains("市委组织部干部教育科科长"));
	}

	@Test
	public void adminUnlocksAndResetsStudentAfterConfirming() throws Exception {
		Activity sys = sysMenu("admin", "admin123");
		sys.findViewById(R.id.sys_btn_user).performClick();
		Activity users = search(next(sys), "周红");
		ListView list = users.findViewById(R.id.sys_user_list);
		awaitToast("总共:1条");
		tap(list, "周红");
		Activity info = next(users);
		assertTrue(info instanceof SysUserInfoActivity);
		await(() -> shown(info).contains("三门县民政局科员"));
		// The first text of the lock field is the locked user's lock time; the field is empty once
		// the user is unlocked.
		assertTrue(texts(info.findViewById(R.id.sys_user_info_lock)).get(0).endsWith("08:15"));

		info.findViewById(R.id.sys_user_info_btn_unlock).performClick();
		asks("是否真的解锁改帐号!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("解锁成功!");
		await(() -> texts(info.findViewById(R.id.sys_user_info_lock)).isEmpty());
		// Not locked now: the unlock button is greyed and asks nothing.
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		info.findViewById(R.id.sys_user_info_btn_unlock).performClick();
		// No new dialog appears; the latest is still the unlock confirm.
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());

		// Cancelling the reset sends nothing; confirming it shows the server's message.
		info.findViewById(R.id.sys_user_info_btn_pwdreset).performClick();
		asks("是否真的初始化密码!").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The admin's session id is saved because loggedIn replaces the shared session.
		String admin = MainNavConfig.session.getSessionId();
		// Logging in with the old password shows the cancel changed nothing and the unlock took
		// effect.
		loggedIn("zhouhong", "zhouhong123");
		assertFalse(MainNavConfig.session.getSessionId().isEmpty());
		// Restores the admin session so the next reset request is sent as admin.
		MainNavConfig.session.setSessionId(admin);
		info.findViewById(R.id.sys_user_info_btn_pwdreset).performClick();
		AlertDialog reset = asks("是否真的初始化密码!");
		reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog done = asks("周红的密码已初始化为123456");
		// The result arrives in a second dialog, not as a change to the confirm.
		assertNotSame(reset, done);
		// The password named in the dialog must now work.
		loggedIn("zhouhong", "123456");
		assertFalse(MainNavConfig.session.getSessionId().isEmpty());
	}

	@Test
	public void adminOpensStudentCreditHistoryUnderItsTitleRow() throws Exception {
		Activity sys = sysMenu("admin", "admin123");
		sys.findViewById(R.id.sys_btn_user).performClick();
		Activity users = next(sys);
		ListView list = users.findViewById(R.id.sys_user_list);
		await(() -> rows(list).contains("张明"));
		tap(list, "张明");
		Activity info = next(users);
		await(() -> shown(info).contains("市发改委科员"));
		info.findViewById(R.id.sys_user_info_btn_score).performClick();
		Activity score = next(info);
		assertTrue(score instanceof SysUserScoreActivity);
		ListView scores = score.findViewById(R.id.sys_user_score_list);
		await(() -> rows(scores).contains("2023"));
		List<String> shownRows = rows(scores);
		// The student's heading is the first row and appears only once, so it is not repeated per
		// year.
		assertEquals("张明的历史学分", shownRows.get(0));
		assertEquals(1, shownRows.stream().filter("张明的历史学分"::equals).count());
		assertTrue(shownRows.containsAll(List.of("2024", "52.5", "2023", "48")));
	}

	@Test
	public void systemMenuFollowsRank() throws Exception {
		// Rank 1: no system button, and the server refuses the student list.
		Activity main = userCentre("student", "student123");
		assertFalse(texts(main.findViewById(R.id.user_mytitle)).contains("系统"));
		// Built directly, bypassing the missing button, the student screen still asks the server,
		// which refuses this user.
		Robolectric.buildActivity(SysUserActivity.class).setup();
		awaitToast("您没有管理权限!");

		// Rank 8: the menu without online students.
		Activity sys = sysMenu("liuyang", "liuyang123");
		// Rank 8 gets the menu with online students hidden and the other two entries shown.
		assertEquals(View.GONE, sys.findViewById(R.id.sys_btn_useronline).getVisibility());
		assertTrue(shown(sys).containsAll(List.of("学员管理", "公务员学员")));
	}
}
