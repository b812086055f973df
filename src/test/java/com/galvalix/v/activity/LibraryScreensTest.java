/*
 * Exercises the library's screens: about, update check, file open, photo gallery, video, web, face
 * picker and document reader. Each screen is either launched through the app's main activity and
 * link loader or built directly with the extras the app passes. server is the base address read
 * from a system property. appDir is the app folder on external storage where downloads, cached
 * documents and photos are written, and cardIn marks storage as mounted before each test. The
 * helpers build intents, read and press the latest dialog, change the installed version code, and
 * produce an address with no listener to force network failures. AppConfig.downloadUrl is pointed
 * at that address and put back within the same test.
 */
package com.galvalix.v.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import cn.gov.zalmetor.study.AppTestBase;
import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.activity.MainFragmentActivity;
import cn.gov.zalmetor.study.activity.TzWebActivity;
import com.galvalix.AppResources;
import com.galvalix.app.AppConfig;
import com.galvalix.net.ResultFactory;
import com.galvalix.v.page.Shortcuts;
import com.tencent.smtt.sdk.TbsReaderView;

/**
 * The library's own screens (about, update, file open, gallery, video, web, face, document reader)
 * as the app starts them, against the stand-in server.
 */
public class LibraryScreensTest extends AppTestBase {

	/**
	 * Paths such as files/doc/... are appended directly, so the property value ends with a slash.
	 */
	private final String server = System.getProperty("study.server");
	/**
	 * Downloads land under files/ and cached photos under jpg/. The install URI checked below also
	 * maps into this folder.
	 */
	private final File appDir = new File(Environment.getExternalStorageDirectory(), "ccstz");

	/** The SD card is in. */
	@Before
	public void cardIn() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aboutFromMenuAndUserCentreShowsAppAndClearsCache() throws Exception {
		loggedIn("student", "student123");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Menu.FIRST + 1 opens the about screen, and Menu.FIRST + 2 runs the update check.
		shadowOf(main).clickMenuItem(Menu.FIRST + 1);
		Activity about = next(main);
		// The about screen's texts are compared as an ordered list, so any added or reordered text
		// fails.
		assertEquals(Arrays.asList("干部在线学习", "版本号：1.0", "干部教育培训移动学习平台", "检查更新", "清除缓存"),
				texts(about.getWindow().getDecorView()));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		await(() -> find(main, "关于") != null);
		find(main, "关于").performClick();
		assertTrue(next(main) instanceof MyAboutActivity);

		// Two files are created under the folders the cache clear removes.
		File doc = write(new File(appDir, "files/手册.pdf"), "doc");
		File photo = write(new File(appDir, "jpg/photo"), "jpg");
		find(about, "清除缓存").performClick();
		assertTrue(dialogTexts().contains("清理缓存可能要花点时间,请确认是否继续?"));
		press(AlertDialog.BUTTON_POSITIVE);
		// The clear toasts a bare number. It must be at least the two files written here. The
		// dismissed loading dialog last reads count/count), so for example 5 gives 5/5).
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("\\d+"));
		int count = Integer.parseInt(ShadowToast.getTextOfLatestToast());
		assertTrue(count >= 2);
		assertEquals(count + "/" + count + ")", loadingMessage());
		assertFalse(doc.exists() || photo.exists());
	}

	@Test
	public void newerVersionOfferedAfterMainStartsDownloadsAndInstalls() throws Exception {
		// Version code 0 makes the server's version newer. Both sides show 1.0 because only the
		// code differs, not the name.
		installedVersion(0);
		loggedIn("student", "student123");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		awaitDialog("当前版本:1.0，发现新版本:1.0，是否升级?");
		assertTrue(dialogTexts().containsAll(Arrays.asList("软件升级", "升级", "暂不升级")));
		press(AlertDialog.BUTTON_POSITIVE);
		Intent install = awaitStarted(main);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog's max is the downloaded length, matching the bytes read back from
		// the install URI below. The progress is full, and the dialog is dismissed before the
		// installer starts.
		assertEquals("stand-in apk".length(), progress.getMax());
		assertEquals(progress.getMax(), progress.getProgress());
		assertFalse(progress.isShowing());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The FileProvider URI maps the external ccstz folder, and the package is saved under the
		// app's package name.
		assertEquals("content://cn.gov.zalmetor.study.FileProvider/external/ccstz/cn.gov.zalmetor.study.apk",
				install.getData().toString());
		// Exactly these two flags: a new task for the installer and a read grant on the URI.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
		assertEquals("stand-in apk", new String(main.getContentResolver().openInputStream(install.getData()).readAllBytes()));

		// 升级 from the menu, when this version is the newest
		installedVersion(1);
		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		assertEquals(Arrays.asList("正在检查新版本", "请稍候..."), dialogTexts());
		awaitDialog("当前版本:1.0，已是最新版,无需升级!");
	}

	@Test
	public void updateCheckReportsEachFailure() throws Exception {
		MyAboutActivity about = Robolectric.buildActivity(MyAboutActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// Without an active network, the check toasts and opens no dialog at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		find(about, "检查更新").performClick();
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(cm).setActiveNetworkInfo(network);

		String address = AppConfig.downloadUrl;
		// With nothing listening, the check itself fails.
		AppConfig.downloadUrl = closedAddress();
		find(about, "检查更新").performClick();
		awaitDialog("检查失败!");
		AppConfig.downloadUrl = address;

		installedVersion(0);
		// With storage removed, the offer still appears, but accepting it is refused.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		find(about, "检查更新").performClick();
		awaitDialog("当前版本:1.0，发现新版本:1.0，是否升级?");
		press(AlertDialog.BUTTON_POSITIVE);
		awaitDialog("必须插入MicroSD卡才能升级!");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		find(about, "检查更新").performClick();
		awaitDialog("当前版本:1.0，发现新版本:1.0，是否升级?");
		// The address is swapped after the check succeeds but before 升级 is pressed, so only the
		// download fails.
		AppConfig.downloadUrl = closedAddress();
		press(AlertDialog.BUTTON_POSITIVE);
		awaitDialog("升级出错!");
		AppConfig.downloadUrl = address;
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void fileOpenDownloadsOpensReusesAndDownloadsAgain() throws Exception {
		MyFileOpenActivity screen = fileOpen("培训手册.pdf", server + "files/doc/handbook.pdf");
		TextView status = screen.findViewById(R.id.myfileopen_process);
		View open = screen.findViewById(R.id.myfileopen_action);
		// The action view becomes visible once the download finishes. The status keeps its last
		// text, 100%, but is hidden.
		await(() -> open.isShown());
		assertEquals("下载中......(100%)", status.getText().toString());
		assertFalse(status.isShown());
		assertTrue(texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("培训手册.pdf", "重新下载", "用外部应用打开")));
		// The file is saved under files/ with the title as its name.
		File file = new File(appDir, "files/培训手册.pdf");
		assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("%PDF"));

		open.performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
		// The content URI in the view intent serves the same bytes as the downloaded file.
		assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()),
				screen.getContentResolver().openInputStream(view.getData()).readAllBytes()));

		// A second visit reuses the file; 重新下载 replaces it.
		write(file, "kept");
		MyFileOpenActivity again = fileOpen("培训手册.pdf", server + "files/doc/handbook.pdf");
		assertTrue(again.findViewById(R.id.myfileopen_action).isShown());
		assertFalse(again.findViewById(R.id.myfileopen_process).isShown());
		// Even after the wait, the content is unchanged, so a second visit did not download again.
		await(() -> true);
		assertEquals("kept", new String(Files.readAllBytes(file.toPath())));
		// 重新下载 swaps the views back to the status and downloads a fresh copy over the file.
		find(again, "重新下载").performClick();
		assertTrue(again.findViewById(R.id.myfileopen_process).isShown());
		assertFalse(again.findViewById(R.id.myfileopen_action).isShown());
		await(() -> again.findViewById(R.id.myfileopen_action).isShown());
		assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("%PDF"));
	}

	@Test
	public void fileOpenRefusesEscapingNameAndReportsFailures() throws Exception {
		// The failure is reported right away, with no wait. files/../escape.pdf would resolve to
		// appDir/escape.pdf, and nothing is written there.
		MyFileOpenActivity escaping = fileOpen("../escape.pdf", server + "files/doc/handbook.pdf");
		assertEquals("下载失败!", ShadowToast.getTextOfLatestToast());
		assertEquals("下载失败!", ((TextView) escaping.findViewById(R.id.myfileopen_process)).getText().toString());
		assertFalse(escaping.findViewById(R.id.myfileopen_action).isShown());
		await(() -> true);
		assertFalse(new File(appDir, "escape.pdf").exists());

		// A download from a closed port fails after the wait, showing neither the action nor 重新下载.
		MyFileOpenActivity failing = fileOpen("unreachable.pdf", closedAddress() + "x.pdf");
		TextView status = failing.findViewById(R.id.myfileopen_process);
		await(() -> "下载失败!".equals(status.getText().toString()));
		assertEquals("下载失败!", ShadowToast.getTextOfLatestToast());
		assertFalse(failing.findViewById(R.id.myfileopen_action).isShown());
		assertNull(find(failing, "重新下载"));

		// No app on the device opens the file.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MyFileOpenActivity noViewer = fileOpen("名单.xls", server + "files/doc/list.xls");
		await(() -> noViewer.findViewById(R.id.myfileopen_action).isShown());
		noViewer.findViewById(R.id.myfileopen_action).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有可以打开该文件的应用!\n("));
	}

	@Test
	public void photoGalleryPagesThroughPictures() {
		MyPhotoActivity photos = photos("开班合影", "分组讨论", "结业典礼");
		TextView title = photos.findViewById(R.id.myphoto_title);
		TextView counter = photos.findViewById(R.id.myphoto_pages);
		Gallery gallery = photos.findViewById(R.id.myphoto_gallery);
		// The counter shows the position out of the total, here (1/3), and the title follows the
		// selected picture.
		await(() -> "(1/3)".equals(counter.getText().toString()));
		assertEquals("开班合影", title.getText().toString());
		// Selecting index 2 shows the third picture, 3/3, and loads its bitmap from the server at
		// 320 pixels wide.
		gallery.setSelection(2);
		await(() -> "(3/3)".equals(counter.getText().toString()));
		assertEquals("结业典礼", title.getText().toString());
		ImageView picture = (ImageView) gallery.getSelectedView().findViewById(R.id.myzoomimage_item_img);
		await(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 320);

		// With a single picture, the counter is hidden.
		assertEquals(View.GONE, photos("开班合影").findViewById(R.id.myphoto_pages).getVisibility());
	}

	@Test
	public void movLinkPlaysVideoAndClosesAtItsEnd() throws Exception {
		loggedIn("student", "student123");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		String video = server + "files/video/l1/video_mp4/1.mp4";
		MainNavConfig.appHelper.load(main, "开班仪式视频", "mov://" + video);
		Activity player = next(main);
		assertTrue(player instanceof MyVideoActivity);
		ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.myvideo_view));
		assertEquals(video, videoView.getVideoPath());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals(Collections.singletonList("正在加载,请稍候..."), dialogTexts());
		// Preparing dismisses the loading dialog and starts playback, and completion finishes the
		// screen.
		videoView.getOnPreparedListener().onPrepared(null);
		assertFalse(loading.isShowing());
		assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
		videoView.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());

		MainNavConfig.appHelper.load(main, "视频", "mov://x");
		assertEquals("视频地址错误!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webLinkOpensInAppBackWalksHistoryOutsideLinksLeave() throws Exception {
		loggedIn("student", "student123");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		String notice = server + "mob/web/notice.jsp?id=3";
		MainNavConfig.appHelper.load(main, "平台维护公告", notice);
		Activity web = next(main);
		assertTrue(web instanceof TzWebActivity);
		assertTrue(texts(web.getWindow().getDecorView()).containsAll(Arrays.asList("返回", "平台维护公告")));
		WebView webView = web.findViewById(R.id.myweb_view_web);
		ShadowWebView page = shadowOf(webView);
		assertEquals(notice, page.getLastLoadedUrl());
		// History entries are pushed by hand, so the back presses below have pages to walk.
		page.pushEntryToHistory(notice);

		String other = server + "mob/web/notice.jsp?id=4";
		// A link on the same server is loaded in place, and true is returned, without starting any
		// activity.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, other));
		assertEquals(other, page.getLastLoadedUrl());
		page.pushEntryToHistory(other);
		assertNull(shadowOf(web).getNextStartedActivity());

		page.getWebViewClient().shouldOverrideUrlLoading(webView, "httpout://https://www.portal.example/");
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.portal.example/", browser.getDataString());
		page.getWebViewClient().shouldOverrideUrlLoading(webView, "tel://0576-8800 1234");
		assertEquals("tel:057688001234", shadowOf(web).getNextStartedActivity().getDataString());

		// With two history entries, the first back goes back once and keeps the screen open, and
		// the second finishes it.
		back(web);
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(web.isFinishing());
		back(web);
		assertTrue(web.isFinishing());

		// Any other link opens the plain web screen.
		MainNavConfig.appHelper.load(main, "学习指南", "portal.example/guide");
		Activity plain = next(main);
		assertEquals(MyWebActivity.class, plain.getClass());
		assertTrue(texts(plain.getWindow().getDecorView()).contains("学习指南"));
	}

	@Test
	public void webPageThatFailsOffersRetry() {
		Bundle extras = new Bundle();
		extras.putSerializable("ExtrasBase", ResultFactory.create("页面", server + "mob/web/missing"));
		MyWebActivity web = Robolectric.buildActivity(MyWebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyWebActivity.class).putExtras(extras)).setup().get();
		WebView webView = web.findViewById(R.id.myweb_view_web);
		View retry = web.findViewById(R.id.myweb_view_error);
		ShadowWebView page = shadowOf(webView);
		// An error followed by the page-finished callback hides the web view and shows the retry
		// view. Retry reloads once, and a finish with no error restores the web view.
		page.getWebViewClient().onReceivedError(webView, -2, "net::ERR_FAILED", server + "mob/web/missing");
		page.getWebViewClient().onPageFinished(webView, server + "mob/web/missing");
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		assertEquals(1, page.getReloadInvocations());
		page.getWebViewClient().onPageFinished(webView, server + "mob/web/missing");
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, retry.getVisibility());

		// A failed link followed by a back press that can go back leaves the screen open. The
		// earlier page's finish then clears the error state.
		page.getWebViewClient().shouldOverrideUrlLoading(webView, server + "mob/web/gone");
		page.getWebViewClient().onReceivedError(webView, -2, "net::ERR_FAILED", server + "mob/web/gone");
		page.getWebViewClient().onPageFinished(webView, server + "mob/web/gone");
		page.setCanGoBack(true);
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		page.getWebViewClient().onPageFinished(webView, server + "mob/web/missing"); // the page before loads again
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, retry.getVisibility());

		// A download no app can open does not close the web screen.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app opens this download
		page.getDownloadListener().onDownloadStart(server + "files/doc/notes.xyz", "", "", "application/x-xyz", 10);
		assertFalse(web.isFinishing());
	}

	@Test
	public void faceScreenPicksOrShootsCropsAndReturnsThePhoto() {
		ActivityController<MyFaceActivity> screen = Robolectric.buildActivity(MyFaceActivity.class).setup();
		MyFaceActivity face = screen.get();
		assertEquals(Arrays.asList("从相册选择", "拍照", "确定", "取消"), texts(face.getWindow().getDecorView()));
		// 确定 with no photo chosen does nothing.
		find(face, "确定").performClick();
		assertFalse(face.isFinishing());

		find(face, "拍照").performClick();
		IntentForResult camera = shadowOf(face).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera request uses code 1002 and writes a .jpg under appDir/temp.
		assertEquals(1002, camera.requestCode);
		String shot = camera.intent.<android.net.Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath();
		assertTrue(shot.startsWith(new File(appDir, "temp").getPath()) && shot.endsWith(".jpg"));
		// After recreation the screen still knows the shot path, so the crop request with code
		// 1003 opens the same file.
		face = screen.recreate().get(); // the system dropped the screen while the camera was in front
		shadowOf(face).callOnActivityResult(1002, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(face).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(shot, crop.intent.getData().getPath());
		assertEquals(1003, crop.requestCode);

		find(face, "从相册选择").performClick();
		IntentForResult pick = shadowOf(face).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// The gallery pick asks for images and requests outputX 160. The picked URI goes straight
		// to the crop.
		assertEquals(160, pick.intent.getIntExtra("outputX", 0));
		android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/7");
		shadowOf(face).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(face).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		assertEquals(1003, crop.requestCode);
		// The cropped bitmap comes back in the data extra. 确定 then returns it to the caller with
		// RESULT_OK.
		Bitmap avatar = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		shadowOf(face).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", avatar));
		find(face, "确定").performClick();
		assertTrue(face.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
		Bitmap returned = shadowOf(face).getResultIntent().getParcelableExtra("data");
		assertEquals(160, returned.getWidth());
	}

	/**
	 * MyWebTbsActivity downloads the document to its cache and hands it to the X5 SDK's reader.
	 * Without Tencent's X5 core on this machine the SDK's preOpen refuses the file, so the screen
	 * toasts 加载出错! over the empty reader. A cached copy (type 2) and a local file (type 0) go to
	 * the reader at once.
	 */
	@Test
	public void documentReaderDownloadsToCacheAndHandsTheFileToTheSdk() throws Exception {
		String url = server + "files/doc/handbook.pdf";
		ShadowToast.reset();
		MyWebTbsActivity reader = startTbs(1, "培训手册.PDF", url);
		awaitToast("加载出错!");
		assertTrue(texts(reader.getWindow().getDecorView()).containsAll(Arrays.asList("关闭", "培训手册.PDF")));
		// The dismissed loading dialog's last message shows the finished download progress.
		assertEquals("下载中......(100%)", loadingMessage());
		assertTrue(showsReader(reader));
		File[] cached = new File(appDir, "files").listFiles();
		assertEquals(1, cached.length);
		// The cached name is 32 lowercase hex characters plus the extension in lower case, so .PDF
		// is stored as .pdf.
		assertTrue(cached[0].getName().matches("[0-9a-f]{32}\\.pdf"));
		assertTrue(new String(Files.readAllBytes(cached[0].toPath())).startsWith("%PDF"));

		ShadowToast.reset();
		// Type 2 reuses the cached copy, and type 0 opens the local file named by the file extra.
		// Both reach the reader without downloading.
		assertTrue(showsReader(startTbs(2, "培训手册.PDF", url)));
		assertEquals("加载出错!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		ActivityController<MyWebTbsActivity> local = Robolectric.buildActivity(MyWebTbsActivity.class,
				tbs(0, "a.pdf", null).putExtra("file", cached[0].getPath())).setup();
		assertTrue(showsReader(local.get()));
		assertEquals("加载出错!", ShadowToast.getTextOfLatestToast());
		// The controller is taken through the rest of the lifecycle so the screen's teardown with
		// the reader in place also runs.
		local.pause().stop().destroy();
	}

	@Test
	public void documentReaderChecksItsExtras() throws Exception {
		// Type 0 without a file extra, and type 1 without a url extra, each finish at once with
		// their own toast.
		assertTrue(startTbs(0, "a.pdf", null).isFinishing());
		assertEquals("参数出错1!", ShadowToast.getTextOfLatestToast());
		assertTrue(startTbs(1, "a.pdf", null).isFinishing());
		assertEquals("参数出错2!", ShadowToast.getTextOfLatestToast());

		// A failed download keeps the screen open and shows 刷新 so the user can try again.
		MyWebTbsActivity failing = startTbs(1, "a.pdf", closedAddress() + "a.pdf");
		awaitToast("下载失败!");
		assertFalse(failing.isFinishing());
		assertTrue(find(failing, "刷新").isShown());
	}

	// ---- helpers

	private static void installedVersion(int code) {
		Context app = RuntimeEnvironment.getApplication();
		// Changes the version code recorded for the app's own package, which the update check
		// compares against the server's version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
	}

	/** An address where nothing listens. */
	private static String closedAddress() throws Exception {
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening on it,
		// so connections to it are refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/** The file screen as CourseFileActivity starts it. */
	private static MyFileOpenActivity fileOpen(String title, String url) {
		Bundle extras = new Bundle();
		extras.putSerializable("ExtrasBase", ResultFactory.create(title, url));
		return Robolectric.buildActivity(MyFileOpenActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyFileOpenActivity.class).putExtras(extras)).setup().get();
	}

	/** The gallery as CourseFileActivity starts it, one picture per title. */
	private MyPhotoActivity photos(String... titles) {
		Shortcuts shortcuts = new Shortcuts();
		for (String title : titles) {
			Shortcuts.Shortcut shortcut = new Shortcuts.Shortcut();
			shortcut.setUrl(server + "files/album/" + title.hashCode() + ".jpg");
			shortcut.setBadge(title);
			shortcuts.addShortcut(shortcut);
		}
		Bundle extras = new Bundle();
		extras.putSerializable("ImageViewData", shortcuts);
		return Robolectric.buildActivity(MyPhotoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyPhotoActivity.class).putExtras(extras)).setup().get();
	}

	private static MyWebTbsActivity startTbs(int type, String fileName, String url) {
		return Robolectric.buildActivity(MyWebTbsActivity.class, tbs(type, fileName, url)).setup().get();
	}

	/** Whether the document reader's container holds the SDK's reader view. */
	private static boolean showsReader(MyWebTbsActivity reader) {
		FrameLayout container = reader.findViewById(AppResources.Id.tbsContainer);
		return container.getChildCount() == 1 && container.getChildAt(0) instanceof TbsReaderView;
	}

	/** The document reader's intent with the extras it reads (null ones left out). */
	private static Intent tbs(int type, String fileName, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebTbsActivity.class).putExtra("type", type)
				.putExtra("filename", fileName);
		if (url != null)
			intent.putExtra("url", url);
		return intent;
	}

	/** The texts of the dialog shown last, if it still shows. */
	private static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty list means the latest dialog was dismissed, or that no dialog was shown.
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView())
				: Collections.<String>emptyList();
	}

	/** The last message of the LoadingDialog shown last, once it is dismissed. */
	private static String loadingMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Reads the last message only after the dialog is dismissed, so it is the final text.
		assertFalse(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.myprogress_txt)).getText().toString();
	}

	private static void awaitDialog(String text) {
		await(() -> dialogTexts().contains(text));
	}

	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	private static Intent awaitStarted(Activity from) {
		// The one-slot array lets the lambda keep the intent, because each getNextStartedActivity
		// call removes an intent from the queue.
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	private static void back(Activity activity) {
		// Both key down and key up are dispatched, as a real back press sends them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
