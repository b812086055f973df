/*
 * A web-view activity that, in its constructor, turns off the title buttons and turns on the
 * loading indicator, then at creation reports app start to the Umeng push agent and labels the
 * back button "返回".
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;

import com.galvalix.v.activity.MyWebActivity;
import com.umeng.message.PushAgent;

public class TzWebActivity extends MyWebActivity{
	public static final String TAG = TzWebActivity.class.getSimpleName();
	
	public TzWebActivity(){
		disableTitleButtons();
		enableLoadingIndicator();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		this.getTitleView().setLeftText("返回");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

}
