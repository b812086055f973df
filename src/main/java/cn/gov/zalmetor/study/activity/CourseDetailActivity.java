/*
 * Shows the detail screen for one training course and routes its tile buttons to sub-pages.
 * onCreate reads the serialized course item from the intent extras, fills the header views and
 * wires the six common tiles. It then builds a DataLoader for the detail request and binds the
 * cached copy first. onResume refreshes from the network and rebinds after caching a good reply.
 * bindDetail sets specialId, isQuestion and isTeacher, which the click listener reads to pick a
 * page. onActivityResult takes a scanned code for request 1001, checks it and posts a sign-in
 * request.
 */
package cn.gov.zalmetor.study.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.MainNavConfig.ApiUrlHolder;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.TrainingListResult.TrainingItem;
import cn.gov.zalmetor.study.view.CourseDetailBtn;

import com.galvalix.AppResources;
import com.galvalix.net.NetworkUtils;
import com.galvalix.app.AppConfig;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.app.AppConfig.DataLoader.Callback;
import com.galvalix.app.BitmapUtils;
import com.galvalix.app.DensityUtils;
import com.galvalix.app.PageLauncher;
import com.galvalix.app.UiHelper;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyTitleView;
import com.tools.util.Models.Result;
import com.tools.util.Values;

import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity {
	public static final String TAG = CourseDetailActivity.class.getSimpleName();
	// VIEW
	private MyTitleView titleView;
	private ImageView logoView;
	private TextView nameView;
	private TextView sponsorView, assistView, dateView, trainAddressView;
	private CourseDetailBtn manualBtn, calendarBtn, materialBtn, albumBtn, contactBtn, exchangeBtn;
	private CourseDetailBtn groupSurveyBtn, leaveBtn, evaluateBtn, signBtn, selfStudyBtn;
	/**
	 * One dialog is reused by both the detail refresh and the sign-in request; each callback
	 * dismisses it before checking the result.
	 */
	LoadingDialog progressView;
	/**
	 * Shared by onCreate (build and cache read), onResume (refresh) and bindDetail (markFinished),
	 * so its finished flag records whether any successful detail has been bound.
	 */
	DataLoader loader;
	// DATA
	private TrainingItem courseItem;
	/**
	 * Stays 0 until a successful bind; the self-study tile only opens a page when this is above 0.
	 */
	private int specialId = 0;
	/**
	 * Both start false, so before any bind the listener takes the non-teacher branch. Tiles 7 to
	 * 11 have no listener until bindDetail attaches one, so nothing fires early.
	 */
	private boolean isQuestion = false, isTeacher = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without the serialized item nothing can be shown, so the screen closes; the return keeps
		// the rest of onCreate from running after finish().
		if (!extras.containsKey("CourseListViewDataItem")) {
			UiHelper.showShortToast(this, "参数出错了!");
			finish();
			return;
		}
		courseItem = (TrainingItem) extras
				.getSerializable("CourseListViewDataItem");
		// 设置主界面
		setContentView(R.layout.course_detail_activity);

		// 引用主UI
		titleView = (MyTitleView) findViewById(R.id.course_detail_mytitle);
		titleView.setTitle(courseItem.getName());
		titleView.setTitleListener(titleListener);
		titleView.setLeftText("返回");
		titleView.setRightText("签到");
		// The right "sign" button is hidden, and onRightButtonClick is empty to match.
		titleView.setRightButtonsVisible(false);
		// 主UI
		logoView = (ImageView) findViewById(R.id.course_detail_logo);
		nameView = (TextView) findViewById(R.id.course_detail_name);
		sponsorView = (TextView) findViewById(R.id.course_detail_sponsor);
		assistView = (TextView) findViewById(R.id.course_detail_assist);
		dateView = (TextView) findViewById(R.id.course_detail_date);
		trainAddressView = (TextView) findViewById(R.id.course_detail_trainaddress);
		manualBtn = (CourseDetailBtn) findViewById(R.id.course_detail_btn_01);
		manualBtn.setTitle("手册");
		manualBtn.setTitleIcon(getResources().getDrawable(R.drawable.train_detal_btn_01));
		manualBtn.setOnTouchListener(touchListener);
		manualBtn.setOnClickListener(clickListener);
		calendarBtn = (CourseDetailBtn) findViewById(R.id.course_detail_btn_02);
		calendarBtn.setTitle("日历");
		calendarBtn.setTitleIcon(getResources().getDrawable(R.drawable.train_detal_btn_02));
		calendarBtn.setOnTouchListener(touchListener);
		calendarBtn.setOnClickListener(clickListener);
		materialBtn = (CourseDetailBtn) findViewById(R.id.course_detail_btn_03);
		materialBtn.setTitle("资料");
		materialBtn.setTitleIcon(getResources().getDrawable(R.drawable.train_detal_btn_03));
		materialBtn.setOnTouchListener(touchListener);
		materialBtn.setOnClickListener(clickListener);
		albumBtn = (CourseDetailBtn) findViewById(R.id.course_detail_btn_04);
		albumBtn.setTitle("相册");
		albumBtn.setTitleIcon(getResources().getDrawable(R.drawable.train_detal_btn_04));
		albumBtn.setOnTouchListener(touchListener);
		albumBtn.setOnClickListener(clickListener);
		contactBtn = (CourseDetailBtn) findViewById(R.id.course_detail_btn_05);
		contactBtn.setTitle("通信录");
		contactBtn.setTitleIcon(getResources().getDrawable(R.drawable.train_detal_btn_05));
		contactBtn.setOnTouchListener(touchListener);
		contactBtn.setOnClickListener(clickListener);
		exchangeBtn = (CourseDetailBtn) findViewById(R.id.course_detail_btn_06);
		exchangeBtn.setTitle("交流");
		exchangeBtn.setTitleIcon(getResources().getDrawable(R.drawable.train_detal_btn_06));
		exchangeBtn.setOnTouchListener(touchListener);
		exchangeBtn.setOnClickListener(clickListener);
		// Tiles 7 to 11 are only looked up here; bindDetail gives them titles, icons and listeners
		// by role once detail data succeeds.
		groupSurveyBtn = (CourseDetailBtn) findViewById(R.id.course_detail_btn_07);
		leaveBtn = (CourseDetailBtn) findViewById(R.id.course_detail_btn_08);
		evaluateBtn = (CourseDetailBtn) findViewById(R.id.course_detail_btn_09);
		signBtn = (CourseDetailBtn) findViewById(R.id.course_detail_btn_10);
		selfStudyBtn = (CourseDetailBtn) findViewById(R.id.course_detail_btn_11);
		progressView = new LoadingDialog(this);
		// 数据
		nameView.setText(courseItem.getName());
		sponsorView.setText(courseItem.getSponsor());
		assistView.setText(courseItem.getAssistUnit());
		// Start and end are joined with "~", so a start of A and an end of B display as "A~B".
		dateView.setText(new StringBuilder(String.valueOf(courseItem.getStartDate()))
				.append("~").append(courseItem.getEndDate()).toString());
		trainAddressView.setText(courseItem.getTrainAddress());
		// 初始化数据载入器
		loader = new DataLoader(this,
				MainNavConfig.apiConfig.buildUrl("train_detail",
						MainNavConfig.session.getSessionId(), courseItem.getId()));
		// The remote dir is a signed parameter built from the same key, session and course id as
		// the URL. The cached result is bound right away so the page has content before the
		// network reply arrives.
		loader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_detail",
				MainNavConfig.session.getSessionId(), courseItem.getId()));
		// 数据绑定
		bindDetail(new ApiUrlHolder(loader.loadFromCache()));
	}
	/**
	 * 刷新，尝试从网络获取数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 1.无网，显示
		if(!NetworkUtils.isConnected(this)){
			MainNavConfig.appHelper.showNoNetwork(this);
			return;
		}
		// If the loader is already finished, a good result has been shown and the refresh runs
		// quietly after 1000 ms. Otherwise the dialog is shown and the request starts with no
		// delay.
		long delayms = 1000;
		// 2.有网，重查询网络
		if(!loader.isFinished()){
			progressView.show(2, "读取中,请稍候...");
			delayms = 0;
		}
		// 3.回调处理
		loader.loadAsync(new Callback() {
			@Override
			public void onResult(Result result) {
				progressView.dismiss();
				// The checks run in order: a reply came back, it parsed, and the server reported
				// success. Each failure shows its own message and returns before saveToCache, so
				// the last good cache is kept.
				if(!result.isSelected()){
					MainNavConfig.appHelper.showRequestError(CourseDetailActivity.this);
					return;
				}
				ApiUrlHolder apiResult = new ApiUrlHolder(result);
				if(!apiResult.isOk()){
					MainNavConfig.appHelper.showDataError(CourseDetailActivity.this);
					return;
				}
				if(!apiResult.isSuccess()){
					MainNavConfig.appHelper.showServerMessage(CourseDetailActivity.this,
							apiResult.getCode(), apiResult.getMessage());
					return;
				}
				
				// 4.缓存数据
				loader.saveToCache();
				// Rebinding can switch roles, for example when the server now reports IsTeacher
				// true, and this relabels the tiles and hides row 3.
				bindDetail(apiResult);
			}
		}, delayms);
	}

	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {

		@Override
		public void onLeftButtonClick() {
			// The left button behaves like the system back key.
			onBackPressed();
		}

		@Override
		public void onRightButtonClick() {

		}
	};

	/**
	 * Gives press feedback: a dark fill on down, and the light fill back on up or cancel.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(0xff868ebe);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(0xfff8f8f8);
			}
			// Returning false leaves the event unconsumed, so the view's click listener still
			// fires.
			return false;
		}
	};

	/**
	 * Matches the tapped view by identity against the tile fields. Each matching branch asks
	 * appHelper to open a page by key, usually passing the course id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 手册
			if(v == manualBtn){
				MainNavConfig.appHelper.load(CourseDetailActivity.this, "course_note","", courseItem.getId());
			}
			// 日历
			if(v == calendarBtn){
				MainNavConfig.appHelper.load(CourseDetailActivity.this, "course_noteschedule","", courseItem.getId());
			}
			// 资料
			if(v == materialBtn){
				MainNavConfig.appHelper.load(CourseDetailActivity.this, "course_file","", courseItem.getId());
			}
			// 相册
			if(v == albumBtn){
				MainNavConfig.appHelper.load(CourseDetailActivity.this, "course_photo","", courseItem.getId());
			}
			// 通信录
			if(v == contactBtn){
				MainNavConfig.appHelper.load(CourseDetailActivity.this, "course_user","", courseItem.getId());
			}
			// 交流
			if(v == exchangeBtn){
				MainNavConfig.appHelper.load(CourseDetailActivity.this, "course_comment","", courseItem.getId());
			}
			// Reads the role from the last successful bind; the same tile, groupSurveyBtn, opens a
			// different page for each role.
			if(!isTeacher){
				// 分组调查
				if(v == groupSurveyBtn){
					if (!isQuestion) {
						Toast t = Toast.makeText(CourseDetailActivity.this, "分组调查已结束.", Toast.LENGTH_SHORT);
						// The toast sits at the bottom, raised by 50 dp converted to pixels for
						// this screen.
						t.setGravity(Gravity.BOTTOM, 0, DensityUtils.dpToPx(CourseDetailActivity.this, 50.0F));
						t.show();
					} else {
						MainNavConfig.appHelper.load(CourseDetailActivity.this, "course_question","", courseItem.getId());
					}
				}
				// 请假
				if(v == leaveBtn){
					MainNavConfig.appHelper.load(CourseDetailActivity.this, "course_leave","", courseItem.getId());
				}
				// 评价
				if(v == evaluateBtn){
					// Evaluation gets a full URL built from the session and course id, handed to
					// the web page key with a title in place of an id.
					String url = MainNavConfig.apiConfig.buildUrl("train_evaluate",
							MainNavConfig.session.getSessionId(), courseItem.getId());
					MainNavConfig.appHelper.load(CourseDetailActivity.this, "course_web","培训班评价", url);
				}
				// 签到
				if(v == signBtn){
					MainNavConfig.appHelper.load(CourseDetailActivity.this, "course_qrcodesign","", courseItem.getId());
				}
				// 网络自学
				if(v == selfStudyBtn){
					// Kept in step with bindDetail, which removes this tile's listener when
					// specialId is not above 0.
					if (specialId > 0) {
						MainNavConfig.appHelper.load(CourseDetailActivity.this, "lesson_subject_detail","", specialId);
					}
				}
			} else {
				// 班主任
				if(v == groupSurveyBtn){
					// In teacher mode the survey tile is relabelled in bindDetail and opens the
					// "teacher" page for this course.
					MainNavConfig.appHelper.load(CourseDetailActivity.this, "teacher","", courseItem.getId());
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful result for request code 1001 is handled; other results are left to the
		// superclass.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("BarcodeContent");
			// 解析结果
			String[] array = result.split("_");
			if(array.length!=3){
				UiHelper.showLongToast(CourseDetailActivity.this, Html.fromHtml("<font color='yellow'><big>此二维码非签到二维码</big></font>"));
				return;
			}
			if(!array[0].equals("tzstudy://sign")){
				UiHelper.showLongToast(CourseDetailActivity.this, Html.fromHtml("<font color='yellow'><big>此二维码非签到二维码</big></font>"));
				return;
			}
			// A non-numeric id becomes 0 and is still sent with the ticket.
			final int itemId = Values.parseIntOrDefault(array[1],0);
			final String ticket = array[2];
			// 请求签到
			if(!NetworkUtils.isConnected(CourseDetailActivity.this)){
				MainNavConfig.appHelper.showNoNetwork(CourseDetailActivity.this);
				return;
			}
			progressView.show(2, "签到中,请稍候...");
			// A local loader shadows the field, so a sign-in never changes the detail loader's
			// finished flag or cache. It uses getParam rather than buildUrl, and loadAsync is
			// called without a delay.
			DataLoader loader = new DataLoader(CourseDetailActivity.this,
					MainNavConfig.apiConfig.getParam("train_sign"));
			loader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_sign", MainNavConfig.session.getSessionId(), itemId, ticket));
			loader.loadAsync(new Callback() {
				@Override
				public void onResult(Result result) {
					progressView.dismiss();
					// Same three-step check as the detail refresh, but each failure is a yellow
					// long toast. A success shows the server message in normal color.
					if(!result.isSelected()){
						UiHelper.showLongToast(CourseDetailActivity.this, Html.fromHtml("<font color='yellow'><big>"
								+ PageLauncher.getString2(CourseDetailActivity.this, AppResources.StringIds.NETWORK_ERROR)
								+ "</big></font>"));
						return;
					}
					ApiUrlHolder apiResult = new ApiUrlHolder(result);
					if(!apiResult.isOk()){
						UiHelper.showLongToast(CourseDetailActivity.this, Html.fromHtml("<font color='yellow'><big>"
								+ PageLauncher.getString2(CourseDetailActivity.this, AppResources.StringIds.PARSE_ERROR)
								+ "</big></font>"));
						return;
					}
					if(!apiResult.isSuccess()){
						UiHelper.showLongToast(CourseDetailActivity.this, Html.fromHtml("<font color='yellow'><big>"
								+ apiResult.getMessage() + "</big></font>"));
						return;
					}
					UiHelper.showLongToast(CourseDetailActivity.this, Html.fromHtml("<big>"
							+ apiResult.getMessage() + "</big>"));
				}
			});
		}
	}

	/**
	 * 绑定数据
	 */
	final void bindDetail(ApiUrlHolder apiResult){
		// Only a successful result changes anything, so a cache miss or failed reply leaves the
		// previous state and defaults in place. markFinished makes later onResume calls skip the
		// dialog and wait 1000 ms.
		if(apiResult.isSuccess()){
			loader.markFinished();
			// 0.logo
			logoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppConfig.getMinScreenSide()*2/4));
			// The picture path is stored on the view's tag before loadImage is given the view.
			logoView.setTag(apiResult.getDataString("PicFile"));
			BitmapUtils.loadImage(CourseDetailActivity.this, logoView);
			// 1.specialId
			specialId = apiResult.getDataInt("SpecialId");
			// 2.isQuestion
			isQuestion = apiResult.getDataBoolean("IsQuestion");
			// 3.isTeacher
			isTeacher = apiResult.getDataBoolean("IsTeacher");
			// 4.Total
			try {
				// Total arrives as a JSON string. If a key is missing, the exception skips the
				// remaining counts: with FileDoc missing, the calendar count is set but the
				// material, album, contact and exchange counts are not.
				JSONObject obj = new JSONObject(apiResult.getDataString("Total"));
				calendarBtn.setTotal(obj.getInt("Course"));
				materialBtn.setTotal(obj.getInt("FileDoc"));
				albumBtn.setTotal(obj.getInt("FilePhoto"));
				contactBtn.setTotal(obj.getInt("User"));
				exchangeBtn.setTotal(obj.getInt("Comment"));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// The role picks the layout. Non-teachers get five tiles plus row 3 made visible;
			// teachers get a relabelled survey tile, a blank leave tile and row 3 removed.
			if (!isTeacher) {
				// 分组调查
				groupSurveyBtn.setTitle("分组调查");
				groupSurveyBtn.setTitleIcon(getResources().getDrawable(R.drawable.train_detal_btn_07));
				groupSurveyBtn.setOnTouchListener(touchListener);
				groupSurveyBtn.setOnClickListener(clickListener);
				// 请假
				leaveBtn.setTitle("请假");
				leaveBtn.setTitleIcon(getResources().getDrawable(R.drawable.train_detal_btn_08));
				leaveBtn.setOnTouchListener(touchListener);
				leaveBtn.setOnClickListener(clickListener);
				// 评价
				evaluateBtn.setTitle("评价");
				evaluateBtn.setTitleIcon(getResources().getDrawable(R.drawable.train_detal_btn_09));
				evaluateBtn.setOnTouchListener(touchListener);
				evaluateBtn.setOnClickListener(clickListener);
				// 签到
				signBtn.setTitle("签到");
				signBtn.setTitleIcon(getResources().getDrawable(R.drawable.train_detal_btn_10));
				signBtn.setOnTouchListener(touchListener);
				signBtn.setOnClickListener(clickListener);
				
				// 网络自学
				if (specialId > 0) {
					selfStudyBtn.setTitle("网络自学");
					selfStudyBtn.setTitleIcon(getResources().getDrawable(R.drawable.train_detal_btn_11));
					selfStudyBtn.setOnTouchListener(touchListener);
					selfStudyBtn.setOnClickListener(clickListener);
				} else {
					selfStudyBtn.setTitle("");
					selfStudyBtn.setTitleIcon(null);
					selfStudyBtn.setOnTouchListener(null);
					selfStudyBtn.setOnClickListener(null);
				}
				
				final TableRow r3 = (TableRow)findViewById(R.id.course_detail_row_3);
				r3.setVisibility(View.VISIBLE);
			} else {
				// 班主任
				groupSurveyBtn.setTitle("班主任");
				groupSurveyBtn.setTitleIcon(getResources().getDrawable(R.drawable.train_detal_btn_07));
				groupSurveyBtn.setOnTouchListener(touchListener);
				groupSurveyBtn.setOnClickListener(clickListener);
				// 请假
				leaveBtn.setTitle("");
				leaveBtn.setTitleIcon(null);
				leaveBtn.setOnTouchListener(null);
				leaveBtn.setOnClickListener(null);
				
				final TableRow r3 = (TableRow)findViewById(R.id.course_detail_row_3);
				r3.setVisibility(View.GONE);
			}
			
		}
	}
}
