/*
 * Prepares the app before any screen runs. initApp configures the app-wide settings, then readies
 * the stored preferences, and only after both marks the SDK ready. getInstance casts the base
 * class's single instance to App, and getClientId turns an unreadable device serial into an empty
 * string.
 */
package cn.gov.zalmetor.study;

import com.galvalix.app.AppConfig;
import com.galvalix.app.BaseApp;
import com.galvalix.app.Preferences;

/**
 * The application: sets the app-wide settings before any screen reads them.
 */
public class App extends BaseApp {

	private boolean mainActivityRunning = false;

	public static App getInstance() {
		return (App) BaseApp.getInstance();
	}

	/**
	 * appName is both the preferences file name and the package looked up for the version, so it
	 * is the package name. Preferences must be ready before MainNavConfig loads (UserSession reads
	 * them).
	 */
	@Override
	protected void initApp() {
		// The server base comes from the study.server system property when it is set, and "apk/"
		// is always appended to it.
		AppConfig.configure(getPackageName(), "ccstz",
				System.getProperty("study.server", "https://api.portal.example/") + "apk/");
		Preferences.getInstance().init(this);
		AppConfig.markSdkReady();
	}

	public final void setMainActivityRunning(boolean running) {
		mainActivityRunning = running;
	}

	/**
	 * The device serial, or "" when it cannot be read (it fills a request parameter). Not named
	 * getDeviceId: Context.getDeviceId() (API 34) returns int.
	 */
	public final String getClientId() {
		String serial = getDeviceSerial();
		return serial != null ? serial : "";
	}
}
