/*
 * Lets a user choose two different topics from a course's question list as first and second
 * choice, then submit them. onCreate checks the "courseid" extra, builds the list loader and
 * renders cached rows. onResume fetches fresh rows and, on success, caches and re-renders them.
 * clickListener selects in two steps: tapping one of the two answer views sets selectedSlot, then
 * tapping a topic row stores that row's ID in firstChoice or secondChoice. submitListener
 * validates these fields and posts them with the course id to a second endpoint.
 */
package cn.gov.zalmetor.study.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.app.UiHelper;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.Models.Result;
import com.tools.util.Values;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调查问卷
 *
 */
public class CourseQuestionActivity extends BaseActivity {

	//标题视图
	private MyTitleView titleView;
	/**
	 * Course id from the "courseid" extra, sent with both the question list request and the
	 * submission.
	 */
	private int courseId;
	//数据加载器
	DataLoader loader;
	private LinearLayout questionBlock;
	//确定按钮
	private MyButtonTextView actionButton;
	//等待对话框
	LoadingDialog loadingDialog = new LoadingDialog(this);
	
	//所选区域 1：答案1 2：答案2
	private int selectedSlot = 0;
	//第一志愿
	private int firstChoice = 0;
	//第二志愿
	private int secondChoice = 0;
	//第一志愿
	private TextView answer1View;
	//第二志愿
	private TextView answer2View;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Without "courseid" the activity toasts and finishes, skipping the layout and loader
		// setup below.
		if (!extras.containsKey("courseid")) {
			UiHelper.showShortToast(this, "参数出错了!");
			this.finish();
		}else{
			this.courseId = extras.getInt("courseid");

			setContentView(R.layout.course_question_activity);
			
			titleView = (MyTitleView)findViewById(R.id.course_question_mytitle);
			titleView.setTitle("分组调查");
			titleView.setTitleListener(titleListener);
			titleView.setLeftText("返回");
			titleView.setRightButtonsVisible(false);
			
			questionBlock = (LinearLayout)findViewById(R.id.course_question_block);
			
			answer1View = (TextView)findViewById(R.id.course_question_answer1);
			answer1View.setBackgroundResource(R.drawable.list_item_xml);
			answer1View.setOnClickListener(clickListener);
			
			answer2View = (TextView)findViewById(R.id.course_question_answer2);
			answer2View.setBackgroundResource(R.drawable.list_item_xml);
			answer2View.setOnClickListener(clickListener);
			
			actionButton = (MyButtonTextView)findViewById(R.id.course_question_action);
			actionButton.setCheckedListener(submitListener);
			
			// The list URL comes from the plain API parameter; the session and course id travel
			// only in the signed remote parameter.
			String url = MainNavConfig.apiConfig.getParam("train_questionlist");
			loader  = new DataLoader(this, url);
			String remoteDir = MainNavConfig.apiConfig.buildSignedParam("train_questionlist", MainNavConfig.session.getSessionId(), courseId);
			loader.setRemoteDir(remoteDir);
			
			// Cached rows are shown immediately; showQuestions does nothing unless the holder
			// reports success.
			MainNavConfig.ApiUrlHolder mh = new MainNavConfig.ApiUrlHolder(loader.loadFromCache());
			showQuestions(mh);
		}
	}
	
	@Override
	public void onResume() {
		
		super.onResume();

		// onResume runs on every return to the foreground, so the list is refetched each time.
		if (!NetworkUtils.isConnected(CourseQuestionActivity.this)) {
			MainNavConfig.appHelper.showNoNetwork(this);
		}else{

			loader.loadAsync(new AppConfig.DataLoader.Callback() {

				@Override
				public void onResult(Result result) {

					if (!result.isSelected()) 
						MainNavConfig.appHelper.showRequestError(CourseQuestionActivity.this);
					else{

						MainNavConfig.ApiUrlHolder mh = new MainNavConfig.ApiUrlHolder(result);

						if (!mh.isOk()) {
							MainNavConfig.appHelper.showDataError(CourseQuestionActivity.this);
						}else{
							if (!mh.isSuccess()) {
								MainNavConfig.appHelper.showServerMessage(CourseQuestionActivity.this, mh.getCode(), mh.getMessage());
							}else{
								loader.saveToCache();
								showQuestions(mh);
							}
						}
					} 
				}
			});
		}
	}
	
	final void showQuestions(MainNavConfig.ApiUrlHolder mh){
		
		if (!mh.isSuccess()) return;
		
		// Old rows are cleared before the new rows are built, so re-rendering after a fetch
		// replaces the cached rows instead of appending to them.
		questionBlock.removeAllViews();
		
		try {
			JSONArray signArray = mh.getDataArray("rows");
			
			if (signArray == null || signArray.length() == 0) return;

			for (int i = 0; i < signArray.length(); i++) {

				JSONObject item = signArray.getJSONObject(i);
				
				String idx = item.getString("ID");
				String title = item.getString("Title");
				
				LinearLayout blockLayout = (LinearLayout) ActivityHelper.getLayoutInflater((Context) this).inflate(R.layout.course_question_item, questionBlock, false);
				TextView titleText = (TextView) blockLayout.findViewById(R.id.course_question_item_title);
				// Titles are numbered from 1, so the row at i = 0 reads "1、" followed by its
				// title.
				titleText.setText(i + 1 + "、" + title);

				blockLayout.setBackgroundResource(R.drawable.list_item_xml);
				// The plain tag holds the 1-based position used in the answer label; tag_first
				// holds the server ID that becomes the submitted choice.
				blockLayout.setTag(i + 1);
				blockLayout.setTag(R.string.tag_first, idx);
				blockLayout.setOnClickListener(clickListener);
				questionBlock.addView(blockLayout);
				
				View lineLayout = (View) ActivityHelper.getLayoutInflater((Context) this).inflate(R.layout.line_item, questionBlock, false);
				questionBlock.addView(lineLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//定义titleView监听类
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {

		@Override
		public void onRightButtonClick() {
		}

		@Override
		public void onLeftButtonClick() {
			//在这里完成左侧按钮处理
			onBackPressed();
		}
	};
	
	//确定按钮事件处理监听
	private FileActionView.CheckedChangeListener submitListener = new FileActionView.CheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(View button, boolean isChecked) {

			// Checks run in order and stop at the first failure. For example, firstChoice 7 and
			// secondChoice 7 pass the first three checks and are rejected as identical.
			if (selectedSlot == 0) {
				UiHelper.showShortToast(CourseQuestionActivity.this, "请先选择底下的志愿.");
			}else if (firstChoice == 0) {
				UiHelper.showShortToast(CourseQuestionActivity.this, "请选择志愿1课题.");
			}else if (secondChoice == 0) {
				UiHelper.showShortToast(CourseQuestionActivity.this, "请选择志愿2课题.");
			}else if (firstChoice == secondChoice ) {
				UiHelper.showShortToast(CourseQuestionActivity.this, "志愿1和志愿2不能相同.");
			}else{
				
				if (!NetworkUtils.isConnected(CourseQuestionActivity.this)) {
					MainNavConfig.appHelper.showNoNetwork(CourseQuestionActivity.this);
				}else{
					
					loadingDialog.show(2, "提交中,请稍候...");

					String url = MainNavConfig.apiConfig.getParam("train_questionadd");
					// This local loader is separate from the field, so submitting leaves the list
					// loader and its cache untouched.
					DataLoader loader  = new DataLoader(CourseQuestionActivity.this, url);
					
					// The signed parameter carries session, course id and both choices in this
					// order.
					String remoteDir = MainNavConfig.apiConfig.buildSignedParam("train_questionadd", MainNavConfig.session.getSessionId(), courseId, firstChoice, secondChoice);
					loader.setRemoteDir(remoteDir);

					loader.loadAsync(new DataLoader.Callback() {

						@Override
						public void onResult(Result result) {
							
							loadingDialog.dismiss();
							
							if (!result.isSelected())
								MainNavConfig.appHelper.showRequestError(CourseQuestionActivity.this);
							else{

								MainNavConfig.ApiUrlHolder mh = new MainNavConfig.ApiUrlHolder(result);

								if (!mh.isOk()) {
									MainNavConfig.appHelper.showDataError(CourseQuestionActivity.this);
								}else{

									if (!mh.isSuccess()) {
										MainNavConfig.appHelper.showServerMessage(CourseQuestionActivity.this, mh.getCode(), mh.getMessage());
									}else{
										// On success the server's message is shown as a long toast
										// and the activity stays open.
										UiHelper.showLongToast(CourseQuestionActivity.this, mh.getMessage());
									}
								}
							}
						}
					});
				}
			}
		}
	};
	
	//志愿与课题点击监听
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {

			// Tapping an answer view highlights it with a fixed color, resets the other to the
			// list drawable, and picks which choice the next topic tap fills.
			if (view == answer1View ){
				
				answer1View.setBackgroundColor(0xff868EBE);
				answer2View.setBackgroundResource(R.drawable.list_item_xml);

				selectedSlot = 1;
			}else if (view == answer2View ){
				
				answer2View.setBackgroundColor(0xff868EBE);
				answer1View.setBackgroundResource(R.drawable.list_item_xml);

				selectedSlot = 2;
			}else if ( selectedSlot == 0 ) {
				UiHelper.showShortToast(CourseQuestionActivity.this, "请先选择底下的志愿.");
			}else if (selectedSlot == 1) {
				
				// For example, with slot 1 active, tapping the third row whose ID is "42" sets
				// firstChoice to 42 and labels answer1View "第1志愿：第3课题".
				firstChoice = Values.toIntOrDefault(view.getTag(R.string.tag_first), 0);
				answer1View.setText("第1志愿：第" + Values.toStringOrEmpty(view.getTag()) + "课题");
			}else if (selectedSlot == 2) {
				
				secondChoice = Values.toIntOrDefault(view.getTag(R.string.tag_first), 0);
				answer2View.setText("第2志愿：第" + Values.toStringOrEmpty(view.getTag()) + "课题");
			}
		}
	};
}
