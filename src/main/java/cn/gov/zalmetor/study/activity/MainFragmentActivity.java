/*
 * Runs the app's main screen as a bottom tab bar whose titles, icons and fragments come from
 * parallel arrays in MainNavConfig, with each tab showing its own fragment. Choosing a tab
 * restyles every indicator, so only the chosen tab shows the red text and the selected icon.
 * onCreate also turns on the push service, registers the client id as an alias, and checks for
 * updates once after a delay. onResume sends a logged-out user to WelcomeActivity, and the back
 * key only finishes the screen when pressed twice within two seconds.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.zalmetor.study.App;
import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.UrlRouter;

import com.galvalix.app.ActivityHelper;
import com.galvalix.app.Logger;
import com.galvalix.app.UpdateManager;
import com.galvalix.net.NetworkUtils;
import com.galvalix.v.activity.MyAboutActivity;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class MainFragmentActivity extends BaseFragmentActivity {

	private LayoutInflater inflater;
	private FragmentTabHost tabHost;
	/**
	 * Zero makes the first back press always show the hint, because the current time minus 0 is
	 * far above 2000.
	 */
	private long lastBackPressTime = 0;

	/**
	 * The four arrays are read by the same index. The onCreate loop runs to tabTitles.length, so
	 * the other three arrays must be at least that long, and each title must be unique because it
	 * also serves as the tab id.
	 */
	String[] tabTitles = MainNavConfig.tabTitles;
	private int[] tabIcons = MainNavConfig.tabIcons;
	private int[] tabSelectedIcons = MainNavConfig.tabIconsSelected;
	private Class<?>[] tabFragments = MainNavConfig.tabFragments;
	/**
	 * Made together with the activity; onDestroy cancels it.
	 */
	UpdateManager updateChecker = new UpdateManager(this);

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_activity);

		// Set here and cleared in onDestroy, so it is true only while this screen exists.
		App.getInstance().setMainActivityRunning(true);
		inflater = LayoutInflater.from(this);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab, since it attaches the host to this activity's fragment
		// manager.
		tabHost.setup(this,
				getSupportFragmentManager());

		for( int i=0; i < tabTitles.length; i++ ){
			// The title is the tab id that onTabChanged receives, and openStudyTab uses it as the
			// fragment tag.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]);

			//自定义传统view
			View tabView = inflater.inflate(R.layout.main_nav_item, null);
			TextView txtView = (TextView)tabView.findViewById(R.id.main_nav_item_txt);
			ImageView imgView = (ImageView)tabView.findViewById(R.id.main_nav_item_img);
			txtView.setText(tabTitles[i]);
			imgView.setImageResource(tabIcons[i]);
			tabSpec.setIndicator(tabView);

			tabHost.addTab(tabSpec,
					tabFragments[i], null);

			// getChildAt(i) finds the indicator just added because tabs are added in index order.
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.main_nav_select_bg_xml);
		}

		//监听事件  
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Every tab is visited, so the tab that was selected before goes back to black
				// text and its plain icon.
				for(int i=0;i < tabTitles.length; i++){
					updateTabStyle(tabId,i);
				}
			}});
		// Styles the first tab as selected at start, matching the tab the host shows first.
		updateTabStyle(tabTitles[0],0);

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable(new IUmengCallback() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(String s, String s2) {
			}
		});
		UTrack.ICallBack cb = new UTrack.ICallBack() {

			@Override
			public void onMessage(boolean b, String s) {
			}
		};
		// The callbacks above are empty, so failures to enable push or to set the alias are
		// ignored.
		mPushAgent.addAlias(App.getInstance().getClientId(), "ccstz", cb);

		UrlRouter appHelper = MainNavConfig.appHelper;
		Logger.logError("App=>getDeviceId:" + App.getInstance().getClientId());
		// The check runs only when the network is up during onCreate. It is deferred 3000 ms and
		// passes 0, while the menu's upgrade item passes 1.
		if (NetworkUtils.isConnected(this)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateChecker.checkUpdate(0);
				}
			}, 3000);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		switch (0) {
			case 0:

				// Runs on every resume. If the user is no longer logged in, the app opens
				// WelcomeActivity and finishes this screen before anything else happens.
				boolean openLogin = MainNavConfig.session.isLoggedIn();

				if (!openLogin) {
					ActivityHelper.startActivity(this, WelcomeActivity.class);
					ActivityHelper.finishActivity(this);
					return;
				}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		updateChecker.cancel();
		App.getInstance().setMainActivityRunning(false);
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();

		// Example: presses at 10000 and 11500 ms differ by 1500, which is within the limit, so the
		// screen finishes. A later press at 12500 ms after the first differs by 2500, which only
		// shows the hint again and resets the time.
		if (currentTime - lastBackPressTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
			lastBackPressTime = currentTime;
		} else {
			ActivityHelper.finishActivity(this);
		}
	}

	// 更新标签页的样式
	final void updateTabStyle(String tabId, int i) {
		// This depends on each indicator being inflated from main_nav_item in onCreate, which has
		// both of these ids.
		TextView txtView = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.main_nav_item_txt);
		ImageView imgView = (ImageView)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.main_nav_item_img);

		if (tabId.equals(tabTitles[i])) {
			txtView.setTextColor(this.getResources().getColor(R.color.red));
			imgView.setImageResource(tabSelectedIcons[i]);
		} else {
			txtView.setTextColor(this.getResources().getColor(R.color.black));
			imgView.setImageResource(tabIcons[i]);
		}
	}

	/**
	 * The method switches to tab 1 at once. After 1000 ms on the main looper, it looks up that
	 * tab's fragment by its title tag and forwards the sub-tab index. The fragment at index 1 must
	 * be a StudyFragment for the cast to hold.
	 */
	public final void openStudyTab(final int tab) {

			tabHost.setCurrentTab(1);
		new Handler(getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				StudyFragment studyFragment = (StudyFragment)getSupportFragmentManager().findFragmentByTag(tabTitles[1]);
				studyFragment.selectTab(tab);
			}
		}, 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids Menu.FIRST to Menu.FIRST + 2 must stay in step with the cases in
		// onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST, 0, "退出").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(Menu.NONE, Menu.FIRST + 1, 0, "关于").setIcon(android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, Menu.FIRST + 2, 0, "升级").setIcon(android.R.drawable.ic_menu_upload);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case Menu.FIRST:
				ActivityHelper.finishActivity(this);
				break;
			case Menu.FIRST + 1:
				ActivityHelper.startActivity(this, MyAboutActivity.class);
				break;

			case Menu.FIRST + 2:
				// This builds a new UpdateManager instead of using updateChecker, so onDestroy
				// does not cancel it.
				new UpdateManager(this).checkUpdate(1);
				break;

		}
		return true;
	}



}
