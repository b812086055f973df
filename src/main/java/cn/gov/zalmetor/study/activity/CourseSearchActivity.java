/*
 * Searches the completed training classes by keyword and lists the matches. The list starts empty:
 * it is given the loader's current page with its items cleared, and pull-to-refresh and load-more
 * are turned off. The search button, or Send/Enter on the keyboard, builds a signed request path
 * from the typed text and then calls the list listener's onRefresh. That method checks the
 * network, loads in the background, and either reports an error or swaps in the new result.
 * Tapping a row opens the course detail screen for that item, and onDestroy cancels any pending
 * load.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.CourseAdapter;
import cn.gov.zalmetor.study.model.TrainingListLoader;
import cn.gov.zalmetor.study.model.TrainingListResult;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.UiHelper;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView.CheckedChangeListener;
import com.tools.util.Strings;
import com.tools.util.UrlCodec;

public class CourseSearchActivity extends BaseActivity {
	private MyTitleView titleView;
	private MyListView listView;
	private CourseAdapter adapter;
	/**
	 * Its key comes from the "train_list" config entry once, in onCreate. Each search resets its
	 * path with the new keyword.
	 */
	private TrainingListLoader searchLoader;
	private EditText searchInput;
	private MyButtonTextView searchButton;
	private LoadingDialog loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_search_activity);

		titleView = (MyTitleView) findViewById(R.id.course_search_mytitle);
		titleView.setTitle("已完成的培训班搜索");
		titleView.setTitleListener(titleListener);
		titleView.setLeftText("返回");
		titleView.setRightButtonsVisible(false);

		listView = (MyListView) findViewById(R.id.course_search_list);
		// With both gestures off, onRefresh runs only when the search listener calls it directly.
		listView.setPullRefreshEnabled(false);
		listView.setLoadMoreEnabled(false);
		listView.setActionListener(listListener);

		searchInput = (EditText) findViewById(R.id.course_search_skey);
		searchInput.setOnEditorActionListener(editorActionListener);

		searchButton = (MyButtonTextView) findViewById(R.id.course_search_action);
		searchButton
				.setBackgroundDrawables(
						R.drawable.button_rounddp2_xml,
						R.drawable.button_rounddp2_press_xml,
						R.drawable.button_rounddp2_xml);
		searchButton.setCheckedListener(searchClickListener);
		
		loadingView=new LoadingDialog(this, true);

		searchLoader = new TrainingListLoader(this);
		searchLoader.setKey(MainNavConfig.apiConfig.getParam("train_list"));

		adapter = new CourseAdapter(this);
		// The adapter keeps the loader's page object but drops its items, so the list opens empty.
		// That same object is what onRefresh later hands to refreshAsync.
		adapter.setData((TrainingListResult) searchLoader.loadCurrent());
		adapter.getData().clearItems();

		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the cancel so destroy does nothing when no loader exists.
		if(searchLoader!=null){
			searchLoader.cancel();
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
	private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
		@Override
		public void onRefresh() {
			// Without a network the dialog shown by the search is dismissed here, because no
			// callback will come to dismiss it.
			if (!NetworkUtils.isConnected(CourseSearchActivity.this)) {
				MainNavConfig.appHelper.showNoNetwork(CourseSearchActivity.this);
				loadingView.dismiss();
				listView.stopRefresh();
			} else {
				searchLoader.refreshAsync((TrainingListResult) adapter.getData(), new PageLoader.Callback() {
					@Override
					public void onPageLoaded(Page dataHolder) {
						TrainingListResult result = (TrainingListResult) dataHolder;
						loadingView.dismiss();
						listView.stopRefresh();
						// Failures are checked in order: request status, then whether the reply
						// parsed, then the server's success flag. Only the first failing check
						// shows a message, and the old list stays in place.
						if(!result.isValid()){
							if(!result.getRequest().isSelected()){ 
								MainNavConfig.appHelper.showRequestError(CourseSearchActivity.this);
							}else if(!result.getEntry().isOk()){
								MainNavConfig.appHelper.showDataError(CourseSearchActivity.this);
							}else if(!result.getEntry().isSuccess()){
								MainNavConfig.appHelper.showServerMessage(CourseSearchActivity.this,result.getEntry().getCode(),result.getEntry().getMessage());
							}
						}else{
							// The valid result replaces the adapter's data object as a whole, so
							// the next search refreshes into this result.
							adapter.setData(result);
							adapter.notifyDataSetChanged();
							listView.setRefreshTime(adapter.getData()
									.getTimestamp());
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
			// The tapped position is used directly as the index into the adapter's items.
			TrainingListResult.TrainingItem item = (TrainingListResult.TrainingItem) adapter.getData().getItems().get(position);
			// The item is passed to "course_detail" as the single element of the argument array.
			MainNavConfig.appHelper.load(CourseSearchActivity.this,"course_detail","",new Object[]{item});
		}
	};

	private CheckedChangeListener searchClickListener = new CheckedChangeListener() {
		@Override
		public void onCheckedChanged(View view, boolean isChecked) {
			// Only the trimmed text is checked for emptiness, so input made only of spaces is
			// refused with a toast.
			String skey = searchInput.getText().toString().trim();
			if (Strings.isEmpty(skey)) {
				UiHelper.showLongToast(CourseSearchActivity.this, "请输入搜索内容");
			} else {
				loadingView.show(2, "搜索中,请稍候...");
				// Requests page 1 with the text as typed, URL-encoded as UTF-8, and appends
				// pagesize=1000 so that one request can return up to 1000 matches.
				searchLoader.setPath(MainNavConfig.apiConfig.buildSignedParam(
						"train_list", MainNavConfig.session.getSessionId(), 1,
						UrlCodec.encode(searchInput.getText().toString(), "utf-8"))+"&pagesize=1000");
				// Going through onRefresh reuses its network check and result handling. That
				// method is what dismisses the loading dialog shown above.
				listListener.onRefresh();
			}
		}
	};

	private OnEditorActionListener editorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A Send action or an Enter key both go through performClick, so keyboard and button
			// share one search path. The event is null for editor actions, which is why it is
			// checked before use.
			if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				searchButton.performClick();
				return true;
			}
			return false;
		}
	};
}
