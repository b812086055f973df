/*
 * Drives the account side of the app through Robolectric-built screens. It covers the welcome
 * screen's routing, password and SMS log-in, password recovery and change, form checks, the user
 * centre, log-out and the health-declaration photo upload. Each test sets up a session, taps real
 * views, then takes the screen that was started through next(...) and checks toasts, finishing
 * state and MainNavConfig.session. That session object is shared by every screen, so clearing it
 * or corrupting its id changes what later steps in the same test see. The password of USER is
 * changed and set back to PASSWORD within one test, which other tests rely on when they log in
 * with it.
 */
package cn.gov.zalmetor.study.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.gov.zalmetor.study.App;
import cn.gov.zalmetor.study.AppTestBase;
import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.galvalix.v.activity.MyAboutActivity;
import com.umeng.message.PushAgent;

import stubserver.PortalServer;

/**
 * Launch, log-in, passwords, the user centre and the health declaration, through the app's
 * screens against the stand-in server.
 */
public class AccountTest extends AppTestBase {

	/** Seeded for these tests only: they change its password and its health declaration. */
	private static final String USER = "sunyan", PASSWORD = "sunyan123", MOBILE = "13800000006";

	/**
	 * Replaces the whole text of the EditText with this id. A view of another type fails with a
	 * ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Scopes the lookup to the title view, so the button found is the one inside that bar.
	 */
	private static View titleButton(Activity a, int title, int button) {
		return a.findViewById(title).findViewById(button);
	}

	@Test
	public void launchLoggedOutOpensLogin() {
		// setup() runs create, start and resume. With no stored session the screen routes straight
		// to log-in and finishes itself.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(next(welcome) instanceof UserLoginActivity);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void launchWithStoredSessionOpensMainWithFiveTabsAndRegistersPush() throws Exception {
		// Empties the static instance field so that the agent and alias read below come from this
		// launch alone, not from an earlier test.
		java.lang.reflect.Field instance = PushAgent.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		loggedIn("student", "student123");
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Right after setup nothing has been started yet.
		assertNull(shadowOf(welcome).getNextStartedActivity()); // main opens after a delay
		Activity main = next(welcome);
		assertTrue(main instanceof MainFragmentActivity);
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabs.getTabWidget().getChildCount());
		// containsAll checks that the titles are present but not their order.
		assertTrue(texts(tabs.getTabWidget()).containsAll(Arrays.asList(MainNavConfig.tabTitles)));

		PushAgent push = PushAgent.getInstance(main);
		java.lang.reflect.Field alias = PushAgent.class.getDeclaredField("alias");
		alias.setAccessible(true);
		// The alias the app registers for push is expected to be the app's client id.
		assertEquals(App.getInstance().getClientId(), alias.get(push));
	}

	@Test
	public void mainScreenLeavesOnSecondBackWithinTwoSecondsOrByMenuAndRestartsWithoutSession() throws Exception {
		loggedIn("student", "student123");
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The first press only shows the exit hint.
		main.onBackPressed();
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		// The screen times the presses by the wall clock.
		Thread.sleep(2100);
		// Clears toasts so that the check below sees a new hint, not the one from the first press.
		ShadowToast.reset();
		// More than two seconds after the first press, this press counts as a first press again
		// and only shows the hint.
		main.onBackPressed();
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A press within two seconds of the previous one closes the screen.
		main.onBackPressed();
		assertTrue(main.isFinishing());

		// A fresh main screen, because the first one is finishing.
		Activity menu = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Menu.FIRST + 1 opens the about page, Menu.FIRST + 2 starts the update check dialog, and
		// Menu.FIRST closes the screen.
		shadowOf(menu).clickMenuItem(Menu.FIRST + 1);
		assertTrue(next(menu) instanceof MyAboutActivity);
		shadowOf(menu).clickMenuItem(Menu.FIRST + 2);
		assertEquals("正在检查新版本", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertFalse(menu.isFinishing());
		shadowOf(menu).clickMenuItem(Menu.FIRST);
		assertTrue(menu.isFinishing());

		// Without a session, the main screen sends the user back to the welcome screen and
		// finishes.
		MainNavConfig.session.logout();
		Activity lost = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		assertTrue(next(lost) instanceof WelcomeActivity);
		assertTrue(lost.isFinishing());
	}

	@Test
	public void logInChecksPasswordAtServer() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_login_username)).setText("zhaoli");
		((EditText) login.findViewById(R.id.user_login_password)).setText("wrong");
		login.findViewById(R.id.user_login_submit).performClick();
		awaitToast("用户名或密码错误!");
		assertFalse(login.isFinishing());
		assertFalse(MainNavConfig.session.isLoggedIn());
		// Drains every intent the screen started. Each must lack a component, so no screen was
		// opened after the rejected password.
		for (Intent started; (started = shadowOf(login).getNextStartedActivity()) != null;)
			assertNull(started.getComponent());

		((EditText) login.findViewById(R.id.user_login_password)).setText("zhaoli123");
		// The same form, now with the right password, goes on to the main screen and fills the
		// shared session.
		login.findViewById(R.id.user_login_submit).performClick();
		assertTrue(next(login) instanceof MainFragmentActivity);
		assertTrue(MainNavConfig.session.isLoggedIn());
		assertEquals("zhaoli", MainNavConfig.session.getUsername());
	}

	@Test
	public void smsLogInSendsCodeCountsDownAndLogsIn() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.user_login_loginsms).performClick();
		Activity sms = next(login);
		assertTrue(sms instanceof UserLoginsmsActivity);
		// Switching to SMS log-in replaces the password screen rather than stacking on it.
		assertTrue(login.isFinishing());

		TextView send = sms.findViewById(R.id.user_loginsms_code_submit);
		type(sms, R.id.user_loginsms_mobile, "13900000000");
		// An unregistered number is refused before any code is sent.
		toastAfter(send::performClick, "该手机号未注册!");
		type(sms, R.id.user_loginsms_mobile, MOBILE);
		toastAfter(send::performClick, "验证码已发送,请注意查收!");
		// Kept so that it can later prove that taps during the countdown sent no new code.
		String code = PortalServer.lastCode();
		// Matches (50) to (59) or (60), so the countdown has started and shows 50 to 60 seconds
		// left.
		assertTrue(send.getText().toString().matches("\\((5\\d|60)\\)"));
		// While it counts down, also on the screen opened again, the button sends nothing.
		TextView again = Robolectric.buildActivity(UserLoginsmsActivity.class).setup().get()
				.findViewById(R.id.user_loginsms_code_submit);
		idle(100);
		assertTrue(again.getText().toString().matches("\\((5\\d|60)\\)"));
		again.performClick();
		send.performClick();
		// Sixty seconds covers the whole countdown, so both buttons show their label again.
		idle(60000);
		assertEquals("获取验证码", again.getText().toString());
		assertEquals("获取验证码", send.getText().toString());
		assertEquals(code, PortalServer.lastCode());

		// The right code with an extra digit appended can never match.
		type(sms, R.id.user_loginsms_code, code + "0");
		toastAfter(sms.findViewById(R.id.user_loginsms_submit)::performClick, "验证码错误!");
		type(sms, R.id.user_loginsms_code, code);
		sms.findViewById(R.id.user_loginsms_submit).performClick();
		assertTrue(next(sms) instanceof MainFragmentActivity);
		assertEquals(USER, MainNavConfig.session.getUsername());
		assertEquals(MOBILE, MainNavConfig.session.getMobile());
	}

	@Test
	public void passwordFoundBySmsThenChangedBackInUserCentre() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.user_login_pwdfind).performClick();
		Activity find = next(login);
		assertTrue(find instanceof UserPwdfindActivity);
		type(find, R.id.user_pwdfind_mobile, MOBILE);
		toastAfter(find.findViewById(R.id.user_pwdfind_code_submit)::performClick, "验证码已发送,请注意查收!");
		type(find, R.id.user_pwdfind_code, PortalServer.lastCode());
		// The server sends the new password as the latest SMS, so lastCode() now holds it.
		toastAfter(find.findViewById(R.id.user_pwdfind_submit)::performClick, "新密码已通过短信发送,请注意查收!");
		assertTrue(find.isFinishing());
		assertFalse(login.isFinishing());

		String sent = PortalServer.lastCode();
		type(login, R.id.user_login_username, USER);
		type(login, R.id.user_login_password, sent);
		login.findViewById(R.id.user_login_submit).performClick();
		Activity main = next(login);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		// The user centre builds its view after the tab switch, so the button can be null at
		// first.
		await(() -> main.findViewById(R.id.user_info_btn_pwd) != null);
		main.findViewById(R.id.user_info_btn_pwd).performClick();
		Activity modi = next(main);
		assertTrue(modi instanceof UserPwdmodiActivity);
		// Sets the password back to PASSWORD, which the other tests use to log in as USER.
		type(modi, R.id.user_pwdmodi_password, sent);
		type(modi, R.id.user_pwdmodi_passwordnew, PASSWORD);
		type(modi, R.id.user_pwdmodi_passwordnew1, PASSWORD);
		toastAfter(modi.findViewById(R.id.user_pwdmodi_submit)::performClick, "密码修改成功!");
		assertTrue(modi.isFinishing());
		MainNavConfig.session.logout();
		loggedIn(USER, PASSWORD);
		assertTrue(MainNavConfig.session.isLoggedIn());
	}

	@Test
	public void formsCheckTheirFieldsAndTheServerAndAnExpiredSessionGoesToStart() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		View submit = login.findViewById(R.id.user_login_submit);
		type(login, R.id.user_login_username, "");
		// The checks run in a fixed order: the name, then the password, then the network. Each
		// later step fills only the field the previous message asked for.
		toastAfter(submit::performClick, "请输入手机/会员名!");
		type(login, R.id.user_login_username, USER);
		type(login, R.id.user_login_password, "");
		toastAfter(submit::performClick, "请输入密码!");
		ConnectivityManager net = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo up = net.getActiveNetworkInfo();
		// With no active network the request is refused locally. The saved info is put back so
		// that later calls reach the server.
		shadowOf(net).setActiveNetworkInfo(null);
		toastAfter(submit::performClick, login.getString(R.string.request_netclose));
		shadowOf(net).setActiveNetworkInfo(up);

		loggedIn(USER, PASSWORD);
		Activity modi = Robolectric.buildActivity(UserPwdmodiActivity.class).setup().get();
		submit = modi.findViewById(R.id.user_pwdmodi_submit);
		// The fields are checked in this order: the original password, the new one, its length
		// (five characters fail, six pass), the repeat, the repeat's length, then equality. Only
		// after all of these does the server reject the wrong original password.
		toastAfter(submit::performClick, "请输入原密码!");
		type(modi, R.id.user_pwdmodi_password, "wrong1");
		toastAfter(submit::performClick, "请输入新密码!");
		type(modi, R.id.user_pwdmodi_passwordnew, "12345");
		toastAfter(submit::performClick, "请输入至少6位新密码!");
		type(modi, R.id.user_pwdmodi_passwordnew, "123456");
		toastAfter(submit::performClick, "请再次输入新密码!");
		type(modi, R.id.user_pwdmodi_passwordnew1, "12345");
		toastAfter(submit::performClick, "请再次输入至少6位新密码!");
		type(modi, R.id.user_pwdmodi_passwordnew1, "123457");
		toastAfter(submit::performClick, "两次输入的新密码不一致!");
		type(modi, R.id.user_pwdmodi_passwordnew1, "123456");
		toastAfter(submit::performClick, "原密码错误!");
		assertFalse(modi.isFinishing());

		// An id the server does not accept makes the screen clear the session, toast and return to
		// the welcome screen.
		MainNavConfig.session.setSessionId("expired");
		toastAfter(submit::performClick, "登录已过期,请重新登录!");
		assertTrue(next(modi) instanceof WelcomeActivity);
		assertTrue(modi.isFinishing());
		assertFalse(MainNavConfig.session.isLoggedIn());
	}

	@Test
	public void userCentreShowsProfileAndOpensItsPages() throws Exception {
		Activity main = userCentre("admin", "admin123");
		// Collects every text on the whole screen, so the profile values are matched wherever they
		// appear.
		assertTrue(texts(main.findViewById(R.id.user_info_paadminister).getRootView())
				.containsAll(Arrays.asList("在线学习", "市委组织部", "男", "干部教育科科长", "正科级", "科长", "市直", "系统", "关于")));
		// Pages and buttons are paired by index. Each click must open the page at the same
		// position.
		Class<?>[] pages = { SysActivity.class, MyAboutActivity.class, UserJkmActivity.class,
				LearnStudyActivity.class, UserPwdmodiActivity.class };
		View[] buttons = { titleButton(main, R.id.user_mytitle, R.id.mytitle_view_txt_left),
				titleButton(main, R.id.user_mytitle, R.id.mytitle_view_txt_right),
				main.findViewById(R.id.user_info_btn_jkm), main.findViewById(R.id.user_info_btn_learn),
				main.findViewById(R.id.user_info_btn_pwd) };
		for (int i = 0; i < pages.length; i++) {
			buttons[i].performClick();
			assertEquals(pages[i], next(main).getClass());
		}
	}

	@Test
	public void logOutAfterConfirmEndsTheSession() throws Exception {
		Activity main = userCentre(USER, PASSWORD);
		// Only ranks 8 and 9 get the 系统 button.
		assertNotEquals(View.VISIBLE, titleButton(main, R.id.user_mytitle, R.id.mytitle_view_txt_left).getVisibility());
		// The old id is kept so that the server can be asked about it after log-out.
		String session = MainNavConfig.session.getSessionId();
		main.findViewById(R.id.user_info_btn_logout).performClick();
		confirm("退出后无法收到推送信息\n确定退出?");
		idle(100);
		assertTrue(main.isFinishing());
		assertFalse(MainNavConfig.session.isLoggedIn());
		// The server answers code 1001 for the old id once the log-out request has reached it.
		// Checked exceptions are wrapped because the lambda cannot throw them.
		await(() -> {
			try {
				return call("user!info.action?_sessionid=" + session).contains("\"code\":1001");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()) instanceof UserLoginActivity);
	}

	@Test
	public void healthDeclarationShowsBothSlotsAndUploadsPhotoFromCameraOrGallery() throws Exception {
		loggedIn(USER, PASSWORD);
		ActivityController<UserJkmActivity> screen = Robolectric.buildActivity(UserJkmActivity.class).setup();
		UserJkmActivity jkm = screen.get();
		TextView slot1 = jkm.findViewById(R.id.user_jkm_title1), slot2 = jkm.findViewById(R.id.user_jkm_title2);
		// Slot 1 already holds an upload for this user and slot 2 is empty.
		await(() -> slot1.getText().toString().startsWith("上传时间:"));
		assertEquals("", slot2.getText().toString());

		// gallery, slot 2
		File photo = File.createTempFile("jkm", ".jpg");
		photo.deleteOnExit();
		// A 1600 by 1200 blank JPEG. Shrunk to 1080 wide, it keeps its 4:3 ratio: 1080 × 1200 /
		// 1600 = 810 high.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1600, 1200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
		jkm.findViewById(R.id.user_jkm_upload2).performClick();
		assertTrue(jkm.cameraPopup.isShowing());
		jkm.cameraPopup.getContentView().findViewById(R.id.cameras_popup_pick).performClick();
		// Choosing the gallery starts a pick intent for a result. Its reply below carries the
		// photo's file URI.
		ShadowActivity.IntentForResult pick = shadowOf(jkm).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		toastAfter(() -> shadowOf(jkm).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo))), "上传成功!");
		await(() -> slot2.getText().toString().startsWith("上传时间:"));
		// The photo was shrunk to 1080 wide before the upload.
		java.awt.image.BufferedImage sent = javax.imageio.ImageIO.read(new File(jkm.imagePath));
		assertEquals(1080, sent.getWidth());
		assertEquals(810, sent.getHeight());

		// camera, slot 1, with the screen recreated while the camera is in front
		String before = slot1.getText().toString();
		jkm.findViewById(R.id.user_jkm_upload1).performClick();
		jkm.cameraPopup.getContentView().findViewById(R.id.cameras_popup_capture).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(jkm).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The camera would write to imagePath, so the test puts the photo there itself.
		new File(jkm.imagePath).getParentFile().mkdirs();
		java.nio.file.Files.copy(photo.toPath(), new File(jkm.imagePath).toPath());
		// The screen is recreated before the camera's result arrives, so the new instance must
		// still know imagePath and the slot.
		UserJkmActivity shot = screen.recreate().get();
		TextView shotSlot1 = shot.findViewById(R.id.user_jkm_title1);
		// The recreated screen reloads slot 1 and shows the same upload time as before.
		await(() -> shotSlot1.getText().toString().equals(before));
		// The result is delivered straight to the new instance.
		toastAfter(() -> shadowOf(shot).callOnActivityResult(1011, Activity.RESULT_OK, null), "上传成功!");
		await(() -> !shotSlot1.getText().toString().equals(before));

		// A second picture for slot 2, picked while the screen is recreated, takes a new address,
		// which the image loader keys on.
		Object oldPicture = shot.findViewById(R.id.user_jkm_image2).getTag();
		shot.findViewById(R.id.user_jkm_upload2).performClick();
		shot.cameraPopup.getContentView().findViewById(R.id.cameras_popup_pick).performClick();
		UserJkmActivity picked = screen.recreate().get();
		// After recreation the old address is shown again until the new upload finishes.
		await(() -> oldPicture.equals(picked.findViewById(R.id.user_jkm_image2).getTag()));
		toastAfter(() -> shadowOf(picked).callOnActivityResult(1012, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo))), "上传成功!");
		await(() -> !oldPicture.equals(picked.findViewById(R.id.user_jkm_image2).getTag()));

		// A picker that returns nothing uploads nothing.
		picked.findViewById(R.id.user_jkm_upload2).performClick();
		picked.cameraPopup.getContentView().findViewById(R.id.cameras_popup_pick).performClick();
		ShadowToast.reset();
		// A successful result with no data intent carries no picture.
		shadowOf(picked).receiveResult(shadowOf(picked).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// After a second of idle time no toast has appeared, so nothing was uploaded.
		idle(1000);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
