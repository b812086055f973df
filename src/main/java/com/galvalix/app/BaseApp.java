/*
 * Application base that records itself as a static instance, starts the X5 web engine environment
 * with a callback that only logs, and then hands over to the subclass's initApp. getInstance
 * returns null until onCreate has run, and x5Ready changes only through setX5Ready.
 */
package com.galvalix.app;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.galvalix.net.DeviceSerial;
import com.tencent.smtt.sdk.QbSdk;

public abstract class BaseApp extends Application {
	private static BaseApp inst = null;

	public static BaseApp getInstance() {
		return inst;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before initApp so that code run from it can use getInstance.
		inst = this;
		QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
			@Override
			public final void onViewInitFinished(boolean arg0) {
				Log.d("QbSdk", "加载内核是否成功:" + arg0);
			}

			@Override
			public final void onCoreInitFinished() {
				Log.d("QbSdk", "加载内核是否onCoreInitFinished成功");
			}
		});
		initApp();
	}

	protected abstract void initApp();

	private boolean x5Ready = false;

	public final boolean isX5Ready() {
		return x5Ready;
	}

	public final void setX5Ready(boolean x5Ready) {
		this.x5Ready = x5Ready;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getVersionRelease() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceSerial() {
		return DeviceSerial.getSerial();
	}
}
