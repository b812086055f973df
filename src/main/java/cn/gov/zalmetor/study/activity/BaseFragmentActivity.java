/*
 * Fragment-hosting counterpart of BaseActivity. It traces the seven core lifecycle callbacks with
 * a "MyFragmentActivity:" tag and the concrete class name. It also notifies PushAgent on every
 * instance creation. Each override lets com.galvalix.v.activity.BaseFragmentActivity run first and
 * then logs. Unlike BaseActivity, it does not trace instance-state saving or restoring.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.UrlRouter;

import com.galvalix.app.Logger;
import com.umeng.message.PushAgent;

/**
 * A subclass that overrides a callback must call super to keep the log line. In onCreate, super is
 * also needed for the PushAgent call.
 */
public abstract class BaseFragmentActivity extends com.galvalix.v.activity.BaseFragmentActivity {
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyFragmentActivity:" + getClass().getSimpleName() + "=>onCreate");
                // Called only after super.onCreate has returned, so the base activity has finished
                // its own setup before this context is handed to the push agent.
                PushAgent.getInstance(this).onAppStart();
    }
    
	@Override protected void onStart() {
		super.onStart();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyFragmentActivity:" + getClass().getSimpleName() + "=>onStart");
    }
    
	@Override protected void onRestart() {
		super.onRestart();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyFragmentActivity:" + getClass().getSimpleName() + "=>onRestart");
    }
    
	@Override protected void onResume() {
		super.onResume();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyFragmentActivity:" + getClass().getSimpleName() + "=>onResume");
    }
    
	@Override protected void onPause() {
		super.onPause();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyFragmentActivity:" + getClass().getSimpleName() + "=>onPause");
    }
    
	@Override protected void onStop() {
		super.onStop();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyFragmentActivity:" + getClass().getSimpleName() + "=>onStop");
    }
    
	@Override protected void onDestroy() {
		super.onDestroy();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyFragmentActivity:" + getClass().getSimpleName() + "=>onDestroy");
    }
}
