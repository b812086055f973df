/*
 * Drives the home screen and the app's link router through Robolectric-built activities, and
 * checks each tap by the intent it starts. The helpers at the top read the next started intent,
 * its target class name and its serialized link payload. openHome builds MainFragmentActivity and
 * returns only once the notice container has children, so later lookups see loaded content. Most
 * tests log in first. Some switch the shadow ConnectivityManager's active network off and back on
 * to exercise cached replies and offline toasts.
 */
package cn.gov.zalmetor.study.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.galvalix.net.FileUtils;
import com.galvalix.net.ResultFactory;
import com.galvalix.v.activity.MyVideoActivity;
import com.galvalix.v.activity.MyWebActivity;
import com.tools.util.Hasher;

import cn.gov.zalmetor.study.AppTestBase;
import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

/** Home page, links and notices, through the app's screens against the stand-in server. */
public class HomeTest extends AppTestBase {

	/**
	 * Pops the next intent queued on the shadow of from, so each call consumes one entry. A test
	 * must read it once per tap to stay in step. It returns null when a tap started nothing, which
	 * the assertNull checks rely on.
	 */
	private static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * Gives the fully qualified class name of the intent's explicit component. An implicit intent,
	 * such as the dial or view intents, has no component and would throw here, so those are
	 * checked through getAction instead.
	 */
	private static String target(Intent it) {
		return it.getComponent().getClassName();
	}

	/**
	 * Casts the Serializable under the ExtrasBase key to ResultFactory.Result. The web and video
	 * routes carry their title in getMessage and their address in getData.
	 */
	private static ResultFactory.Result link(Intent it) {
		return (ResultFactory.Result) it.getSerializableExtra("ExtrasBase");
	}

	private static Activity openHome() {
		// setup runs create, start and resume in order. The notice container fills only after the
		// home reply arrives, so waiting on its child count means the rest of the page has loaded
		// too.
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ViewGroup notices = main.findViewById(R.id.home_noti_container);
		await(() -> notices.getChildCount() > 0);
		return main;
	}

	@Test
	public void homeShowsEachSectionAndOpensItsPages() throws Exception {
		loggedIn("student", "student123");
		// The name and username are set on the static session after login, so the header can show
		// them among the decor view's texts.
		MainNavConfig.session.setName("张明");
		MainNavConfig.session.setUsername("student");
		Activity main = openHome();
		List<String> shown = texts(main.getWindow().getDecorView());
		// containsAll ignores order and duplicates. Passing shown.toString() as the message prints
		// every visible text when the check fails.
		assertTrue(shown.toString(), shown.containsAll(List.of("张明", "student", "关于开展2024年度干部网络学习的通知",
				"新发展理念专题学习", "学分:1.5", "新理论新思想专题", "讲得很透彻，受益匪浅。", "【新发展理念专题学习】")));

		// banners: each page opens its notice's link
		ViewGroup pager = main.findViewById(R.id.home_imagepager);
		// Targets are collected in a set because several banner pages may lead to the same screen.
		// The equality check then demands exactly these two targets.
		Set<String> banners = new HashSet<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			// Reading the started intent right after each click keeps the intent queue in step
			// with the pages.
			banners.add(target(started(main)));
		}
		assertEquals(Set.of(LessonDetailFragmentActivity.class.getName(), LessonSubjectDetailActivity.class.getName()), banners);

		// first notice (module://lessondetail?id=1), new and hot lessons, topics, a comment's lesson
		((ViewGroup) main.findViewById(R.id.home_noti_container)).getChildAt(0).performClick();
		// The notice's module link lands in the lessonid extra. The default of 0 means a missing
		// extra fails the check against 1.
		assertEquals(1, started(main).getIntExtra("lessonid", 0));
		((ViewGroup) main.findViewById(R.id.home_newcourse_container)).getChildAt(0).performClick();
		assertEquals(1, started(main).getIntExtra("lessonid", 0));
		((ViewGroup) main.findViewById(R.id.home_hotcourse_container)).getChildAt(0).performClick();
		assertEquals(2, started(main).getIntExtra("lessonid", 0));
		((ViewGroup) main.findViewById(R.id.home_special_container)).getChildAt(0).performClick();
		Intent topic = started(main);
		assertEquals(LessonSubjectDetailActivity.class.getName(), target(topic));
		// Only a positive topic id is required here, not a particular one.
		assertTrue(topic.getIntExtra("id", 0) > 0);
		// findViewById returns the first view with this id in the hierarchy, which is the title of
		// the first comment row on the home page.
		main.findViewById(R.id.lesson_comment_item_coursetitle).performClick();
		assertEquals(LessonDetailFragmentActivity.class.getName(), target(started(main)));

		// a pull is let go at once: the home page does not reload on a pull
		View scroll = main.findViewById(R.id.home_scroll);
		// All three events share one time stamp. The move drags from y 10 to y 400, a pull of 390
		// pixels. A scrollY of 0 after the release shows the content ends back at its top.
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		assertEquals(0, scroll.getScrollY());

		// "more": notices, comments, and the study tab's sub-tabs
		main.findViewById(R.id.home_noti_more).performClick();
		assertEquals(NotiActivity.class.getName(), target(started(main)));
		main.findViewById(R.id.home_comment_more).performClick();
		assertEquals(LessonCommentActivity.class.getName(), target(started(main)));
		main.findViewById(R.id.home_special_more).performClick();
		// The study page is created only when its tab is shown, so the pager may be null at first.
		// The wait checks both that the pager exists and that it sits on page 2 before the tab
		// host index is read.
		await(() -> main.findViewById(R.id.study_frm_vpager) != null
				&& ((ViewPager) main.findViewById(R.id.study_frm_vpager)).getCurrentItem() == 2);
		assertEquals(1, ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void homeShowsItsCachedReplyUntilTheNetworkAnswers() throws Exception {
		loggedIn("student", "student123");
		// The first activity loads the home reply, which leaves a cached copy on disk. The
		// activity is then torn down so that later activities start fresh.
		ActivityController<MainFragmentActivity> first = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		ViewGroup notices = first.get().findViewById(R.id.home_noti_container);
		await(() -> notices.getChildCount() > 0);
		first.pause().stop().destroy();
		// the last good reply, as saved, with one title changed
		String cache = FileUtils.getAppUri(Hasher.digest(MainNavConfig.apiConfig.getParam("home"), "md5"));
		String saved = FileUtils.readString(first.get(), cache, "utf-8");
		assertTrue(saved.contains("平台维护公告"));
		// Swapping one notice title marks the cached copy. Seeing the altered title later proves
		// the page was filled from the file and not from the network.
		FileUtils.writeString(first.get(), cache, saved.replace("平台维护公告", "旧的公告"));

		// offline, the cached reply shows, and the user is told
		ConnectivityManager net = (ConnectivityManager) first.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored later. Setting null makes the
		// shadow report that no network is active.
		NetworkInfo up = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		Activity offline = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Idling the main looper runs the queued posts, so the cached content and the toast are in
		// place before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(offline.getWindow().getDecorView()).contains("旧的公告"));
		assertEquals(offline.getString(R.string.request_netclose), ShadowToast.getTextOfLatestToast());

		// online, the server's reply replaces it
		shadowOf(net).setActiveNetworkInfo(up);
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Back online, the server's title must appear and the altered one must be gone. This shows
		// the fresh reply replaced the cached content on screen.
		await(() -> texts(main.getWindow().getDecorView()).contains("平台维护公告"));
		assertFalse(texts(main.getWindow().getDecorView()).contains("旧的公告"));
	}

	@Test
	public void homeWithExpiredSessionLogsOut() {
		// There is no login here. An unknown session id makes the home request fail as expired.
		// The activity must then finish, clear the session and start WelcomeActivity.
		MainNavConfig.session.setSessionId("expired");
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		await(() -> main.isFinishing());
		assertEquals("登录已过期,请重新登录!", ShadowToast.getTextOfLatestToast());
		assertFalse(MainNavConfig.session.isLoggedIn());
		assertEquals(WelcomeActivity.class.getName(), target(started(main)));
	}

	@Test
	public void linksOpenAsRouted() {
		// A bare Activity is enough as the starting context. appHelper.load takes it, a title and
		// a link, and the link's scheme picks the route.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MainNavConfig.appHelper.load(a, "课程", "module://lessondetail?id=5");
		Intent it = started(a);
		assertEquals(LessonDetailFragmentActivity.class.getName(), target(it));
		assertEquals(5, it.getIntExtra("lessonid", 0));
		MainNavConfig.appHelper.load(a, "专题", "module://lessonsubjectdetail?id=2");
		assertEquals(2, started(a).getIntExtra("id", 0));
		MainNavConfig.appHelper.load(a, "通知", "module://notilist");
		assertEquals(NotiActivity.class.getName(), target(started(a)));
		MainNavConfig.appHelper.load(a, "通知", "module://notidetail?id=3");
		assertNull(started(a)); // the app has no notice detail page

		MainNavConfig.appHelper.load(a, "网页", "https://www.portal.example/a");
		it = started(a);
		assertEquals(TzWebActivity.class.getName(), target(it));
		assertEquals("网页", link(it).getMessage());
		assertEquals("https://www.portal.example/a", link(it).getData());

		MainNavConfig.appHelper.load(a, "电话", "tel://0576-8800 1234");
		it = started(a);
		assertEquals(Intent.ACTION_DIAL, it.getAction());
		assertEquals("tel:057688001234", it.getDataString());
		MainNavConfig.appHelper.load(a, "电话", "tel://12a");
		assertNull(started(a));
		assertEquals("电话号码错误!", ShadowToast.getTextOfLatestToast());

		MainNavConfig.appHelper.load(a, "邮件", "mailto://peixun@portal.example");
		// The mail route puts its ACTION_SENDTO intent inside the started one under EXTRA_INTENT,
		// so the inner intent is unpacked before its action and data are checked.
		Intent mail = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:peixun@portal.example", mail.getDataString());

		MainNavConfig.appHelper.load(a, "外部", "httpout://https://www.portal.example/");
		it = started(a);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("https://www.portal.example/", it.getDataString());

		// The title parameter in the video link's query is percent-decoded into the message.
		// getData keeps the full address with its encoding untouched.
		MainNavConfig.appHelper.load(a, "视频", "mov://http://127.0.0.1/files/v.mp4?title=%E5%BC%80%E7%8F%AD");
		it = started(a);
		assertEquals(MyVideoActivity.class.getName(), target(it));
		assertEquals("开班", link(it).getMessage());
		assertEquals("http://127.0.0.1/files/v.mp4?title=%E5%BC%80%E7%8F%AD", link(it).getData());

		// A link with no scheme still opens MyWebActivity, while abc is refused with a toast and
		// starts nothing.
		MainNavConfig.appHelper.load(a, "指南", "portal.example/guide");
		assertEquals(MyWebActivity.class.getName(), target(started(a)));
		MainNavConfig.appHelper.load(a, "指南", "abc");
		assertNull(started(a));
		assertEquals("地址错误!", ShadowToast.getTextOfLatestToast());

		// Offline, the external route is refused with a toast before any intent is started.
		goOffline(a);
		MainNavConfig.appHelper.load(a, "外部", "httpout://https://www.portal.example/");
		assertNull(started(a));
		assertEquals("网络未打开!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticesPageAndOpenTheirLinks() throws Exception {
		loggedIn("student", "student123");
		NotiActivity noti = Robolectric.buildActivity(NotiActivity.class).setup().get();
		// nothing cached yet: the list loads by itself
		await(() -> noti.adapter.getCount() == 10);
		ListView list = noti.findViewById(R.id.noti_list);
		// The last adapter position is the load-more footer. Its view is built once and reused for
		// both taps.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		// The first tap adds one item, taking the count from 10 to 11. The second tap finds no
		// further page and only toasts.
		await(() -> noti.adapter.getCount() == 11);
		footer.performClick();
		await(() -> noti.getString(R.string.request_nomore).equals(ShadowToast.getTextOfLatestToast()));
		// A pull refresh over a list that is already loaded answers with request_noneed and keeps
		// all 11 items.
		noti.listView.startRefresh();
		await(() -> noti.getString(R.string.request_noneed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, noti.adapter.getCount());

		// the third notice links to a web page, opened under its own title
		list.performItemClick(null, 3, 0);
		// Position 3 counts the list's header row, so it is the third notice, whose link opens a
		// web page titled with the notice's title.
		Intent web = started(noti);
		assertEquals(TzWebActivity.class.getName(), target(web));
		assertEquals("平台维护公告", link(web).getMessage());
		assertTrue(link(web).getData().endsWith("/mob/web/notice.jsp?id=3"));

		// reopened offline: the cached list shows, and a pull tells the user
		goOffline(noti);
		// The reopened activity shows 10 items straight away, the first page only and not the 11
		// seen before. Its pull is refused with request_netclose because no network is active.
		NotiActivity again = Robolectric.buildActivity(NotiActivity.class).setup().get();
		assertEquals(10, again.adapter.getCount());
		again.listView.startRefresh();
		assertEquals(noti.getString(R.string.request_netclose), ShadowToast.getTextOfLatestToast());
	}
}
