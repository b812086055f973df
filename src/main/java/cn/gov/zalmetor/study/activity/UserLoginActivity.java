/*
 * Signs the user in: it pre-fills the username from the stored session, checks that both fields
 * are non-empty, and sends a signed "user_login" request. On success it writes the returned user
 * fields into MainNavConfig.session, then opens "main" and finishes. The two text links open SMS
 * login, which replaces this screen, or password recovery, which opens on top of it.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.App;
import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AnimationHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.UiHelper;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.Strings;
import com.tools.util.UrlCodec;

public class UserLoginActivity extends BaseActivity {

	private RelativeLayout rootLayout;
	private EditText usernameInput,passwordInput;
	private TextView smsLoginText,pwdFindText;
	private MyButtonTextView submitButton;
	
	private LoadingDialog loadingDialog;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		this.setContentView(R.layout.user_login_activity);

		rootLayout = (RelativeLayout) this.findViewById(R.id.user_login);
		usernameInput = (EditText) this.findViewById(R.id.user_login_username);
		passwordInput = (EditText) this.findViewById(R.id.user_login_password);
		smsLoginText = (TextView) this.findViewById(R.id.user_login_loginsms);
		smsLoginText.setOnClickListener(linkClickListener);
		pwdFindText = (TextView) this.findViewById(R.id.user_login_pwdfind);
		pwdFindText.setOnClickListener(linkClickListener);
		submitButton = (MyButtonTextView) this.findViewById(R.id.user_login_submit);
		submitButton.setBackgroundDrawables(R.drawable.button_rounddp2_xml,
				R.drawable.button_rounddp2_press_xml,R.drawable.button_rounddp2_xml);
		submitButton.setCheckedListener(submitClickListener);
		//启动背景图
		int num = (int)com.tools.util.RandomUtil.nextValue() % 3;
		if (num == 1) this.findViewById(R.id.user_login).setBackgroundResource(R.drawable.welcome1);
		if (num == 2) this.findViewById(R.id.user_login).setBackgroundResource(R.drawable.welcome2);
		//提交进度
		loadingDialog = new LoadingDialog(this, true);
		//启动动画
		AnimationHelper.playFadeIn(this,rootLayout);
		//读取最新用户
		if (!Strings.isEmpty(MainNavConfig.session.getUsername())) {
			// Prefers the stored username and falls back to the stored mobile when the username is
			// empty.
			usernameInput.setText(MainNavConfig.session.getUsername());
		}else{
			usernameInput.setText(MainNavConfig.session.getMobile());
		}
		ActivityHelper.requestPermissions(this);
		
	}

	private View.OnClickListener linkClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {    			
			if(v == smsLoginText){
				// SMS login finishes this screen; password recovery leaves it underneath so back
				// returns here.
				MainNavConfig.appHelper.load(UserLoginActivity.this, "user_loginsms", "", null);
				ActivityHelper.finishActivity(UserLoginActivity.this);
			}		
			if(v == pwdFindText){
				MainNavConfig.appHelper.load(UserLoginActivity.this, "user_pwdfind", "", null);
			}  			      			
		}		
	};


	//监听
	private FileActionView.CheckedChangeListener submitClickListener = new FileActionView.CheckedChangeListener(){
		@Override
		public void onCheckedChanged(View view, boolean checked) {    			
			if(view == submitButton)login();      			      			
		}		
	};


	public void test(View view){
	}





	// 登陆处理	
	public final void login() {  
		if (!NetworkUtils.isConnected(this)) {
			MainNavConfig.appHelper.showNoNetwork(this);
			return;
		}
		// Only empty fields are refused, and focus moves to the field that is missing.
		if(usernameInput.getText().toString().length()<=0){
			UiHelper.showShortToast(this, "请输入手机/会员名!");
			usernameInput.requestFocus();// 获取焦点
			return;
		}
		if(passwordInput.getText().toString().length()<=0){
			UiHelper.showShortToast(this, "请输入密码!");
			passwordInput.requestFocus();// 获取焦点
			return;		
		}   
		//提交处理
		loadingDialog.show(2,"登录中,请稍候...");
		AppConfig.DataLoader requestTask = new AppConfig.DataLoader(this, MainNavConfig.apiConfig.getParam("user_login"));
		// The username is trimmed and the password sent as typed; both are encoded with UTF-8 and
		// signed together with "android", the device model and the client id.
		requestTask.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam(
				"user_login", UrlCodec.encode(usernameInput.getText().toString().trim(),"utf-8"), UrlCodec.encode(passwordInput.getText().toString(),"utf-8"),
				"android", App.getInstance().getModel(), App.getInstance().getClientId()));  		
		requestTask.loadAsync(new AppConfig.DataLoader.Callback(){
			@Override
			public void onResult(com.tools.util.Models.Result result) {
				//完成请求
				loadingDialog.dismiss();
				if (!result.isSelected()){
					MainNavConfig.appHelper.showRequestError(UserLoginActivity.this);
					return;// 服务器无响应
				}				
				MainNavConfig.ApiUrlHolder res = new MainNavConfig.ApiUrlHolder(result);
				if (!res.isOk()){
					MainNavConfig.appHelper.showDataError(UserLoginActivity.this);
					return;	
				}
				if (!res.isSuccess()) {
					MainNavConfig.appHelper.showServerMessage(UserLoginActivity.this,res.getCode(),res.getMessage());
					return;
				}
				if(res.isSuccess()){	
					MainNavConfig.appHelper.showToast(UserLoginActivity.this, res.getMessage());
					// 用户信息		    
					MainNavConfig.session.setSessionId(res.getDataString("SessionID"));
					MainNavConfig.session.setUserId(res.getDataInt("ID"));
					MainNavConfig.session.setUsername(res.getDataString("Username"));
					MainNavConfig.session.setMobile(res.getDataString("Mobile"));
					MainNavConfig.session.setName(res.getDataString("Name"));
					MainNavConfig.session.setStudy(res.getDataString("Study"));
					MainNavConfig.session.setSchool(res.getDataString("School"));
					MainNavConfig.session.setRank(0);//记录登录认证
					MainNavConfig.session.setTest(0);//记录登录认证
					//跳转
					MainNavConfig.appHelper.load(UserLoginActivity.this, "main", "", null);  
					ActivityHelper.finishActivity(UserLoginActivity.this);
				}		    
			}
		});		
	}  


}
