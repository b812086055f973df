/*
 * Lets a signed-in user change their password: the form takes the old password and the new one
 * twice, checks them locally, then sends them with the session id to the "user_pwdmodi" API. The
 * request runs asynchronously behind a LoadingDialog. On success the new password is stored in
 * MainNavConfig.session and the screen closes. The title bar's left button and the submit button's
 * checked-change listener are the only actions, since the right title buttons are hidden.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.UiHelper;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.Models;
import com.tools.util.UrlCodec;

public class UserPwdmodiActivity extends BaseActivity
{

	private MyTitleView titleView;

	private EditText oldPasswordEditText;

	private EditText newPasswordEditText;

	private EditText confirmPasswordEditText;

	private MyButtonTextView submitButton;

	private LoadingDialog loadingDialog = new LoadingDialog(this);

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.user_pwdmodi_activity);

		this.titleView = (MyTitleView) this.findViewById(R.id.user_pwdmodi_mytitle);
		this.titleView.setTitle("密码修改");
		this.titleView.setTitleListener(this.titleListener);
		this.titleView.setLeftText("返回");
		// Hidden, which is why onRightButtonClick has nothing to do.
		this.titleView.setRightButtonsVisible(false);

		this.oldPasswordEditText = (EditText) this.findViewById(R.id.user_pwdmodi_password);
		this.newPasswordEditText = (EditText) this.findViewById(R.id.user_pwdmodi_passwordnew);
		this.confirmPasswordEditText = (EditText) this.findViewById(R.id.user_pwdmodi_passwordnew1);

		this.submitButton = (MyButtonTextView) this.findViewById(R.id.user_pwdmodi_submit);
		this.submitButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml, R.drawable.button_rounddp2_aide_press_xml,
				R.drawable.button_rounddp2_aide_dark_xml);
		this.submitButton.setCheckedListener(this.focusListener);
	}

	/**
	 * Checks run in order and stop at the first failure, focusing that field: old present, new
	 * present and at least 6 characters, confirmation present and at least 6, then equal to the
	 * new one. For new "abc123" and confirmation "abc124", both length checks pass and the
	 * equality check fails with focus on the confirmation.
	 */
	public final void changePassword()
	{

		if (!NetworkUtils.isConnected(this))
		{
			MainNavConfig.appHelper.showNoNetwork(this);
			return;
		}

		if (this.oldPasswordEditText.getText().toString().length() <= 0)
		{
			UiHelper.showShortToast(this, "请输入原密码!");
			this.oldPasswordEditText.requestFocus();
			return;
		}

		if (this.newPasswordEditText.getText().toString().length() <= 0)
		{
			UiHelper.showShortToast(this, "请输入新密码!");
			this.newPasswordEditText.requestFocus();
			return;
		}

		if (this.newPasswordEditText.getText().toString().length() < 6)
		{
			UiHelper.showShortToast(this, "请输入至少6位新密码!");
			this.newPasswordEditText.requestFocus();
			return;
		}

		if (this.confirmPasswordEditText.getText().toString().length() <= 0)
		{
			UiHelper.showShortToast(this, "请再次输入新密码!");
			this.confirmPasswordEditText.requestFocus();
			return;
		}

		if (this.confirmPasswordEditText.getText().toString().length() < 6)
		{
			UiHelper.showShortToast(this, "请再次输入至少6位新密码!");
			this.confirmPasswordEditText.requestFocus();
			return;
		}

		if (!this.confirmPasswordEditText.getText().toString().equals(this.newPasswordEditText.getText().toString()))
		{
			UiHelper.showShortToast(this, "两次输入的新密码不一致!");
			this.confirmPasswordEditText.requestFocus();
			return;
		}

		this.loadingDialog.show(2, "发送中,请稍候...");

		AppConfig.DataLoader dataLoader = new AppConfig.DataLoader(UserPwdmodiActivity.this,
				MainNavConfig.apiConfig.getParam("user_pwdmodi"));
		// Both passwords are URL-encoded as UTF-8 before signing, and the session id identifies
		// the user.
		dataLoader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("user_pwdmodi", MainNavConfig.session.getSessionId(),
				UrlCodec.encode(this.oldPasswordEditText.getText().toString(), "utf-8"),
				UrlCodec.encode(this.newPasswordEditText.getText().toString(), "utf-8")));
		dataLoader.loadAsync(new AppConfig.DataLoader.Callback()
		{
			@Override
			public void onResult(Models.Result result)
			{
				// Closed before the checks so that every outcome dismisses it.
				UserPwdmodiActivity.this.loadingDialog.dismiss();

				if (!result.isSelected())
				{
					MainNavConfig.appHelper.showRequestError(UserPwdmodiActivity.this);
					return;
				}

				// Request failure, unparseable response and server-side failure each get their own
				// message and leave the session unchanged.
				MainNavConfig.ApiUrlHolder urlHolder = new MainNavConfig.ApiUrlHolder(result);
				if (!urlHolder.isOk())
				{
					MainNavConfig.appHelper.showDataError(UserPwdmodiActivity.this);
					return;
				}

				if (!urlHolder.isSuccess())
				{
					MainNavConfig.appHelper.showServerMessage(UserPwdmodiActivity.this, urlHolder.getCode(), urlHolder.getMessage());
					return;
				}

				MainNavConfig.appHelper.showToast(UserPwdmodiActivity.this, urlHolder.getMessage());

				// Stores the raw text from the field, not the encoded form sent to the server.
				MainNavConfig.session.setPassword(UserPwdmodiActivity.this.newPasswordEditText.getText().toString());

				ActivityHelper.finishActivity(UserPwdmodiActivity.this);
			}
		});

	}

	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener()
	{
		@Override
		public void onLeftButtonClick()
		{
			UserPwdmodiActivity.this.onBackPressed();
		}

		@Override
		public void onRightButtonClick()
		{

		}
	};

	private FileActionView.CheckedChangeListener focusListener = new FileActionView.CheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(View view, boolean checked)
		{
			// Only checked events act, and only the submit button is wired to this listener.
			if (!checked)
			{
				return;
			}

			if (view == UserPwdmodiActivity.this.submitButton)
			{
				UserPwdmodiActivity.this.changePassword();
			}
		}
	};
}
