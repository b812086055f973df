/*
 * Runs an SMS password recovery screen: the user requests a code for a mobile number, then submits
 * the number with that code to the "user_pwdfind" API. The two requests are told apart by the 0 or
 * 1 passed to buildSignedParam, and each shows a LoadingDialog until its asynchronous callback
 * arrives. Text watchers keep the buttons' active state tied to which fields are filled, and one
 * checked-change listener routes the close, send-code and submit buttons. The resend cooldown uses
 * its own Preferences key, so it runs independently of the login screen's countdown.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.Preferences;
import com.galvalix.app.UiHelper;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.Models;
import com.tools.util.TimeUtils;

public class UserPwdfindActivity extends BaseActivity
{

	private MyButtonTextView closeButton;

	private EditText mobileEditText;

	private EditText codeEditText;

	private MyButtonTextView codeSubmitButton;

	private MyButtonTextView submitButton;

	private LoadingDialog loadingDialog;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.user_pwdfind_activity);

		this.closeButton = (MyButtonTextView) this.findViewById(R.id.user_pwdfind_close);
		this.closeButton.setText("×");
		// The same drawable is used for all three states, so the close button looks the same
		// whatever its state.
		this.closeButton.setBackgroundDrawables(R.drawable.button_round_xml, R.drawable.button_round_xml, R.drawable.button_round_xml);
		this.closeButton.setCheckedListener(this.focusListener);
		this.mobileEditText = (EditText) this.findViewById(R.id.user_pwdfind_mobile);
		// Attached before the session number is written into the field, so that prefilled text
		// already sets the buttons' state.
		this.mobileEditText.addTextChangedListener(this.mobileWatcher);
		this.codeEditText = (EditText) this.findViewById(R.id.user_pwdfind_code);
		this.codeEditText.addTextChangedListener(this.codeWatcher);

		this.codeSubmitButton = (MyButtonTextView) this.findViewById(R.id.user_pwdfind_code_submit);
		this.codeSubmitButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml, R.drawable.button_rounddp2_aide_press_xml,
				R.drawable.button_rounddp2_aide_dark_xml);
		this.codeSubmitButton.setActive(true);
		this.codeSubmitButton.setCheckedListener(this.focusListener);
		this.submitButton = (MyButtonTextView) this.findViewById(R.id.user_pwdfind_submit);
		this.submitButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml, R.drawable.button_rounddp2_aide_press_xml,
				R.drawable.button_rounddp2_aide_dark_xml);
		this.submitButton.setActive(true);
		this.submitButton.setCheckedListener(this.focusListener);

		// The cast binds before %; 1001 seconds gives 2 and welcome2, while a remainder of 0 keeps
		// the layout's background.
		int flag = (int) TimeUtils.currentSeconds() % 3;
		if (flag == 1)
		{
			this.findViewById(R.id.user_pwdfind).setBackgroundResource(R.drawable.welcome1);
		}
		else if (flag == 2)
		{
			this.findViewById(R.id.user_pwdfind).setBackgroundResource(R.drawable.welcome2);
		}

		this.loadingDialog = new LoadingDialog(this, true);

		this.mobileEditText.setText(MainNavConfig.session.getMobile());

		// Elapsed seconds since the last successful send: 20 seconds ago leaves a 40-second
		// countdown, and 60 or more shows none.
		int second = (int) (TimeUtils.currentSeconds() - Preferences.getInstance().getLong("UserPwdfind_second"));
		if (second < 60)
		{
			this.codeSubmitButton.startCountdown("({second})", "获取验证码", 60 - second);
		}
	}

	/**
	 * Asks for a recovery code; no network or an empty number ends it before the dialog is shown.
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

		AppConfig.DataLoader dataLoader = new AppConfig.DataLoader(UserPwdfindActivity.this, MainNavConfig.apiConfig.getParam("user_pwdfind"));
		// Step 0 carries only the number, and the empty string takes the slot that step 1 fills
		// with the code.
		dataLoader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("user_pwdfind", 0, this.mobileEditText.getText().toString(), ""));
		dataLoader.loadAsync(new AppConfig.DataLoader.Callback()
		{
			@Override
			public void onResult(Models.Result result)
			{
				// Dismissed before the checks so that each error path also closes it.
				UserPwdfindActivity.this.loadingDialog.dismiss();

				if (!result.isSelected())
				{
					MainNavConfig.appHelper.showRequestError(UserPwdfindActivity.this);
					return;
				}

				// Same order as the other requests: failed request, unparseable response, then a
				// server-side failure with its code and message.
				MainNavConfig.ApiUrlHolder urlHolder = new MainNavConfig.ApiUrlHolder(result);
				if (!urlHolder.isOk())
				{
					MainNavConfig.appHelper.showDataError(UserPwdfindActivity.this);
					return;
				}

				if (!urlHolder.isSuccess())
				{
					MainNavConfig.appHelper.showServerMessage(UserPwdfindActivity.this, urlHolder.getCode(), urlHolder.getMessage());
					return;
				}

				MainNavConfig.appHelper.showToast(UserPwdfindActivity.this, urlHolder.getMessage());

				// Recorded only after a successful send, so failed attempts leave the cooldown
				// unchanged.
				Preferences.getInstance().putLong("UserPwdfind_second", TimeUtils.currentSeconds());
				UserPwdfindActivity.this.codeSubmitButton.startCountdown("({second})", "获取验证码", 60);

				UserPwdfindActivity.this.codeEditText.requestFocus();
			}
		});
	}

	/**
	 * Sends the number and code as step 1; on success it shows the server's message and closes the
	 * screen without touching the session.
	 */
	public final void resetPassword()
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

		AppConfig.DataLoader dataLoader = new AppConfig.DataLoader(UserPwdfindActivity.this, MainNavConfig.apiConfig.getParam("user_pwdfind"));
		dataLoader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("user_pwdfind", 1, this.mobileEditText.getText().toString(),
				this.codeEditText.getText().toString()));
		dataLoader.loadAsync(new AppConfig.DataLoader.Callback()
		{
			@Override
			public void onResult(Models.Result result)
			{
				UserPwdfindActivity.this.loadingDialog.dismiss();

				if (!result.isSelected())
				{
					MainNavConfig.appHelper.showRequestError(UserPwdfindActivity.this);
					return;
				}

				MainNavConfig.ApiUrlHolder urlHolder = new MainNavConfig.ApiUrlHolder(result);
				if (!urlHolder.isOk())
				{
					MainNavConfig.appHelper.showDataError(UserPwdfindActivity.this);
					return;
				}

				if (!urlHolder.isSuccess())
				{
					MainNavConfig.appHelper.showServerMessage(UserPwdfindActivity.this, urlHolder.getCode(), urlHolder.getMessage());
					return;
				}

				MainNavConfig.appHelper.showToast(UserPwdfindActivity.this, urlHolder.getMessage());

				ActivityHelper.finishActivity(UserPwdfindActivity.this);
			}
		});
	}

	private FileActionView.CheckedChangeListener focusListener = new FileActionView.CheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(View view, boolean checked)
		{
			if (!checked)
			{
				return;
			}

			if (view == UserPwdfindActivity.this.closeButton)
			{
				// The close button behaves like the system back action.
				UserPwdfindActivity.this.onBackPressed();
			}

			// Each view matches at most one of these separate checks, so a single press runs only
			// one action.
			if (view == UserPwdfindActivity.this.codeSubmitButton)
			{
				UserPwdfindActivity.this.sendCode();
			}

			if (view == UserPwdfindActivity.this.submitButton)
			{
				UserPwdfindActivity.this.resetPassword();
			}
		}
	};

	/**
	 * The code button tracks the mobile field alone (setActive(false) with text, setActive(true)
	 * when empty), while submit needs both fields non-empty.
	 */
	private TextWatcher mobileWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (UserPwdfindActivity.this.mobileEditText.getText().length() > 0)
			{
				UserPwdfindActivity.this.codeSubmitButton.setActive(false);
			}
			else
			{
				UserPwdfindActivity.this.codeSubmitButton.setActive(true);
			}

			if (UserPwdfindActivity.this.mobileEditText.getText().length() > 0 && UserPwdfindActivity.this.codeEditText.getText().length() > 0)
			{
				UserPwdfindActivity.this.submitButton.setActive(false);
			}
			else
			{
				UserPwdfindActivity.this.submitButton.setActive(true);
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
	 * Re-checks only the submit button, since the code button does not depend on the code field.
	 */
	private TextWatcher codeWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (UserPwdfindActivity.this.mobileEditText.getText().length() > 0 && UserPwdfindActivity.this.codeEditText.getText().length() > 0)
			{
				UserPwdfindActivity.this.submitButton.setActive(false);
			}
			else
			{
				UserPwdfindActivity.this.submitButton.setActive(true);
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
