/*
 * Shows the member list of one training course, chosen by the "courseid" intent extra, sorted by
 * letter with the count in the title. onCreate sets up the loader path, loads a first page
 * directly, sorts it and attaches it. Each onResume then posts a refresh that replaces the data
 * only when the response text differs from what is already shown. A scroll listener keeps a
 * floating letter tag in step with the top rows and hides the search bar once the list scrolls
 * past the top. Row actions open a photo dialog or, for teacher users, fetch and show a member's
 * details. The search button filters the loaded list locally, without a request.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.CourseUserAdapter;
import cn.gov.zalmetor.study.model.TeacherListLoader;
import cn.gov.zalmetor.study.model.TeacherListResult;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.DensityUtils;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.app.UiHelper;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView.CheckedChangeListener;
import com.tools.util.Models.Result;

public class CourseUserActivity extends BaseActivity {
	private MyTitleView titleView;
	private MyListView listView;
	private CourseUserAdapter adapter;
	private TeacherListLoader userLoader;
	private LinearLayout listTagLayout;
	private TextView listTagText;
	private LinearLayout searchLayout;
	private EditText searchInput;
	private MyButtonTextView searchButton;
	/**
	 * Package-visible field, shown while a first load or a detail fetch runs and dismissed in
	 * their callbacks.
	 */
	LoadingDialog loadingView;
	
	/**
	 * Read from the intent. It goes into the list path, the first-page URL and each detail
	 * request.
	 */
	private int courseId;
	/**
	 * The letter tag now on screen. It starts empty, so the first scroll over a row with any other
	 * tag sets the text.
	 */
	private String currentTag="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle=getIntent().getExtras();
		// Without a course id the screen closes before any view or loader is made. onDestroy's
		// null check on userLoader covers this path.
		if(!bundle.containsKey("courseid")){
			UiHelper.showShortToast(this, "参数出错了!");
			finish();
			return;
		}
		
		courseId=bundle.getInt("courseid");
		
		setContentView(R.layout.course_user_activity);

		titleView = (MyTitleView) findViewById(R.id.course_user_mytitle);
		titleView.setTitle("通讯录");
		titleView.setTitleListener(titleListener);
		titleView.setLeftText("返回");
		titleView.setRightButtonsVisible(false);

		listView = (MyListView) findViewById(R.id.course_user_list);
		listView.setPullRefreshEnabled(false);
		listView.setLoadMoreEnabled(false);
		listView.setActionListener(listListener);
		listView.setScrollListener(scrollListener);

		listTagLayout = (LinearLayout) findViewById(R.id.course_user_listtag);
		listTagText = (TextView) findViewById(R.id.course_user_listtag_txt);

		searchLayout = (LinearLayout) findViewById(R.id.course_user_search);

		searchInput = (EditText) findViewById(R.id.course_user_search_skey);
		searchInput.setOnEditorActionListener(editorActionListener);

		searchButton = (MyButtonTextView) findViewById(R.id.course_user_search_action);
		searchButton.setBackgroundDrawables(R.drawable.button_rounddp2_xml,R.drawable.button_rounddp2_press_xml,R.drawable.button_rounddp2_xml);
		searchButton.setCheckedListener(searchClickListener);

		loadingView=new LoadingDialog(this, true);
		
		userLoader = new TeacherListLoader(this);
		// The refresh path uses the signed parameter form. The first page below is loaded from the
		// plain URL built with the same arguments.
		userLoader.setPath(MainNavConfig.apiConfig.buildSignedParam("train_userlist",MainNavConfig.session.getSessionId(), courseId));

		adapter = new CourseUserAdapter(this);
		adapter.setListener(itemClickListener);

		adapter.setData((TeacherListResult) userLoader.loadPage(MainNavConfig.apiConfig.buildUrl("train_userlist",MainNavConfig.session.getSessionId(), courseId)));
		// Sorting runs before the adapter is attached, so the first draw is already in letter
		// order.
		adapter.sortByLetter();
		listView.setAdapter(adapter);
		// The refresh time and the count title are set from whatever data loadPage returned.
		listView.setRefreshTime(adapter.getData().getTimestamp());
		titleView.setTitle("通讯录("+adapter.getCount2()+")");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 自动刷新一次
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listListener.onRefresh();
			}
		}, 100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(userLoader!=null){
			userLoader.cancel();
		}
	}

	// 标题按钮点击监听器
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
		@Override
		public final void onLeftButtonClick() {
			onBackPressed();
		}

		@Override
		public final void onRightButtonClick() {
		}
	};

	// 刷新和加载更多监听器
	MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
		@Override
		public void onRefresh() {
			if (!NetworkUtils.isConnected(CourseUserActivity.this)) {
				MainNavConfig.appHelper.showNoNetwork(CourseUserActivity.this);
				listView.stopRefresh();
			} else { 
				// The blocking dialog appears only when no rows are shown yet. With rows present
				// the refresh runs without it.
				if(adapter.getData().getItems().size()==0){
					loadingView.show(2, "读取中,请稍候...");
				}
				userLoader.refreshAsync((TeacherListResult) adapter.getData(),new PageLoader.Callback() {
					@Override
					public void onPageLoaded(Page dataHolder) {
						TeacherListResult result = (TeacherListResult) dataHolder;
						loadingView.dismiss();
						listView.stopRefresh();
						if(!result.isValid()){
							if(!result.getRequest().isSelected()){ 
								MainNavConfig.appHelper.showRequestError(CourseUserActivity.this);
							}else if(!result.getEntry().isOk()){
								MainNavConfig.appHelper.showDataError(CourseUserActivity.this);
							}else if(!result.getEntry().isSuccess()){
								MainNavConfig.appHelper.showServerMessage(CourseUserActivity.this,result.getEntry().getCode(),result.getEntry().getMessage());
							}
						}else{
							// When the current data already holds a page with this response text, the result
							// is dropped. The list, sort, title and refresh time stay unchanged.
							if(adapter.getData().matchesResponse(result.getResponseText())) return;
							adapter.setData(result);
							adapter.sortByLetter();
							adapter.notifyDataSetChanged();
							listView.setRefreshTime(adapter.getData().getTimestamp());
							titleView.setTitle("通讯录("+adapter.getCount2()+")");
						}
					}
				});
			}
		}

		@Override
		public void onLoadMore() {
		}

		@Override
		public void onItemClick2(int position) {
		}
	};

	// 列表滚动监听器
	private MyListView.HeaderHeightListener scrollListener = new MyListView.HeaderHeightListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			if (searchLayout != null) {
				// The first two positions take the tag of item 0. Beyond that the item before the
				// first visible row is used. For example, firstVisibleItem 5 reads item 4. The
				// size check keeps that index at most size-1: with 5 items, position 5 reads item
				// 4, while position 6 is skipped.
				if(firstVisibleItem<2){
					if(adapter.getData().getItems().size()>0){
						TeacherListResult.TeacherProfile teacher = (TeacherListResult.TeacherProfile) adapter.getData().getItems().get(0);
						// The text is set only when the tag changes, not on every scroll event.
						if(!currentTag.equals(teacher.getExtra())){
							currentTag=teacher.getExtra();
							listTagText.setText(currentTag);
						}
					}
				}else if(adapter.getData().getItems().size()>=firstVisibleItem){
					TeacherListResult.TeacherProfile teacher = (TeacherListResult.TeacherProfile) adapter.getData().getItems().get(firstVisibleItem-1);
					if(!currentTag.equals(teacher.getExtra())){
						currentTag=teacher.getExtra();
						listTagText.setText(currentTag);
					}
				}
				
				
				// From the third position on the search bar is hidden. For example, position 3
				// hides it and position 2 shows it again.
				if (firstVisibleItem >= 3) {
					searchLayout.setVisibility(View.GONE);
				} else {
					searchLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onHeaderHeightChanged(int headerHeight) {
			if (listTagLayout != null) {
				// The floating tag is hidden while the list reports a header height above zero,
				// and shown again when it falls back to zero.
				if (headerHeight > 0) {
					listTagLayout.setVisibility(View.GONE);
				} else {
					listTagLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private ListItemAdapter.ItemClickListener itemClickListener = new ListItemAdapter.ItemClickListener() {
		@Override
		public void onItemClick(int position, String action) {
			// A negative position means no valid row, so only a toast is shown.
			if (position < 0) {
				UiHelper.showShortToast(CourseUserActivity.this, "选择有误!");
			} else {
				final TeacherListResult.TeacherProfile teacher = (TeacherListResult.TeacherProfile) adapter.getData().getItems().get(position);
				// Action "1" shows the member's photo in a 300 by 400 dp dialog, converted to
				// pixels for this device.
				if (action.equals("1")) {
					UiHelper.showPhotoDialog(CourseUserActivity.this,teacher.getName(), teacher.getPhoto(),DensityUtils.dpToPx(CourseUserActivity.this, 300), DensityUtils.dpToPx(CourseUserActivity.this, 400));
				}
				
				if (action.equals("2")) {
					// Action "2" does something only when the loaded list marks the viewer as a
					// teacher (getIsTeacher 1) and the row's id is positive. Otherwise the tap is
					// ignored.
					if (adapter.getData().getIsTeacher()==1 && teacher.getId()>0){
						if (!NetworkUtils.isConnected(CourseUserActivity.this)) {
							MainNavConfig.appHelper.showNoNetwork(CourseUserActivity.this);
						}else{ 
							loadingView.show(2, "读取中,请稍候...");  
							DataLoader loader=new DataLoader(CourseUserActivity.this,MainNavConfig.apiConfig.getParam("train_userdetail"));
							// The detail request is signed with the course id and the member's
							// user id, not the id checked above.
							loader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_userdetail",MainNavConfig.session.getSessionId(), courseId,teacher.getUserId()));
							loader.loadAsync(new DataLoader.Callback(){
								@Override
								public void onResult(Result status) { 
									loadingView.dismiss(); 
									// Failures are checked in order: request status, then whether
									// the reply parsed, then the server's success flag. Each shows its
									// own message.
									if(!status.isSelected()){
										MainNavConfig.appHelper.showRequestError(CourseUserActivity.this);
									}else{ 
										// The holder reads the code, the message and the named
										// fields from the loader's result.
										MainNavConfig.ApiUrlHolder apiUrl=new MainNavConfig.ApiUrlHolder(status);
										if(!apiUrl.isOk()){
											MainNavConfig.appHelper.showDataError(CourseUserActivity.this);
										}else if(!apiUrl.isSuccess()){
											MainNavConfig.appHelper.showServerMessage(CourseUserActivity.this,apiUrl.getCode(),apiUrl.getMessage());
										}else{
											// Builds ten labelled lines, the last one without a
											// trailing newline. Full-width spaces pad the
											// two-character labels so they line up with the
											// four-character ones.
											String infoText=""; 
											infoText+="姓　　名："+apiUrl.getValue("Name")+"\n";
											infoText+="性　　别："+apiUrl.getValue("Gender")+"\n";
											infoText+="手　　机："+apiUrl.getValue("Mobile")+"\n";
											infoText+="入党时间："+apiUrl.getValue("Party")+"\n";
											infoText+="区　　域："+apiUrl.getValue("Area")+"\n";
											infoText+="归　　属："+apiUrl.getValue("Administer")+"\n";
											infoText+="职　　务："+apiUrl.getValue("JobLevel")+"\n";
											infoText+="职　　级："+apiUrl.getValue("Job")+"\n";
											infoText+="单　　位："+apiUrl.getValue("PaTreeTitle")+"\n";
											infoText+="单位职务："+apiUrl.getValue("WorkPositions");
											// The info dialog is 320 dp wide, converted to pixels.
											UiHelper.showInfoDialog(CourseUserActivity.this,"学员信息",infoText ,DensityUtils.dpToPx(CourseUserActivity.this, 320));
										}
									}
								}
							});
						}
					}
				}
			}
		}

		@Override
		public void onItemLongClick(int position) {
		}
	};

	private CheckedChangeListener searchClickListener = new CheckedChangeListener() {
		@Override
		public void onCheckedChanged(View view, boolean isChecked) {
			// Filters with the raw input text, re-sorts, and recomputes the title count from
			// getCount2 after filtering. No request is made.
			adapter.filter(searchInput.getText().toString());
			adapter.sortByLetter();
			adapter.notifyDataSetChanged();
			titleView.setTitle("通讯录("+adapter.getCount2()+")");
		}
	};

	private OnEditorActionListener editorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Send or Enter both go through performClick, so they run the same filter as the
			// button. The event is null for editor actions.
			if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				searchButton.performClick();
				return true;
			}
			return false;
		}
	};
}
