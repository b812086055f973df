/*
 * Shows a paged, pull-to-refresh list of study comments. onCreate binds a CommentListLoader to a
 * signed "study_comment" path and fills the adapter at once from loadPage. onResume starts a
 * refresh once that data has expired. A refresh replaces the adapter's page unless the reply text
 * matches it, while load-more appends the next page's items into the same data object. Both
 * callbacks turn an invalid result into at most one notice, and onDestroy cancels the loader.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.LessonCommentAdapter;
import cn.gov.zalmetor.study.model.CommentListLoader;
import cn.gov.zalmetor.study.model.CommentListResult;

import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;
import com.tools.util.Values;

public class LessonCommentActivity extends BaseActivity {
	
	MyListView listView;
	
	LessonCommentAdapter adapter;
	
	private CommentListLoader commentLoader;
	
	private MyTitleView titleView; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_comment_activity);
		
		titleView = (MyTitleView)findViewById(R.id.lesson_comment_mytitle);
		titleView.setTitle("课程评价");
		titleView.setTitleListener(titleListener);
		titleView.setLeftText("返回");
		titleView.setRightButtonsVisible(false);
		
		listView = (MyListView) findViewById(R.id.lesson_comment_list);
		
		listView.setPullRefreshEnabled(true);
		// Load-more starts off and is switched on only once a shown page holds at least one item,
		// here or after a refresh.
		listView.setLoadMoreEnabled(false);
		listView.setActionListener(listListener);
		
		commentLoader = new CommentListLoader(LessonCommentActivity.this);
		commentLoader.setPath(MainNavConfig.apiConfig.buildSignedParam(
				"study_comment",
				MainNavConfig.session.getSessionId()));
		
		adapter = new LessonCommentAdapter(LessonCommentActivity.this);
		adapter.setListener(itemListener);
		// The first page comes from loadPage, using a URL built from the same key and session id
		// as the loader's path. The cast assumes the loader yields a CommentListResult.
		adapter.setData((CommentListResult) commentLoader.loadPage(MainNavConfig.apiConfig
				.buildUrl("study_comment",
						MainNavConfig.session.getSessionId())));
		
		listView.setAdapter(adapter);
		listView.setRefreshTime(adapter.getData().getTimestamp());
		if (adapter.getData().getItems().size() > 0) {
			listView.setLoadMoreEnabled(true);
		}
	}
	
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
		@Override
		public final void onLeftButtonClick() {
			onBackPressed(); 
		}

		@Override
		public final void onRightButtonClick() {}
	};
	
	@Override
	public void onResume() {
		super.onResume();
				
		// The check runs 100 ms after resume on this thread's handler. Only expired data starts a
		// refresh, so coming back to fresh data keeps the current list.
		new Handler().postDelayed(new Runnable(){
			public void run() {  
				if (adapter.getData().isExpired())
				{
					listView.startRefresh();
				} 
			} 
		}, 100);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy before onCreate reached the loader's creation.
		if (commentLoader != null) {
			commentLoader.cancel();
		}
	}

	private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
		@Override
		public final void onItemClick2(int position) {}

		@Override
		public final void onRefresh() {
			// When offline, the notice shows at once but the indicator stops 500 ms later rather
			// than immediately.
			if (!NetworkUtils.isConnected(LessonCommentActivity.this)) {
				MainNavConfig.appHelper.showNoNetwork(LessonCommentActivity.this);
				new Handler().postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	listView.stopRefresh();
	                }
	            }, 500);
			} else {
				// The current data is passed in so the loader can build the refresh from it, and
				// the callback gets the resulting page.
				commentLoader.refreshAsync(adapter.getData(), new PageLoader.Callback() {
					@Override
					public void onPageLoaded(Page page) {
						CommentListResult result = (CommentListResult) page;
						listView.stopRefresh();
						// The checks run in order: an unselected request gives a request error, a
						// non-ok entry gives a data error, and a non-success entry shows the
						// server's code and message. An invalid result that passes all three shows
						// nothing.
						if (!result.isValid()) {
							if (!result.getRequest().isSelected()) {
								MainNavConfig.appHelper.showRequestError(LessonCommentActivity.this);
							} else if (!result.getEntry().isOk()) {
								MainNavConfig.appHelper.showDataError(LessonCommentActivity.this);
							} else if (!result.getEntry().isSuccess()) {
								MainNavConfig.appHelper.showServerMessage(LessonCommentActivity.this, result.getEntry().getCode(), result
										.getEntry().getMessage());
							}
						} else {
							// A reply whose text equals the shown page's keeps the list and shows
							// a notice. Otherwise the new page replaces the data and the refresh
							// time.
							if (adapter.getData().matchesResponse(result.getResponseText())) {
								MainNavConfig.appHelper.showNoNewData(LessonCommentActivity.this);
							} else {	
								adapter.setData(result);
								adapter.notifyDataSetChanged();
								listView.setRefreshTime(adapter.getData().getTimestamp());
								if (adapter.getData().getItems().size() > 0) {
									listView.setLoadMoreEnabled(true);
								}
							}
						}
					}
				});
			}
		}

		@Override
		public final void onLoadMore() {
			if (!NetworkUtils.isConnected(LessonCommentActivity.this)) {
				MainNavConfig.appHelper.showNoNetwork(LessonCommentActivity.this);
				new Handler().postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	listView.stopLoadMore();
	                }
	            }, 500);
			} else {
				commentLoader.loadNextAsync(adapter.getData(), new PageLoader.Callback() {
					@Override
					public void onPageLoaded(Page page) {
						CommentListResult result = (CommentListResult) page;
						listView.stopLoadMore();
						if (!result.isValid()) {
							if (!result.getRequest().isSelected()) {
								MainNavConfig.appHelper.showRequestError(LessonCommentActivity.this);
							} else if (!result.getEntry().isOk()) {
								MainNavConfig.appHelper.showDataError(LessonCommentActivity.this);
							} else if (!result.getEntry().isSuccess()) {
								MainNavConfig.appHelper.showServerMessage(LessonCommentActivity.this, result.getEntry().getCode(), result.getEntry().getMessage());
							}
						} else {
							// An empty next page only shows a notice, and load-more stays enabled.
							if (result.getItems().size() == 0) {
								MainNavConfig.appHelper.showNoMoreData(LessonCommentActivity.this);
							} else {
								// Items are added to the adapter's existing data object, so 10
								// shown plus 5 returned gives 15 rows.
								for (int i = 0; i < result.getItems().size(); ++i) {
									adapter.getData().addItem(result.getItems().get(i));
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
	};
	
	private ListItemAdapter.ItemClickListener itemListener = new ListItemAdapter.ItemClickListener() {
		@Override
		public final void onItemLongClick(int position) {}

		@Override
		public final void onItemClick(int id, String extra) {
			// The extra string is parsed as the lesson id, falling back to 0 when it cannot be
			// read. The id argument is not used.
			int lessonId = Values.toIntOrDefault(extra, 0);
			MainNavConfig.appHelper.load(LessonCommentActivity.this, "lesson_detail", "", new Object[] { lessonId });
		} 
	};
	
}
