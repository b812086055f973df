package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.MainNavConfig.ApiUrlHolder;
import cn.gov.zalmetor.study.R;

import com.galvalix.qrcode.QrCodeEncoder;
import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.app.DensityUtils;
import com.galvalix.app.UiHelper;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.LoadingDialog;
import com.tools.util.TimeUtils;
import com.tools.util.Models.Result;
import com.tools.util.Strings;

public class SubjectDetailQrcodeActivity extends BaseActivity
{
	// 布局
	public static final String TAG = SubjectDetailQrcodeActivity.class.getSimpleName();
	private MyTitleView titleView;
	private ImageView qrcodeImage;
	private TextView promptText;

	// 逻辑变量
	// 控制时间
	private Handler refreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			SubjectDetailQrcodeActivity.this.loadQrcode();
		}
	};
	private LoadingDialog progressHelper = new LoadingDialog(this);
	private DataLoader request;
	private int subjectId;
	/**
	 * Set only in onDestroy; a reply arriving after that returns before touching views or
	 * scheduling.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The screen stays on so the code remains visible for scanning.
		ActivityHelper.setKeepScreenOn(this);
		Bundle bundle = getIntent().getExtras();
		if (!bundle.containsKey("subjectid"))
		{
			UiHelper.showShortToast(this, "参数出错了!");
			finish();
		}
		else
		{
			subjectId = bundle.getInt("subjectid");
			setContentView(R.layout.subject_detail_qrcode_activity);
			titleView = (MyTitleView) findViewById(R.id.subject_detail_qrcode_mytitle);
			titleView.setTitle("签到二维码");
			titleView.setTitleListener(titleListener);
			titleView.setLeftText("返回");
			titleView.setRightButtonsVisible(false);

			qrcodeImage = (ImageView) findViewById(R.id.subject_detail_qrcode_logo);
			// Height is screen width minus 20 dp, e.g. 1080 px wide where 20 dp is 60 px gives
			// 1020 px, so the image is close to square.
			qrcodeImage.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, AppConfig.screenWidth - DensityUtils.dpToPx(this, 20.0F)));
			promptText = (TextView) findViewById(R.id.subject_detail_qrcode_prompt);
			loadQrcode();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener()
	{
		@Override
		public void onLeftButtonClick()
		{
			SubjectDetailQrcodeActivity.this.onBackPressed();
		}

		@Override
		public void onRightButtonClick()
		{

		}
	};

	/**
	 *finish时
	 */
	@Override
	protected void onDestroy()
	{
		destroyed = true;
		refreshHandler.removeMessages(1);
		progressHelper.dismiss();
		super.onDestroy();
	}

	private void loadQrcode()
	{
		if (!NetworkUtils.isConnected(this))
		{
			// With no network no retry is scheduled, so the refresh loop stops here.
			MainNavConfig.appHelper.showNoNetwork(this);
		}
		else
		{
			// The old code and time are cleared first so a stale code is not shown while the new
			// one loads.
			this.qrcodeImage.setImageDrawable(null);
			this.promptText.setText("");
			progressHelper.show(2, "二维码读取中,请稍候...");
			this.request = new DataLoader(this, MainNavConfig.apiConfig.buildUrl("subject_signcode",
					MainNavConfig.session.getSessionId(), this.subjectId));
			this.request.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("subject_signcode",
					MainNavConfig.session.getSessionId(), this.subjectId));
			this.request.loadAsync(new DataLoader.Callback()
			{
				@Override
				public void onResult(Result result)
				{
					if (destroyed)
					{
						return;
					}
					progressHelper.dismiss();
					if (!result.isSelected())
					{
						MainNavConfig.appHelper.showRequestError(SubjectDetailQrcodeActivity.this);
						// Every outcome, error or success, schedules the next attempt 10000 ms
						// later, so failures retry at the same pace as refreshes.
						refreshHandler.sendEmptyMessageDelayed(1, 10000);
					}
					else
					{
						ApiUrlHolder uh = new ApiUrlHolder(result);
						if (!uh.isOk())
						{
							MainNavConfig.appHelper.showDataError(SubjectDetailQrcodeActivity.this);
							refreshHandler.sendEmptyMessageDelayed(1, 10000);
						}
						else if (!uh.isSuccess())
						{
							MainNavConfig.appHelper.showServerMessage(SubjectDetailQrcodeActivity.this, uh.getCode(), uh.getMessage());
							refreshHandler.sendEmptyMessageDelayed(1, 10000);
						}
						else
						{
							qrcodeImage.setImageBitmap(QrCodeEncoder
									.encodeToBitmap(Strings.format("tzstudy://sign_subject_{0}_{1}",
											subjectId, uh.getDataString("qrcode"))));
							promptText.setText("更新时间：" + TimeUtils.timeStamp());
							refreshHandler.sendEmptyMessageDelayed(1, 10000);
						}
					}
				}
			});
		}
	}
}
