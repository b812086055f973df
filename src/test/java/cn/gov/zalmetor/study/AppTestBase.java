package cn.gov.zalmetor.study;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Runs the app under Robolectric against the stand-in API server (see AppTestRunner).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Logged out; FileProvider forgets the folders of the previous test (it keeps them in a
	 * static, while each test has folders of its own).
	 */
	@Before
	public void loggedOut() throws Exception {
		MainNavConfig.navHelper.logout();
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	/** Logs user in at the stand-in and stores the session as the log-in screen does. */
	public static void loggedIn(String user, String password) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				System.getProperty("study.server") + "api/api/user!login.action?username=" + user
						+ "&password=" + password).openConnection();
		String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
		MainNavConfig.navHelper.setSessionId(new MainNavConfig.ApiUrlHolder(reply).getDataString("SessionID"));
	}

	/**
	 * Runs the main looper, 100 ms of its clock a step, waiting for the app's background requests,
	 * until cond holds.
	 */
	public static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out");
	}

	/** The next screen of the app that from started, created and shown, waiting for it. */
	public static Activity next(Activity from) {
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
				&& started[0].getComponent() != null);
		try {
			Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the shown TextViews (buttons and fields too) under v. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
