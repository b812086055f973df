/*
 * Base activity that writes one log line for each lifecycle callback and tells PushAgent the app
 * has started whenever an instance is created. Every override calls super first and then logs
 * through Logger.logError, so subclasses get the tracing without writing any code. The tag is
 * built from getClass(), so it names the concrete subclass rather than BaseActivity.
 * Instance-state saving and restoring are traced too.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.UrlRouter;

import com.galvalix.app.Logger;
import com.umeng.message.PushAgent;

/**
 * A subclass that overrides any of these callbacks must still call super to keep its log line. For
 * onCreate, calling super is also what keeps the PushAgent notification.
 */
public abstract class BaseActivity extends com.galvalix.v.activity.BaseActivity {
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyActivity:" + getClass().getSimpleName() + "=>onCreate");
                // Runs after the base class has finished onCreate, once for every created instance
                // of any subclass, so it fires for each screen opened rather than once per
                // process.
                PushAgent.getInstance(this).onAppStart();
    }
    
	@Override protected void onStart() {
		super.onStart();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyActivity:" + getClass().getSimpleName() + "=>onStart");
    }
    
	@Override protected void onRestart() {
		super.onRestart();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyActivity:" + getClass().getSimpleName() + "=>onRestart");
    }
    
	@Override protected void onResume() {
		super.onResume();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyActivity:" + getClass().getSimpleName() + "=>onResume");
    }
    
	@Override protected void onPause() {
		super.onPause();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyActivity:" + getClass().getSimpleName() + "=>onPause");
    }
    
	@Override protected void onStop() {
		super.onStop();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyActivity:" + getClass().getSimpleName() + "=>onStop");
    }
    
	@Override protected void onDestroy() {
		super.onDestroy();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyActivity:" + getClass().getSimpleName() + "=>onDestroy");
    }
    
	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyActivity:" + getClass().getSimpleName() + "=>onSaveInstanceState");
	}
	
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyActivity:" + getClass().getSimpleName() + "=>onRestoreInstanceState");
	}
}
