package com.galvalix.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.galvalix.net.ResultFactory;
import com.galvalix.net.ResultFactory.Result;
import com.galvalix.net.FileUtils;
import com.galvalix.net.NetworkUtils;
import com.tools.util.Hasher;
import com.tools.util.Strings;
import com.galvalix.v.activity.MyVideoActivity;
import com.galvalix.v.activity.MyWebActivity;

import java.io.File;
import java.util.Locale;

/**
 * Activity Helper for Setting
 *
 * eg: ActivityHelper.setKeepScreenOn(this); //Set Screen keep on
 *
 *
 */
public final class ActivityHelper {

	/**
	 * Gets the version name from the AndroidManifest.xml
	 *
	 * @return the VersionName if it exists, otherwise an empty String
	 */
	public static String getVersionName(Context c) {
		try {
			// The package is looked up by AppConfig.appName, not c.getPackageName(); any failure
			// yields "".
			return c.getPackageManager().getPackageInfo(AppConfig.appName, 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Gets the version code from the AndroidManifest.xml
	 *
	 * @return the VersionCode
	 */
	public static int getVersionCode(Context c) {
		try {
			// Any failure yields -1.
			return c.getPackageManager().getPackageInfo(AppConfig.appName, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * getLayoutInflater
	 *
	 * @param c Context
	 * @return the layout inflater
	 */
	public static LayoutInflater getLayoutInflater(Context c) {
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater;
	}

	/**
	 * Test whether the screen is on
	 *
	 * @param a Activity
	 * @return Return true of false
	 */
	public static boolean isScreenOn2(Activity a) {
		PowerManager powerManager = (PowerManager) a.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}

	/**
	 * Set Screen keep on
	 *
	 * @param a Activity
	 */
	public static void setKeepScreenOn(Activity a) {
		// Clearing the allow-lock flag stops the keyguard from locking while this window keeps the
		// screen on.
		a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Set Full Screen
	 *
	 * @param a Activity
	 */
	public static void setFullScreen(Activity a) {
		a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * clear Full Screen
	 *
	 * @param a Activity
	 */
	public static void clearFullScreen(Activity a) {
		WindowManager.LayoutParams attrs = a.getWindow().getAttributes();
		// Only the fullscreen bit is removed; other window flags are kept.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		a.getWindow().setAttributes(attrs);
		a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/**
	 * Get Screen Size
	 *
	 * @param a Activity
	 * @return Return Screen Size
	 */
	public static DisplayMetrics getScreenMetrics(Activity a) {
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * request Android 6.0 permissions
	 *
	 * @param a Activity
	 */
	public static void requestPermissions(Activity a) {
		// Below API 23 permissions are granted at install, so there is nothing to request.
		if( Build.VERSION.SDK_INT < 23) {
			return;
		}
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
		// Any missing permission requests the whole set with code 101; results come to the
		// activity's onRequestPermissionsResult.
		for(String permission : permissions){
			if( ContextCompat.checkSelfPermission(a, permission) != PackageManager.PERMISSION_GRANTED ){
				ActivityCompat.requestPermissions(a, permissions, 101);
			}
		}
	}

	/**
	 * start Activity to c passed.
	 *
	 * @param a Activity
	 */

	public static void startActivity(Context c, Class<?> a) {
		Intent i = new Intent(c, a);
		c.startActivity(i);
	}

	/**
	 * start Activity with extras
	 *
	 * @param c Context
	 * @param a Target Activity
	 */
	public static void startActivityWithExtras(Context c, Class<?> a, Bundle extras) {
		Intent i = new Intent(c, a);
		i.putExtras(extras);
		c.startActivity(i);
	}

	/**
	 * finish Activity if it is not already finishing
	 *
	 * @param a Activity
	 */
	public static void finishActivity(Activity a) {
		if (!a.isFinishing()) {
			a.finish();
		}
	}

	/**
	 * start Activity for Result
	 *
	 * @param a Source Activity
	 * @param c Target Activity
	 * @param requestID for Result ID
	 */
	public static void startActivityForResult(Activity a, Class<?> c, int requestID) {
		Intent i = new Intent(a, c);
		a.startActivityForResult(i, requestID);
	}

	/**
	 * start Intent for Result
	 *
	 * @param a Source Activity
	 * @param intent intent
	 */
	public static void startIntentForResult(Activity a, Intent intent) {
		// Results return with the fixed request code 1012.
		a.startActivityForResult(intent, 1012);
	}

	public static void takePhoto(Activity a, String tmpPath) {
		//call camera;
		Uri imageUri = null;
		if(!Strings.isEmpty(tmpPath)){
			if( Build.VERSION.SDK_INT >= 24) {
				imageUri = FileProvider.getUriForFile(a, a.getPackageName() + ".FileProvider", new File(tmpPath));
			}else{
				imageUri = Uri.fromFile(new File(tmpPath));
			}
		}
		// The camera launches at once, without waiting for the permission answer.
		ActivityHelper.requestPermissions(a);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to tmpPath; without it only a
		// thumbnail comes back in the result data.
		if(imageUri!=null){
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		}
		a.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
	}

	public static final int REQUEST_CODE_TAKE_PHOTO = 1011;

	/**
	 * Builds <external storage>/<AppConfig.channel>/<photoType>/ with a trailing slash. mkdir
	 * creates one level only, so the parent is made first.
	 */
	public static String getPhotoDir(String photoType) {
		String rootDir = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
			.append("/").append(AppConfig.channel).append("/").toString();
		File dir = new File(rootDir);
		if (!dir.exists()){
			dir.mkdir();
		}
		String appDir = new StringBuilder(rootDir).append(photoType).append("/").toString();
		File fileDir = new File(appDir);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		return appDir;
	}

	/**
	 * Photos for a url are stored in the jpg directory, named by the md5 digest of the url.
	 */
	public static String getPhotoFileName(String url) {
		String ext = FileUtils.getFileExtension(url).toLowerCase(Locale.PRC);
		if(ext.length()>0) ext = "." + ext;
		return new StringBuilder(getPhotoDir("jpg")).append(Hasher.digest(url, "md5")).toString();
	}

	public static void openLink(Context context, Result result) {
		openLinkInternal(context, result, true);
	}

	public static void openLinkInCurrentTask(Context context, Result result) {
		openLinkInternal(context, result, false);
	}

	/**
	 * Dispatches on the prefix of result.getData(). newTask adds FLAG_ACTIVITY_NEW_TASK, which is
	 * required when context is not an Activity.
	 */
	private static void openLinkInternal(Context context, Result result, boolean newTask) {
		if( result.getData().startsWith("tel://") ){
			String data = result.getData();
			String telNumber = data.startsWith("tel://") ? data.substring(6) : "";
			if(Strings.isEmpty(telNumber)){
				telNumber = "";
			}else{
				telNumber = telNumber.replace(" ", "").replace("(", "").replace(")", "").replace("-", "").replace(":", "");
			}
			if(!Strings.isDigits(telNumber)){
				UiHelper.showShortToast(context, "电话号码错误!");
				return;
			}
			// ACTION_DIAL only fills in the dialer, so no CALL_PHONE permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNumber));
			if( newTask ){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}else if(result.getData().startsWith("mailto://")){
			String data = result.getData();
			String mail = data.startsWith("mailto://") ? data.substring(9) : "";
			if(Strings.isEmpty(mail)){
				UiHelper.showShortToast(context, "邮件地址错误!");
				return;
			}
			Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mail)), "请选择");
			if( newTask ){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}else if(result.getData().startsWith("httpout://")){
			if(!NetworkUtils.isConnected(context)){
				UiHelper.showShortToast(context, "网络未打开!");
				return;
			}
			if(result.getData().length()<10){
				UiHelper.showShortToast(context, "网络地址错误");
				return;				
			}
			String data = result.getData();
			String httpUrl = data.startsWith("httpout://") ? data.substring(10) : "";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
			if( newTask ){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}else if(result.getData().startsWith("mov://")){
			if(!NetworkUtils.isConnected(context)){
				UiHelper.showShortToast(context, "网络未打开!");
				return;
			}
			if(result.getData().length()<10){
				UiHelper.showShortToast(context, "视频地址错误!");
				return;				
			}
			Intent intent = new Intent(context, MyVideoActivity.class);
			if( newTask ){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// Start an activity from outside the current Activity		
			}

			Bundle bundle = new Bundle();
			String data = result.getData();
			bundle.putSerializable("ExtrasBase", ResultFactory.create(result.getMessage(), data.startsWith("mov://") ? data.substring(6) : ""));
			intent.putExtras(bundle);
			context.startActivity(intent);
		}else{
			if(!NetworkUtils.isConnected(context)){
				UiHelper.showShortToast(context, "网络未打开!");
				return;
			}
			// Any other data opens MyWebActivity with the original result unchanged.
			if(result.getData().length()<6){
				UiHelper.showShortToast(context, "地址错误!");
				return;				
			}
			Intent intent = new Intent(context, MyWebActivity.class);
			if( newTask ){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// Start an activity from outside the current Activity		
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("ExtrasBase", result);
			intent.putExtras(bundle);
			context.startActivity(intent);

		}
	}

}
