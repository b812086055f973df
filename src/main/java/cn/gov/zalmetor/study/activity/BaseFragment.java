/*
 * Support-library fragment base that logs creation, resume, pause, hidden-state changes and
 * user-visible hints, each tagged with the concrete subclass name. Each override lets Fragment run
 * first and then logs. The two visibility callbacks append the boolean they received, so a trace
 * line ending "=>onHiddenChanged-true" records the new state.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.UrlRouter;

import com.galvalix.app.Logger;

public abstract class BaseFragment extends Fragment {
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyFragment:" + getClass().getSimpleName() + "=>onCreate");
    }
    
	@Override public void onResume() {
		super.onResume();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyFragment:" + getClass().getSimpleName() + "=>onResume");
    }
    
	@Override public void onPause() {
		super.onPause();
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyFragment:" + getClass().getSimpleName() + "=>onPause");
    }
    
	@Override public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyFragment:" + getClass().getSimpleName() + "=>onHiddenChanged-" + hidden);
   }
   
	/**
	 * Unlike the lifecycle overrides, this method and onHiddenChanged include the flag in the log
	 * line. That lets a trace tell becoming visible apart from being hidden.
	 */
	@Override public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
				UrlRouter router = MainNavConfig.appHelper;
				Logger.logError("MyFragment:" + getClass().getSimpleName() + "=>setUserVisibleHint-" + isVisibleToUser);
   }
}
