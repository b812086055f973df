/*
 * Walks the app from its launcher entry to the main screen. In each loop round it records the
 * current screen, fills in and submits the login form when it meets one, and then moves on to the
 * next started activity, until MainFragmentActivity appears. The start.user and start.password
 * properties override the seeded student's login.
 */
package cn.gov.zalmetor.study;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.gov.zalmetor.study.activity.MainFragmentActivity;
import cn.gov.zalmetor.study.activity.UserLoginActivity;

/**
 * The start (README): launches the manifest's launcher activity with the real App against the
 * stand-in server, logs in as a seeded user, and prints and saves (target/screens/) each screen
 * it reaches. Not part of the test run; run it with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The first activity is read from the manifest through the package manager, so the walk
		// starts wherever the app's launcher entry points.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// n numbers the saved screens, and the login screen takes two numbers, before and after
		// typing. For example: welcome is 1, login is 2 and 3, and the next screen is 4.
		for (int n = 1;; n++) {
			show(screen, n);
			// This is the only exit from the loop; every other screen is left without input.
			if (screen instanceof MainFragmentActivity)
				break;
			if (screen instanceof UserLoginActivity) {
				((EditText) screen.findViewById(R.id.user_login_username)).setText(
						System.getProperty("start.user", "student"));
				((EditText) screen.findViewById(R.id.user_login_password)).setText(
						System.getProperty("start.password", "student123"));
				show(screen, ++n);
				screen.findViewById(R.id.user_login_submit).performClick();
			}
			screen = next(screen);
		}
	}

	private static void show(Activity screen, int n) throws Exception {
		await(() -> true);
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + n + " " + screen.getClass().getName() + ": " + texts(root));
		// Width and height are clamped to at least 1 because createBitmap rejects a zero size,
		// which a view that has not been laid out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The file name looks like 3-UserLoginActivity.png, and a rerun overwrites files with the
		// same number.
		try (FileOutputStream out = new FileOutputStream(new File(dir,
				n + "-" + screen.getClass().getSimpleName() + ".png"))) {
			// PNG is lossless, so the quality argument of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
