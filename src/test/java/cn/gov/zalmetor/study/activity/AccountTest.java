package cn.gov.zalmetor.study.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.gov.zalmetor.study.AppTestBase;
import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

/** Launch and log-in, through the app's screens against the stand-in server. */
public class AccountTest extends AppTestBase {

	@Test
	public void launchLoggedOutOpensLogin() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(next(welcome) instanceof UserLoginActivity);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void launchWithStoredSessionOpensMainWithFiveTabs() throws Exception {
		loggedIn("student", "student123");
		Activity main = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertTrue(main instanceof MainFragmentActivity);
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabs.getTabWidget().getChildCount());
		assertTrue(texts(tabs.getTabWidget()).containsAll(Arrays.asList(MainNavConfig.tabTitles)));
	}

	@Test
	public void logInChecksPasswordAtServer() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_login_username)).setText("zhaoli");
		((EditText) login.findViewById(R.id.user_login_password)).setText("wrong");
		login.findViewById(R.id.user_login_submit).performClick();
		await(() -> "用户名或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(MainNavConfig.navHelper.isLoggedIn());
		for (Intent started; (started = shadowOf(login).getNextStartedActivity()) != null;)
			assertNull(started.getComponent());

		((EditText) login.findViewById(R.id.user_login_password)).setText("zhaoli123");
		login.findViewById(R.id.user_login_submit).performClick();
		assertTrue(next(login) instanceof MainFragmentActivity);
		assertTrue(MainNavConfig.navHelper.isLoggedIn());
		assertEquals("zhaoli", MainNavConfig.navHelper.getUsername());
	}
}
