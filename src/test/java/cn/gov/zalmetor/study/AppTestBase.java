/*
 * Shared helpers for Robolectric tests of the app against the API server named by the study.server
 * property. Every test starts logged out. The helpers log in over HTTP, build screens and follow
 * the activities they start, and inspect lists, toasts, dialogs and QR codes. Most waiting goes
 * through await, which advances the main looper's clock in steps, sleeps in real time so network
 * threads can answer, and fails after 15 seconds.
 */
package cn.gov.zalmetor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.gov.zalmetor.study.activity.MainFragmentActivity;
import cn.gov.zalmetor.study.model.TrainingListResult;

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
		MainNavConfig.session.logout();
		// Reflection reaches the private field, and get(null) works on it because the field is
		// static.
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	/** The stand-in's reply to request (action and query, under api/api/). */
	public static String call(String request) throws Exception {
		// The request is appended as is, so callers must encode query values themselves. The whole
		// body is read as UTF-8, and an error status makes getInputStream throw.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				System.getProperty("study.server") + "api/api/" + request).openConnection();
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** A new session of user at the stand-in, the app's own left as it is. */
	public static String sessionOf(String user, String password) throws Exception {
		// user and password go into the query without encoding.
		return new MainNavConfig.ApiUrlHolder(call("user!login.action?username=" + user + "&password=" + password))
				.getDataString("SessionID");
	}

	/** Logs user in at the stand-in and stores the session as the log-in screen does. */
	public static void loggedIn(String user, String password) throws Exception {
		MainNavConfig.session.setSessionId(sessionOf(user, password));
	}

	/** The main screen on its user centre tab, once the profile has loaded. */
	public static Activity userCentre(String user, String password) throws Exception {
		loggedIn(user, password);
		// setup() creates, starts and resumes the screen and makes it visible, so the tab host and
		// its views exist before the tab is switched.
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		// The profile loads in the background. The job field existing and showing text is taken as
		// the sign that the profile has arrived.
		await(() -> main.findViewById(R.id.user_info_pajob) != null
				&& !texts(main.findViewById(R.id.user_info_pajob)).isEmpty());
		return main;
	}

	/** The detail of class id titled name, opened as the class list opens it, once its role buttons show. */
	public static Activity classDetail(int id, String name) {
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		TrainingListResult.TrainingItem item = new TrainingListResult.TrainingItem();
		item.setId(id);
		item.setName(name);
		// Loads course_detail through the app's helper with a TrainingItem, which starts the
		// detail screen from list; next then builds that started screen.
		MainNavConfig.appHelper.load(list, "course_detail", "", item);
		Activity detail = next(list);
		// Any shown text under the button view means the role buttons are in place.
		await(() -> texts(detail.findViewById(R.id.course_detail_btn_07)).size() > 0);
		return detail;
	}

	/** The screen cls started with it, created and shown. */
	public static <T extends Activity> T open(Class<T> cls, Intent it) {
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** The screen cls started with the extra key = id (none when key is null), created and shown. */
	public static <T extends Activity> T open(Class<T> cls, String key, int id) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (key != null)
			it.putExtra(key, id);
		return open(cls, it);
	}

	/** Runs the main looper for millis of its clock. */
	public static void idle(long millis) {
		// Advances the looper's own clock and runs whatever falls due in that span; no real time
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Waits until the latest toast is text. */
	public static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Forgets the toasts, runs r and waits until it has toasted text. */
	public static void toastAfter(Runnable r, String text) {
		// The reset comes first so that an older toast with the same text cannot satisfy the wait.
		ShadowToast.reset();
		r.run();
		awaitToast(text);
	}

	/** Confirms the latest alert dialog, which asks message. */
	public static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails the test when the latest dialog's message differs from message.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The device loses its network. */
	public static void goOffline(Context c) {
		// With the active network set to null, NetworkUtils.isConnected reports false.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Runs the main looper, 100 ms of its clock a step, waiting for the app's background requests,
	 * until cond holds.
	 */
	public static void await(BooleanSupplier cond) {
		// 15 seconds of real time bound the loop, while each step moves the looper clock by 100
		// ms. The 20 ms sleep gives background threads real time to answer.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle(100);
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
		// Waits for an intent that names a component. Each poll consumes one started intent, so
		// intents without a component are dropped along the way.
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
				&& started[0].getComponent() != null);
		try {
			// The class is resolved from the component name and built with the same intent, so the
			// new screen sees its extras.
			Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of every row the list's adapter holds, drawn or not (no pull header, no footer). */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		// The cast holds only while the list has header or footer views, which make ListView wrap
		// its adapter. The wrapped adapter holds only the data rows.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			out.addAll(texts(rows.getView(i, null, list)));
		return out;
	}

	/** Taps list row pos (the pull header is row 0 of the ListView). */
	public static void tapRow(ListView list, int pos) {
		// tapRow(list, 0) clicks ListView position 1, the first data row.
		list.performItemClick(null, pos + 1, 0);
	}

	/** Taps the list's load-more footer. */
	public static void tapFooter(ListView list) {
		// The footer is the last position of the wrapping adapter. A fresh view is built for it
		// and clicked, so the listener set on that view runs even when the footer is off screen.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** The shown view of the screen whose text is text, or null. */
	public static View find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	/** The shown view under v whose text is text, or null. */
	public static View find(View v, String text) {
		// Views that are not visible, and everything under them, are skipped. The search is
		// depth-first and returns the first exact match.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * What the QR code the view shows reads (zxing, told that the image is the code alone, as the
	 * bitmap is: without that it misreads about one code in 400), or null while it shows none.
	 */
	public static String decode(ImageView view) {
		// Any other drawable, including none, counts as showing no code.
		if (!(view.getDrawable() instanceof BitmapDrawable))
			return null;
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), Map.of(DecodeHintType.PURE_BARCODE, true))
					.getText();
		} catch (Exception e) {
			// A decode failure becomes an AssertionError that carries zxing's exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * A camera preview frame (NV21, the camera's default preview size) showing the QR code of text,
	 * drawn as large as zxing reads it back: drawn sharp at one size, about one code in 400 does not
	 * read, and a user holds the camera nearer or farther until it does.
	 */
	public static byte[] frame(String text) throws Exception {
		// The camera is opened only to read its preview size and is released at once.
		Camera c = Camera.open();
		Camera.Size size = c.getParameters().getPreviewSize();
		c.release();
		int w = size.width, h = size.height;
		// Starts at the shorter side and shrinks the code by one pixel at a time until a read
		// returns text.
		for (int side = Math.min(w, h);; side--) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			// NV21 is a full-size Y plane followed by interleaved V/U samples at quarter
			// resolution, hence the factor 3/2. For 640x480 that is 460800 bytes.
			byte[] nv21 = new byte[w * h * 3 / 2];
			// Luminance 0xff is white. Dark modules are set to 0 from the top-left corner, with a
			// row stride of w.
			Arrays.fill(nv21, (byte) 0xff);
			for (int y = 0; y < side; y++)
				for (int x = 0; x < side; x++)
					if (m.get(x, y))
						nv21[y * w + x] = 0;
			// Chroma 128 is neutral, so the frame is plain grey-scale.
			Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
			try {
				// A read that returns different text also counts as a miss, and the next size is
				// tried.
				if (text.equals(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
						new PlanarYUVLuminanceSource(nv21, w, h, 0, 0, w, h, false)))).getText()))
					return nv21;
			} catch (NotFoundException e) {
				// not read at this size: try it smaller
			}
		}
	}

	/** The texts of the shown TextViews (buttons and fields too) under v. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// Hidden views and their children add nothing, and empty texts are skipped; the texts come
		// out in depth-first order.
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
