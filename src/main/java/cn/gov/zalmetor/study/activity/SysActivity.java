package cn.gov.zalmetor.study.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.button.ButtonHelper;

/**
 * System management menu with three buttons. Each one only calls showToast with its own key.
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
		titleView.setOnTitleClickListener(titleListener);
		titleView.setLeftText("返回");
		titleView.setRightButtonVisible(false);
		userButton = (MyButtonTextView) findViewById(R.id.sys_btn_user);
		userButton.setBackgroundResources(R.drawable.button_rounddp2_aide_xml,
				R.drawable.button_rounddp2_aide_press_xml,
				R.drawable.button_rounddp2_aide_xml);
		userButton.setOnButtonClickListener(clickListener);
		orgButton = (MyButtonTextView) findViewById(R.id.sys_btn_usergwy);
		orgButton.setBackgroundResources(R.drawable.button_rounddp2_aide_xml,
				R.drawable.button_rounddp2_aide_press_xml,
				R.drawable.button_rounddp2_aide_xml);
		orgButton.setOnButtonClickListener(clickListener);
		onlineButton = (MyButtonTextView) findViewById(R.id.sys_btn_useronline);
		onlineButton.setBackgroundResources(R.drawable.button_rounddp2_aide_xml,
				R.drawable.button_rounddp2_aide_press_xml,
				R.drawable.button_rounddp2_aide_xml);
		onlineButton.setOnButtonClickListener(clickListener);
	    // Users of type 8 do not get the online-users button. Its listener stays set but cannot be
	    // clicked while hidden.
	    if(MainNavConfig.session.getUserType() == 8){
				onlineButton.setVisibility(View.GONE);
	    }
	}

	private MyTitleView.OnTitleClickListener titleListener = new MyTitleView.OnTitleClickListener()
	{
		@Override
		public void onLeftClick()
		{
			SysActivity.this.onBackPressed();
		}

		@Override
		public void onRightClick()
		{

		}
	};

	private ButtonHelper.OnButtonClickListener clickListener = new ButtonHelper.OnButtonClickListener()
	{
		@Override
		public void onButtonClick(View view, boolean checked)
		{
			// Each branch compares against its own button, so at most one showToast runs per
			// click.
			if (view == userButton)
			{
				MainNavConfig.appHelper.showToast((Context) SysActivity.this,
						"sys_user");
			}
			if (view == orgButton)
			{
				MainNavConfig.appHelper.showToast((Context) SysActivity.this,
						"sys_usergwy");
            }
			if (view == onlineButton)
			{
                 MainNavConfig.appHelper.showToast((Context) SysActivity.this,
                            "sys_useronline");
			}
		}
	};
}
