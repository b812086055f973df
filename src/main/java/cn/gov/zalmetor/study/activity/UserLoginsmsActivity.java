/*
 * Drives a two-step phone login screen: the user enters a mobile number, requests an SMS code,
 * then submits the number with the code. Both steps call the same "user_loginsms" API and are told
 * apart by the 0 or 1 passed to buildSignedParam. Each runs asynchronously with a LoadingDialog
 * shown until its callback arrives. Two TextWatchers keep the buttons' active state in step with
 * which fields are filled, and one checked-change listener routes button presses to sendCode or
 * login. A send timestamp kept in Preferences lets the 60-second resend countdown carry over when
 * the screen is reopened, and a successful login fills MainNavConfig.session and hands over to the
 * "main" screen.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.galvalix.app.Preferences;
import com.galvalix.app.UiHelper;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.Models;
import com.tools.util.TimeUtils;

public class UserLoginsmsActivity extends BaseActivity
{

	private RelativeLayout loginsmsLayout;

	private EditText mobileEditText;

	private EditText codeEditText;

	private MyButtonTextView codeSubmitButton;

	private TextView loginText;

	private MyButtonTextView submitButton;

	private LoadingDialog loadingDialog;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.user_loginsms_activity);

		this.loginsmsLayout = (RelativeLayout) this.findViewById(R.id.user_loginsms);

		this.mobileEditText = (EditText) this.findViewById(R.id.user_loginsms_mobile);
		// The watcher is attached before the session number is written into the field further
		// down, so that prefilled text also runs it and sets the code button's state.
		this.mobileEditText.addTextChangedListener(this.mobileWatcher);
		this.codeEditText = (EditText) this.findViewById(R.id.user_loginsms_code);
		this.codeEditText.addTextChangedListener(this.codeWatcher);

		this.codeSubmitButton = (MyButtonTextView) this.findViewById(R.id.user_loginsms_code_submit);
		this.codeSubmitButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml, R.drawable.button_rounddp2_aide_press_xml,
				R.drawable.button_rounddp2_aide_dark_xml);
		// Matches the state the mobile watcher gives for an empty field, so both buttons start out
		// consistent before any text is entered.
		this.codeSubmitButton.setActive(true);
		this.codeSubmitButton.setCheckedListener(this.buttonFocusListener);
		this.loginText = (TextView) this.findViewById(R.id.user_loginsms_login);
		this.loginText.setOnClickListener(this.loginClickListener);
		this.submitButton = (MyButtonTextView) this.findViewById(R.id.user_loginsms_submit);
		this.submitButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml, R.drawable.button_rounddp2_aide_press_xml,
				R.drawable.button_rounddp2_aide_dark_xml);
		this.submitButton.setActive(true);
		this.submitButton.setCheckedListener(this.buttonFocusListener);

		// The cast binds before %, so the int seconds value is taken modulo 3: 1000 gives 1 and
		// welcome1, 1001 gives 2 and welcome2, and a remainder of 0 keeps the layout's own
		// background.
		int flag = (int) TimeUtils.currentSeconds() % 3;
		if (flag == 1)
		{
			this.findViewById(R.id.user_loginsms).setBackgroundResource(R.drawable.welcome1);
		}
		else if (flag == 2)
		{
			this.findViewById(R.id.user_loginsms).setBackgroundResource(R.drawable.welcome2);
		}

		this.loadingDialog = new LoadingDialog(this, true);

		AnimationHelper.playFadeIn(this, this.loginsmsLayout);

		this.mobileEditText.setText(MainNavConfig.session.getMobile());

		// Seconds since a code was last sent successfully, using the timestamp that sendCode
		// stores.
		int second = (int) (TimeUtils.currentSeconds() - Preferences.getInstance().getLong("UserLoginsms_second"));
		// A send 15 seconds ago gives 15, so the countdown resumes with 45 seconds left instead of
		// restarting at 60; at 60 or more no countdown is shown.
		if (second < 60)
		{
			this.codeSubmitButton.startCountdown("({second})", "获取验证码", 60 - second);
		}

		ActivityHelper.requestPermissions(this);
	}

	/**
	 * Requests an SMS code for the typed number; with no network or an empty number it returns
	 * before any dialog is shown.
	 */
	public final void sendCode()
	{
		if (!NetworkUtils.isConnected(this))
		{
			MainNavConfig.appHelper.showNoNetwork(this);
			return;
		}

		if (this.mobileEditText.getText().toString().length() <= 0)
		{
			UiHelper.showShortToast(this, "请输入手机号!");
			this.mobileEditText.requestFocus();
			return;
		}

		this.loadingDialog.show(2, "发送中,请稍候...");

		AppConfig.DataLoader dataLoader = new AppConfig.DataLoader(UserLoginsmsActivity.this,
				MainNavConfig.apiConfig.getParam("user_loginsms"));
		// Step 0 of "user_loginsms"; the four empty strings fill the slots that login uses for the
		// code, platform, device model and client id.
		dataLoader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("user_loginsms", 0, this.mobileEditText.getText().toString(), "", "", "", ""));
		dataLoader.loadAsync(new AppConfig.DataLoader.Callback()
		{
			@Override
			public void onResult(Models.Result result)
			{
				// Dismissed first so that every outcome below, including each error, closes the
				// dialog.
				UserLoginsmsActivity.this.loadingDialog.dismiss();

				// Three checks in order: the request failed, the response did not parse as
				// expected, or the server reported failure with its own code and message; each
				// shows its own error and stops.
				if (!result.isSelected())
				{
					MainNavConfig.appHelper.showRequestError(UserLoginsmsActivity.this);
					return;
				}

				MainNavConfig.ApiUrlHolder urlHolder = new MainNavConfig.ApiUrlHolder(result);
				if (!urlHolder.isOk())
				{
					MainNavConfig.appHelper.showDataError(UserLoginsmsActivity.this);
					return;
				}

				if (!urlHolder.isSuccess())
				{
					MainNavConfig.appHelper.showServerMessage(UserLoginsmsActivity.this, urlHolder.getCode(), urlHolder.getMessage());
					return;
				}

				MainNavConfig.appHelper.showToast(UserLoginsmsActivity.this, urlHolder.getMessage());

				// The send time is stored only on success, so a failed request never starts or
				// extends the cooldown.
				Preferences.getInstance().putLong("UserLoginsms_second", TimeUtils.currentSeconds());
				UserLoginsmsActivity.this.codeSubmitButton.startCountdown("({second})", "获取验证码", 60);

				UserLoginsmsActivity.this.codeEditText.requestFocus();
			}
		});

	}

	/**
	 * Submits the number and code as step 1 of the same endpoint, adding platform, device model
	 * and client id; an empty field stops it with a toast and moves focus to that field.
	 */
	public final void login()
	{
		if (!NetworkUtils.isConnected(this))
		{
			MainNavConfig.appHelper.showNoNetwork(this);
			return;
		}

		if (this.mobileEditText.getText().toString().length() <= 0)
		{
			UiHelper.showShortToast(this, "请输入手机号!");
			this.mobileEditText.requestFocus();
			return;
		}

		if (this.codeEditText.getText().toString().length() <= 0)
		{
			UiHelper.showShortToast(this, "请输入验证码!");
			this.codeEditText.requestFocus();
			return;
		}

		this.loadingDialog.show(2, "发送中,请稍候...");

		AppConfig.DataLoader dataLoader = new AppConfig.DataLoader(UserLoginsmsActivity.this,
				MainNavConfig.apiConfig.getParam("user_loginsms"));
		dataLoader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("user_loginsms", 1, this.mobileEditText.getText().toString(),
				this.codeEditText.getText().toString(), "android", App.getInstance().getModel(), App.getInstance().getClientId()));
		dataLoader.loadAsync(new AppConfig.DataLoader.Callback()
		{
			@Override
			public void onResult(Models.Result result)
			{
				UserLoginsmsActivity.this.loadingDialog.dismiss();

				if (!result.isSelected())
				{
					MainNavConfig.appHelper.showRequestError(UserLoginsmsActivity.this);
					return;
				}

				MainNavConfig.ApiUrlHolder urlHolder = new MainNavConfig.ApiUrlHolder(result);
				if (!urlHolder.isOk())
				{
					MainNavConfig.appHelper.showDataError(UserLoginsmsActivity.this);
					return;
				}

				if (!urlHolder.isSuccess())
				{
					MainNavConfig.appHelper.showServerMessage(UserLoginsmsActivity.this, urlHolder.getCode(), urlHolder.getMessage());
					return;
				}

				MainNavConfig.appHelper.showToast(UserLoginsmsActivity.this, urlHolder.getMessage());

				// Session fields come from the response data, while rank and test are reset to 0
				// rather than read from it.
				MainNavConfig.session.setSessionId(urlHolder.getDataString("SessionID"));
				MainNavConfig.session.setUserId(urlHolder.getDataInt("ID"));
				MainNavConfig.session.setUsername(urlHolder.getDataString("Username"));
				MainNavConfig.session.setMobile(urlHolder.getDataString("Mobile"));
				MainNavConfig.session.setName(urlHolder.getDataString("Name"));
				MainNavConfig.session.setStudy(urlHolder.getDataString("Study"));
				MainNavConfig.session.setSchool(urlHolder.getDataString("School"));
				MainNavConfig.session.setRank(0);
				MainNavConfig.session.setTest(0);

				// The session is filled before "main" is loaded, and this screen is then finished
				// so it does not stay behind it.
				MainNavConfig.appHelper.load(UserLoginsmsActivity.this, "main", "", null);

				ActivityHelper.finishActivity(UserLoginsmsActivity.this);
			}
		});
	}

	/**
	 * Switches to the "user_login" screen and finishes this one.
	 */
	private View.OnClickListener loginClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == UserLoginsmsActivity.this.loginText)
			{
				MainNavConfig.appHelper.load(UserLoginsmsActivity.this, "user_login", "", null);

				ActivityHelper.finishActivity(UserLoginsmsActivity.this);
			}
		}
	};

	private FileActionView.CheckedChangeListener buttonFocusListener = new FileActionView.CheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(View view, boolean checked)
		{
			// Only the checked transition triggers an action; unchecked events are ignored.
			if (!checked)
			{
				return;
			}

			if (view == UserLoginsmsActivity.this.codeSubmitButton)
			{
				UserLoginsmsActivity.this.sendCode();
			}

			if (view == UserLoginsmsActivity.this.submitButton)
			{
				UserLoginsmsActivity.this.login();
			}
		}
	};

	/**
	 * The code button follows the mobile field alone: setActive(false) when it has text,
	 * setActive(true) when empty. The submit button needs both fields non-empty, so this watcher
	 * re-evaluates it as well.
	 */
	private TextWatcher mobileWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (UserLoginsmsActivity.this.mobileEditText.getText().length() > 0)
			{
				UserLoginsmsActivity.this.codeSubmitButton.setActive(false);
			}
			else
			{
				UserLoginsmsActivity.this.codeSubmitButton.setActive(true);
			}

			if (UserLoginsmsActivity.this.mobileEditText.getText().length() > 0 && UserLoginsmsActivity.this.codeEditText.getText().length() > 0)
			{
				UserLoginsmsActivity.this.submitButton.setActive(false);
			}
			else
			{
				UserLoginsmsActivity.this.submitButton.setActive(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * Only the submit button depends on the code field, so this watcher leaves the code button
	 * alone.
	 */
	private TextWatcher codeWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (UserLoginsmsActivity.this.mobileEditText.getText().length() > 0 && UserLoginsmsActivity.this.codeEditText.getText().length() > 0)
			{
				UserLoginsmsActivity.this.submitButton.setActive(false);
			}
			else
			{
				UserLoginsmsActivity.this.submitButton.setActive(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};
}
