/*
 * Shows one subject's details for the id passed in the intent, first from the cached response and
 * then from the server each time the screen resumes. onCreate builds a single detail request that
 * loadData reuses. Both the cache path and the network path end in showDetail, which fills the
 * views, wires the three sign buttons and marks the request finished. Button visibility follows
 * the attendance and teacher flags of the response. A scan result arriving in onActivityResult is
 * checked against the sign-in code format, submitted, and followed by a fresh loadData so the
 * attendance state updates.
 */
package cn.gov.zalmetor.study.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.MainNavConfig.ApiUrlHolder;
import cn.gov.zalmetor.study.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galvalix.AppResources;
import com.galvalix.net.NetworkUtils;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.app.UiHelper;
import com.galvalix.app.BitmapUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.Values;
import com.tools.util.Models.Result;
import com.tools.util.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectDetailActivity extends BaseActivity
{
	private MyTitleView titleView;
	private PullToRefreshScrollView scrollView;
	/**
	 * Looked up and given clickListener only inside showDetail, so this and the two fields below
	 * stay null until a successful response has been shown.
	 */
	private MyButtonTextView signButton;
	MyButtonTextView signBeginButton;
	MyButtonTextView signQrcodeButton;
	// A pull only closes the header again, as on the other pull-to-refresh screens.
	private PullToRefreshBase.f<ScrollView> refreshListener = new PullToRefreshBase.f<ScrollView>()
	{
		@Override
		public void a()
		{
			scrollView.o();
		}

		@Override
		public void b()
		{
			scrollView.o();
		}
	};
	LoadingDialog progressHelper;
	/**
	 * Built once in onCreate and reused by every loadData; its finished flag is set by showDetail
	 * and decides whether loadData shows the loading dialog.
	 */
	private DataLoader detailRequest;
	/**
	 * Read from the "id" extra; every request and page load on this screen is keyed by it.
	 */
	private int subjectId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// Without the id no request can be built, so the screen closes right after the toast.
		if (!extras.containsKey("id"))
		{
			UiHelper.showShortToast(this, "参数出错了!");
			this.finish();
		}
		else
		{
			this.subjectId = getIntent().getExtras().getInt("id");

			this.setContentView(R.layout.subject_detail_activity);
			this.titleView = (MyTitleView) findViewById(R.id.subject_detail_mytitle);
			this.titleView.setTitle("专题讲座详情");
			this.titleView.setTitleListener(titleListener);
			this.titleView.setLeftText("返回");
			this.titleView.setRightButtonsVisible(false);

			this.scrollView = (PullToRefreshScrollView) findViewById(R.id.subject_detail_scroll);
			this.scrollView.a(PullToRefreshBase.b.BOTH);
			this.scrollView.a(PullToRefreshBase.k.DISABLED);
			this.scrollView.a(refreshListener);

			this.progressHelper = new LoadingDialog(this, true);
			this.detailRequest = new DataLoader(this,
					MainNavConfig.apiConfig.buildUrl("subject_detail", MainNavConfig.session.getSessionId(), subjectId));
			this.detailRequest.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("subject_detail", MainNavConfig.session.getSessionId(), subjectId));
			// Cached data is shown before any network call so the screen is filled at once;
			// showDetail does nothing unless the holder reports success, so a cached failure
			// leaves the layout as inflated.
			showDetail(new ApiUrlHolder(detailRequest.loadFromCache()));
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on first start and on every return, e.g. back from a page opened by one of the
		// buttons, so the attendance and sign-in flags are read again.
		this.loadData();
	}

	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener()
	{

		@Override
		public void onLeftButtonClick()
		{
			SubjectDetailActivity.this.onBackPressed();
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
			// Compared by identity with the fields set in showDetail; the three checks are
			// separate ifs, but a view matches at most one button.
			if (view == signButton)
			{
				MainNavConfig.appHelper.load(SubjectDetailActivity.this, "subject_detail_qrcodesign", "", subjectId);
			}
			if (view == signBeginButton)
			{
				UiHelper.createConfirmDialog(SubjectDetailActivity.this, "启动签到", "是否真的开启签到?",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Copied into finals so the anonymous request callback below can
								// use them.
								final Activity activity = SubjectDetailActivity.this;
								final int id = subjectId;
								if (!NetworkUtils.isConnected(activity))
								{
									MainNavConfig.appHelper.showNoNetwork(activity);
								}
								else
								{
									progressHelper.show(2, "启动中,请稍候...");
									// A fresh request per confirmation, unlike the shared
									// detailRequest, so its result is never cached or marked
									// finished.
									DataLoader request = new DataLoader(activity, MainNavConfig.apiConfig.getParam("subject_signbegin"));
									request.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("subject_signbegin", MainNavConfig.session.getSessionId(), id));
									request.loadAsync(new DataLoader.Callback()
									{
										@Override
										public void onResult(Result result)
										{
											progressHelper.dismiss();
											// Same three-level check as loadData: no result at
											// all, then an unusable reply, then a server-side
											// refusal carrying its own code and message.
											if (!result.isSelected())
											{
												MainNavConfig.appHelper.showRequestError(activity);
											}
											else
											{
												ApiUrlHolder uh = new ApiUrlHolder(result);
												if (!uh.isOk())
												{
													MainNavConfig.appHelper.showDataError(activity);
												}
												else if (!uh.isSuccess())
												{
													MainNavConfig.appHelper.showServerMessage(activity, uh.getCode(), uh.getMessage());
												}
												else
												{
													UiHelper.showShortToast(activity, uh.getMessage());
													// Swaps the buttons locally to the started state
													// instead of reloading, matching what showDetail
													// shows a teacher when IsSignBegin is true.
													signBeginButton.setVisibility(View.GONE);
													signQrcodeButton.setVisibility(View.VISIBLE);
												}
											}
										}
									});
								}
							}
						}).show();
			}
			if (view == signQrcodeButton)
			{
				MainNavConfig.appHelper.load(SubjectDetailActivity.this, "subject_detail_qrcode", "", subjectId);
			}
		}
	};

	/**
	 * With no connection, only the no-network notice is shown and nothing is requested.
	 */
	final void loadData()
	{
		if (!NetworkUtils.isConnected(this))
		{
			MainNavConfig.appHelper.showNoNetwork(this);
		}
		else
		{
			// Example: on a first visit with nothing cached the request is unfinished, so the
			// dialog appears and 200 is passed; once a success has been shown, no dialog appears
			// and 1000 is passed while the cached view stays on screen.
			long delay = 1000;
			if (!this.detailRequest.isFinished())
			{
				progressHelper.show(2, "读取中,请稍候...");
				delay = 200;
			}
			this.detailRequest.loadAsync(new DataLoader.Callback()
			{
				@Override
				public void onResult(Result result)
				{
					progressHelper.dismiss();
					if (!result.isSelected())
					{
						MainNavConfig.appHelper.showRequestError(SubjectDetailActivity.this);
					}
					else
					{
						ApiUrlHolder uh = new ApiUrlHolder(result);
						if (!uh.isOk())
						{
							MainNavConfig.appHelper.showDataError(SubjectDetailActivity.this);
						}
						else if (!uh.isSuccess())
						{
							MainNavConfig.appHelper.showServerMessage(SubjectDetailActivity.this,
									uh.getCode(), uh.getMessage());
						}
						else
						{
							// Only a successful response is cached, so the cache read in onCreate
							// holds the last good detail.
							detailRequest.saveToCache();
							showDetail(uh);
						}
					}
				}
			}, delay);
		}
	}

	private void showDetail(ApiUrlHolder uh)
	{
		// Both the cache path and the network path go through this check, so a non-success holder
		// changes nothing on screen.
		if (uh.isSuccess())
		{
			// From here on loadData treats the request as finished and skips the loading dialog.
			detailRequest.markFinished();
			try
			{
				String pic_url = uh.getDataString("PicFile");
				String name_str = uh.getDataString("Name");
				String sponsor_str = uh.getDataString("Sponsor");
				String teacher_str = uh.getDataString("Teacher");
				String teacher_about_str = uh.getDataString("TeacherAbout");
				String data_str = uh.getDataString("StartDate");
				String finishdata_str = uh.getDataString("FinishDate");
				String address_str = uh.getDataString("Address");
				String content_str = uh.getDataString("Content");
				boolean is_sign_str = uh.getDataBoolean("IsSign");
				boolean is_signbegin_str = uh.getDataBoolean("IsSignBegin");
				boolean is_teacher_str = uh.getDataBoolean("IsTeacher");

				ImageView logo_preview = (ImageView) findViewById(R.id.subject_detail_logo);
				TextView name_text = (TextView) findViewById(R.id.subject_detail_title);
				TextView sponsor_text = (TextView) findViewById(R.id.subject_detail_sponsor);
				TextView teacher_text = (TextView) findViewById(R.id.subject_detail_teacher);
				TextView teacher_about_text = (TextView) findViewById(R.id.subject_detail_teacherabout);
				TextView data_text = (TextView) findViewById(R.id.subject_detail_date);
				TextView address_text = (TextView) findViewById(R.id.subject_detail_address);
				TextView content_text = (TextView) findViewById(R.id.subject_detail_content);
				TextView userstatus_text = (TextView) findViewById(R.id.subject_detail_status);
				// 参加人员总数
				TextView usertotal_text = (TextView) findViewById(R.id.subject_detail_usertotal);

				// The lookup and listener wiring repeat on each successful call, setting the same
				// listener on the same views again.
				signButton = (MyButtonTextView) findViewById(R.id.subject_detail_btn_sign);
				signButton.setDefaultDrawables();
				signButton.setCheckedListener(clickListener);
				signBeginButton = (MyButtonTextView) findViewById(R.id.subject_detail_btn_signbegin);
				signBeginButton.setCheckedListener(clickListener);
				signQrcodeButton = (MyButtonTextView) findViewById(R.id.subject_detail_btn_signqrcode);
				signQrcodeButton.setCheckedListener(clickListener);

				name_text.setText(name_str);
				sponsor_text.setText(sponsor_str);
				teacher_text.setText(teacher_str);
				teacher_about_text.setText(teacher_about_str);
				// Start and finish are joined with a tilde, e.g. StartDate "A" and FinishDate "B"
				// give "A~B".
				data_text.setText(data_str + "~" + finishdata_str);
				address_text.setText(address_str);
				content_text.setText(content_str);

				// Users who have attended see the blue status and no sign button; others see the
				// green status and the button.
				if (is_sign_str)
				{
					userstatus_text.setTextColor(getResources().getColor(R.color.blue));
					userstatus_text.setText("(您已参加)");
					signButton.setVisibility(View.GONE);
				}
				else
				{
					userstatus_text.setTextColor(getResources().getColor(R.color.green));
					userstatus_text.setText("(您未参加)");
					signButton.setVisibility(View.VISIBLE);
				}

				// Sign-in controls are only for teachers: before sign-in starts they see the start
				// button, after it they see the code button; everyone else sees neither.
				if (is_teacher_str)
				{
					if (is_signbegin_str)
					{
						signBeginButton.setVisibility(View.GONE);
						signQrcodeButton.setVisibility(View.VISIBLE);
					}
					else
					{
						signBeginButton.setVisibility(View.VISIBLE);
						signQrcodeButton.setVisibility(View.GONE);
					}
				}
				else
				{
					signBeginButton.setVisibility(View.GONE);
					signQrcodeButton.setVisibility(View.GONE);
				}

				// The default image is set first, so an empty URL leaves the placeholder;
				// otherwise the URL is stored as the view's tag before loadImage is given the
				// view.
				logo_preview.setImageResource(AppResources.DrawableIds.defaultImage);
				if (!Strings.isEmpty(pic_url))
				{
					logo_preview.setTag(pic_url);
					BitmapUtils.loadImage(this, logo_preview);
				}

				LinearLayout usercontainer = (LinearLayout) findViewById(R.id.subject_detail_user_container);
				// Cleared first because showDetail can run twice per visit, from cache and then
				// from the network, and the list must not be doubled.
				usercontainer.removeAllViews();
				// rows is read as a JSON array string of attendees, each object giving Name and
				// Job.
				JSONArray array = new JSONArray(uh.getDataString("rows"));
				for (int i2 = 0; i2 < array.length(); i2++)
				{
					JSONObject json = (JSONObject) array.get(i2);
					String name = json.getString("Name");
					String job = json.getString("Job");

					LinearLayout item = (LinearLayout) ActivityHelper.getLayoutInflater((Context) this).inflate(
							R.layout.subject_detail_user_item, usercontainer, false);

					TextView name_txt = (TextView) item
							.findViewById(R.id.subject_detail_user_item_name);
					TextView job_txt = (TextView) item
							.findViewById(R.id.subject_detail_user_item_job);

					name_txt.setText(name);
					job_txt.setText(job);
					usercontainer.addView(item);
					// Separators go only between items: 3 rows give 3 items and 2 dashed lines,
					// while 1 row gives none.
					if (i2 < array.length() - 1)
					{
						View item_dashview = ActivityHelper.getLayoutInflater((Context) this).inflate(R.layout.line_dashed_item,
								usercontainer, false);
						usercontainer.addView(item_dashview);
					}

				}
				// The count is the number of rows, e.g. 3 rows show 参加人员列表(3人).
				usertotal_text.setText("参加人员列表(" + array.length() + "人)");
			}
			catch (Exception e)
			{
				// Any parsing or lookup exception stops the fill at that point; views already set
				// keep their values.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return with request code 1002 is handled here; any other result only
		// reaches the base class.
		if (requestCode == 1002 && resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			// 扫码识别二维码
			String result = bundle.getString("BarcodeContent");
			String[] result_arr = result.split("_");
			if (result_arr.length != 4)
			{
				UiHelper.showLongToast(this, Html.fromHtml("<font color='yellow'><big>此二维码非签到二维码</big></font>"));
			}
			// 比对公式
			else if (!result_arr[0].equals("tzstudy://sign"))
			{
				UiHelper.showLongToast(this, Html.fromHtml("<font color='yellow'><big>此二维码非签到二维码</big></font>"));
			}
			else
			{
				// 获取签到id
				int signid = Values.parseIntOrDefault(result_arr[2], 0);
				String code = result_arr[3];
				if (!NetworkUtils.isConnected(this))
				{
					MainNavConfig.appHelper.showNoNetwork(this);
				}
				else
				{
					progressHelper.show(2, "签到中,请稍候...");
					DataLoader request = new DataLoader(this, MainNavConfig.apiConfig.getParam("subject_sign"));
					request.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("subject_sign", MainNavConfig.session.getSessionId(), signid, code));
					request.loadAsync(new DataLoader.Callback()
					{

						@Override
						public void onResult(Result result)
						{
							progressHelper.dismiss();
							// Outcomes here are shown as long yellow toasts rather than the
							// appHelper notices used by loadData.
							if (!result.isSelected())
							{
								UiHelper.showLongToast(SubjectDetailActivity.this,
										Html.fromHtml("<font color='yellow'><big>"
												+ com.galvalix.app.PageLauncher.getString2(SubjectDetailActivity.this,
														AppResources.StringIds.requestFailed) + "</big></font>"));
							}
							else
							{
								ApiUrlHolder uh = new ApiUrlHolder(result);
								if (!uh.isOk())
								{
									UiHelper.showLongToast(SubjectDetailActivity.this,
											Html.fromHtml("<font color='yellow'><big>"
													+ com.galvalix.app.PageLauncher.getString2(SubjectDetailActivity.this,
															AppResources.StringIds.responseError)
													+ "</big></font>"));
								}
								else if (!uh.isSuccess())
								{
									UiHelper.showLongToast(SubjectDetailActivity.this,
											Html.fromHtml("<font color='yellow'><big>"
													+ uh.getMessage() + "</big></font>"));
								}
								else
								{
									UiHelper.showLongToast(SubjectDetailActivity.this,
											Html.fromHtml("<big>" + uh.getMessage() + "</big>"));
									// Reloads the detail so the attendance status and sign button
									// reflect the new sign-in.
									loadData();
								}
							}
						}
					});
				}
			}
		}
	}
}
