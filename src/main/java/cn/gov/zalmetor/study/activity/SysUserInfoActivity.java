/*
 * Shows one student's details, first from cache and then from the server, with buttons to view
 * scores, reset the password or unlock the account. onCreate reads the user id from the intent,
 * binds the views and fills them from infoTask's cache; onResume then calls loadInfo, which
 * fetches fresh data, caches it and passes it to showInfo. infoTask's finished flag links the two:
 * showInfo sets it after a successful display, and loadInfo reads it to decide whether to block
 * with a dialog. Reset and unlock each send their own one-off request after a confirm dialog, and
 * a successful unlock reloads the details.
 */
package cn.gov.zalmetor.study.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.MainNavConfig.ApiUrlHolder;
import cn.gov.zalmetor.study.R;

import com.tools.util.Models.Result;
import com.tools.util.Strings;
import com.galvalix.net.NetworkUtils;
import com.galvalix.app.BitmapUtils;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.app.AppConfig.DataLoader.Callback;
import com.galvalix.app.UiHelper;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyOvalImageView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView;

/**
 * 学员信息
 */
public class SysUserInfoActivity extends BaseActivity {

	private MyTitleView titleView;
	private MyOvalImageView photoView;
	private TextView nameText;
	private TextView birthText;
	private TextView levelTimeText;
	private TextView servingTimeText;
	private TextView partyText;
	private TextView positionsText;
	private TextView patreeTitleText;
	private TextView paAreaText;
	private TextView paAdministerText;
	private TextView paJobLevelText;
	private TextView paJobText;
	private TextView creditHourText;
	private TextView lockText;
	private MyButtonTextView scoreButton;
	private MyButtonTextView pwdResetButton;
	private MyButtonTextView unlockButton;
	private TextView mobileText;

	/**
	 * Built once in onCreate and reused by every loadInfo call, so its cache and finished state
	 * last for the activity's lifetime.
	 */
	private DataLoader infoTask;//加载用户信息

	private LoadingDialog loadingDialog;

    /**
     * Read from the intent's "id" extra; it is signed into the info, reset and unlock requests and
     * passed to the score screen.
     */
    private int userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		// Without an "id" extra the activity shows an error toast and finishes without binding any
		// views.
		if (!bundle.containsKey("id")) {
			UiHelper.showShortToast(SysUserInfoActivity.this, "参数出错了!");
			this.finish();
		} else {
			userId = bundle.getInt("id");

			setContentView(R.layout.sys_user_info_activity);

			//标题
			titleView = (MyTitleView) findViewById(R.id.sys_user_info_mytitle);
	        titleView.setTitle("学员详情");
			titleView.setTitleListener(titleListener);
			titleView.setLeftText("返回");
			titleView.setRightButtonsVisible(false);

			photoView = (MyOvalImageView) findViewById(R.id.sys_user_info_photo);
			nameText = (TextView) findViewById(R.id.sys_user_info_name);
			positionsText = (TextView) findViewById(R.id.sys_user_info_positions);
			birthText = (TextView) findViewById(R.id.sys_user_info_birth);
			partyText = (TextView) findViewById(R.id.sys_user_info_party);
			levelTimeText = (TextView) findViewById(R.id.sys_user_info_leveltime);
			servingTimeText = (TextView) findViewById(R.id.sys_user_info_servingtime);
			mobileText = (TextView) findViewById(R.id.sys_user_info_mobile);
			patreeTitleText = (TextView) findViewById(R.id.sys_user_info_patreetitle);
			paAreaText = (TextView) findViewById(R.id.sys_user_info_paarea);
			paAdministerText = (TextView) findViewById(R.id.sys_user_info_paadminister);
			paJobLevelText = (TextView) findViewById(R.id.sys_user_info_pajoblevel);
			paJobText = (TextView) findViewById(R.id.sys_user_info_pajob);
			creditHourText = (TextView) findViewById(R.id.sys_user_info_study_credithour);

			scoreButton = (MyButtonTextView) findViewById(R.id.sys_user_info_btn_score);
			scoreButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml, R.drawable.button_rounddp2_aide_press_xml
				, R.drawable.button_rounddp2_dark_xml);
			scoreButton.setCheckedListener(clickListener);

			lockText = (TextView) findViewById(R.id.sys_user_info_lock);

			pwdResetButton = (MyButtonTextView) findViewById(R.id.sys_user_info_btn_pwdreset);
			pwdResetButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml, R.drawable.button_rounddp2_aide_press_xml
				, R.drawable.button_rounddp2_dark_xml);
			pwdResetButton.setCheckedListener(clickListener);

			unlockButton = (MyButtonTextView) findViewById(R.id.sys_user_info_btn_unlock);
			unlockButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml, R.drawable.button_rounddp2_aide_press_xml
				, R.drawable.button_rounddp2_dark_xml);
			unlockButton.setCheckedListener(clickListener);

			loadingDialog = new LoadingDialog(this, true);

			//数据加载
			//获取数据
			infoTask = new DataLoader(SysUserInfoActivity.this, MainNavConfig.apiConfig.buildUrl("sys_userinfo", MainNavConfig.session.getSessionId(), userId));
			// The remote dir is signed with the same session and user id. The cached copy read
			// next is shown at once, and if it is not a success, showInfo leaves the views empty
			// and infoTask unfinished.
			infoTask.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("sys_userinfo", MainNavConfig.session.getSessionId(), userId));
	                //优先尝试读取本地缓存
			showInfo(new ApiUrlHolder(infoTask.loadFromCache()));
		}

	}

	@Override
	public void onResume() {
		// loadInfo runs on every resume, so the details are fetched again each time the screen
		// returns to the foreground.
		super.onResume();

		//获取最新消息
		loadInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}


	/**
	 * 设置标题事件
	 */
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {

		@Override
		public void onLeftButtonClick() {
			// 返回
			SysUserInfoActivity.this.onBackPressed();
		}

		@Override
		public void onRightButtonClick() {
		}

	};

	/**
	 *  点击事件监听器
	 */
	private FileActionView.CheckedChangeListener clickListener = new FileActionView.CheckedChangeListener() {

		@Override
		public void onCheckedChanged(View v, boolean checked) {
			// Only the change to checked acts. The view is matched by identity against each
			// button, and reset and unlock run only after the user confirms.
			if (checked) {
				if (v==scoreButton) {
					MainNavConfig.appHelper.load(SysUserInfoActivity.this, "sys_userscore", "", userId);
				}
				if (v==pwdResetButton) {
					UiHelper.createConfirmCancelDialog(SysUserInfoActivity.this, "", "是否真的初始化密码!", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							//调接口初始化密码
							resetPassword();
						}
					}).show();
				}
				if (v==unlockButton) {
					UiHelper.createConfirmCancelDialog(SysUserInfoActivity.this, "", "是否真的解锁改帐号!", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							//调接口解锁帐号
							unlockAccount();
						}
					}).show();
				}
			}
		}

	};



	private void loadInfo() {
		//加网络状态检查
	 	if ( !NetworkUtils.isConnected(SysUserInfoActivity.this) ) {
	 		MainNavConfig.appHelper.showNoNetwork(SysUserInfoActivity.this);
	 	} else {
	 		// When cached data was already displayed, infoTask is finished and the request is sent
	 		// after 1000 ms with no dialog. Otherwise the dialog shows and the delay is 0; for
	 		// example, a first visit with an empty cache blocks at once.
	 		long delay = 1000;
	 		if ( !infoTask.isFinished() ) {
	 			loadingDialog.show(2, "读取中,请稍候...");
	 			delay = 0;
	 		}
		 	infoTask.loadAsync(new Callback() {

				@Override
				public void onResult(Result result) {
					loadingDialog.dismiss();

					if ( !result.isSelected() ) {
				    	//提示链接远程服务器失败
						MainNavConfig.appHelper.showRequestError(SysUserInfoActivity.this);
				    } else {
						// The response is checked in order: no selected result means the server
						// was unreachable, a failed isOk means the data check failed, and a failed
						// isSuccess shows the server's code and message.
						ApiUrlHolder entry = new ApiUrlHolder(result);
						if (!entry.isOk()) {
							//提示数据校验失败,APP与服务器不配套
							MainNavConfig.appHelper.showDataError(SysUserInfoActivity.this);
						} else if (!entry.isSuccess()) {
							//提示操作失败
							MainNavConfig.appHelper.showServerMessage(SysUserInfoActivity.this, entry.getCode(), entry.getMessage());
						} else {
							//加载数据
							infoTask.saveToCache();//本地缓存
							// Reached only after all three checks pass, so the cache written just
							// before always holds a successful response, and the views then update
							// from it.
							showInfo(entry);
						}
				    }
			  }},delay);
	 	}
	}

	private void showInfo(ApiUrlHolder entry) {
    	// A non-success entry changes nothing: neither the views nor infoTask's finished flag.
    	if (entry.isSuccess()) {
			infoTask.markFinished();

			// The photo URL is stored as the view's tag before loadImage is called with that view.
			photoView.setTag(entry.getDataString("Photo"));
			BitmapUtils.loadImage(this, photoView);

			nameText.setText(entry.getDataString("Name"));
			birthText.setText(entry.getDataString("Birth"));
			levelTimeText.setText(entry.getDataString("LevelTime"));
			servingTimeText.setText(entry.getDataString("ServingTime"));
			partyText.setText(entry.getDataString("Party"));
			positionsText.setText(entry.getDataString("WorkPositions"));
			// Linkify runs after setText because it works on the text already in the view; web
			// addresses and phone numbers in the mobile field become tappable.
			mobileText.setText(entry.getDataString("Mobile"));
			//网址和电话号码生成链接
			Linkify.addLinks(mobileText,Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

			//用户在属群体
			patreeTitleText.setText(entry.getDataString("PaTreeTitle"));
			//如果标题很多行,靠左,否则靠右
			if (patreeTitleText.getLineCount()>1) {
				// A title longer than one line is aligned left, while a single line is aligned
				// right.
				patreeTitleText.setGravity(Gravity.LEFT);
			} else {
				patreeTitleText.setGravity(Gravity.RIGHT);
			}

			paAreaText.setText(entry.getDataString("PaArea"));
			paAdministerText.setText(entry.getDataString("PaAdminister"));
			paJobLevelText.setText(entry.getDataString("PaJobLevel"));
			paJobText.setText(entry.getDataString("PaJob"));
			creditHourText.setText(entry.getDataString("StudyHour"));
			lockText.setText(entry.getDataString("UserLock"));

			// The unlock button is active only when UserLock is empty; any non-empty value makes
			// it inactive.
			if (Strings.isEmpty(lockText.getText().toString())) {
				unlockButton.setActive(true);
			} else {
				unlockButton.setActive(false);
			}

    	}
    }


	public final void resetPassword() {
	 	//加网络状态检查
	 	if ( !NetworkUtils.isConnected(SysUserInfoActivity.this) ) {
	 		MainNavConfig.appHelper.showNoNetwork(SysUserInfoActivity.this);
	   	} else {
	   		loadingDialog.show(2, "操作中,请稍候...");
			// Each call makes a new loader that is neither stored nor cached, so every reset sends
			// a fresh request, and on success the server's message appears in a confirm dialog.
			DataLoader task = new DataLoader(this, MainNavConfig.apiConfig.getParam("sys_userpwdreset"));
			task.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("sys_userpwdreset", MainNavConfig.session.getSessionId(), userId));
			task.loadAsync(new Callback() {

			  @Override
			  public void onResult(Result result) {
			    loadingDialog.dismiss();
				if ( !result.isSelected() ) {
			    	//提示链接远程服务器失败
					MainNavConfig.appHelper.showRequestError(SysUserInfoActivity.this);
			    } else {
			    	ApiUrlHolder entry = new ApiUrlHolder(result);
					if (!entry.isOk()) {
						//提示数据校验失败,APP与服务器不配套
						MainNavConfig.appHelper.showDataError(SysUserInfoActivity.this);
					} else if (!entry.isSuccess()) {
						//提示操作失败
						MainNavConfig.appHelper.showServerMessage(SysUserInfoActivity.this, entry.getCode(), entry.getMessage());
					} else {
						//提交成功，
						UiHelper.createConfirmDialog(SysUserInfoActivity.this, "", entry.getMessage()
								, null).show();
					}
				}
			  }

			});
	   	}
	}

	public final void unlockAccount() {
	 	//加网络状态检查
	 	if ( !NetworkUtils.isConnected(SysUserInfoActivity.this) ) {
	 		MainNavConfig.appHelper.showNoNetwork(SysUserInfoActivity.this);
	   	} else {
	   		loadingDialog.show(2, "操作中,请稍候...");
			// Follows the same request and error flow as resetPassword, but against
			// sys_userunlock.
			DataLoader task = new DataLoader(this, MainNavConfig.apiConfig.getParam("sys_userunlock"));
			task.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("sys_userunlock", MainNavConfig.session.getSessionId(), userId));
			task.loadAsync(new Callback() {

			  @Override
			  public void onResult(Result result) {
			    loadingDialog.dismiss();
				if ( !result.isSelected() ) {
			    	//提示链接远程服务器失败
					MainNavConfig.appHelper.showRequestError(SysUserInfoActivity.this);
			    } else {
			    	ApiUrlHolder entry = new ApiUrlHolder(result);
					if (!entry.isOk()) {
						//提示数据校验失败,APP与服务器不配套
						MainNavConfig.appHelper.showDataError(SysUserInfoActivity.this);
					} else if (!entry.isSuccess()) {
						//提示操作失败
						MainNavConfig.appHelper.showServerMessage(SysUserInfoActivity.this, entry.getCode(), entry.getMessage());
					} else {
						//提交成功，
						MainNavConfig.appHelper.showToast(SysUserInfoActivity.this, entry.getMessage());
						// Reloads the details so the lock field and unlock button show the new
						// state; if the details were already displayed, infoTask is finished, so
						// this reload waits 1000 ms and shows no dialog.
						loadInfo();
					}
				}
			  }

			});
	   	}
	}

}
