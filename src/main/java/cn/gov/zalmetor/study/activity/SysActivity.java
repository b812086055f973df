/*
 * Opens one of three management pages from a menu. Each button gets the same rounded background
 * set and the shared clickListener, which passes the clicked button's page key to appHelper.load.
 * onButton visibility depends on the session rank, so the set of reachable pages differs by user.
 */
package cn.gov.zalmetor.study.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView;

/**
 * System management menu with three buttons. Each one only loads the page of its own key.
 */
public class SysActivity extends BaseActivity
{
	private MyTitleView titleView;
	private MyButtonTextView userButton;
	private MyButtonTextView orgButton;
	private MyButtonTextView onlineButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_activity);
		titleView = (MyTitleView) findViewById(R.id.sys_mytitle);
		titleView.setTitle("系统管理");
		titleView.setTitleListener(titleListener);
		titleView.setLeftText("返回");
		titleView.setRightButtonsVisible(false);
		userButton = (MyButtonTextView) findViewById(R.id.sys_btn_user);
		userButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml,
				R.drawable.button_rounddp2_aide_press_xml,
				R.drawable.button_rounddp2_aide_xml);
		userButton.setCheckedListener(clickListener);
		orgButton = (MyButtonTextView) findViewById(R.id.sys_btn_usergwy);
		orgButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml,
				R.drawable.button_rounddp2_aide_press_xml,
				R.drawable.button_rounddp2_aide_xml);
		orgButton.setCheckedListener(clickListener);
		onlineButton = (MyButtonTextView) findViewById(R.id.sys_btn_useronline);
		onlineButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml,
				R.drawable.button_rounddp2_aide_press_xml,
				R.drawable.button_rounddp2_aide_xml);
		onlineButton.setCheckedListener(clickListener);
	    // Rank 8 hides onlineButton, so its branch in clickListener is never reached for that
	    // rank.
	    if(MainNavConfig.session.getRank() == 8){
				onlineButton.setVisibility(View.GONE);
	    }
	}

	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener()
	{
		@Override
		public void onLeftButtonClick()
		{
			SysActivity.this.onBackPressed();
		}

		@Override
		public void onRightButtonClick()
		{

		}
	};

	private FileActionView.CheckedChangeListener clickListener = new FileActionView.CheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(View view, boolean checked)
		{
			// Each branch compares against its own button, so at most one load runs per
			// click.
			if (view == userButton)
			{
				// The key string alone selects the page; no subject or id is passed, unlike the
				// detail screens.
				MainNavConfig.appHelper.load((Context) SysActivity.this,
						"sys_user");
			}
			if (view == orgButton)
			{
				MainNavConfig.appHelper.load((Context) SysActivity.this,
						"sys_usergwy");
            }
			if (view == onlineButton)
			{
                 MainNavConfig.appHelper.load((Context) SysActivity.this,
                            "sys_useronline");
			}
		}
	};
}
