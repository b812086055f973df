/*
 * Shows the detail list of one online training, lets the user sign up for it, and opens a player
 * for a chosen lesson. onCreate reads the required "id" extra, fills the adapter with a first page
 * from the detail loader and sets up the list. Each onResume schedules listListener.onRefresh,
 * which refreshes that same loader asynchronously and swaps in the new page only when it is valid
 * and differs from the current one. The title's right button sends a separate sign-up request
 * after a confirm dialog. A list click copies the row's video fields into a Course.Lesson and
 * picks one of three player activities by its threeScreen value.
 */
package cn.gov.zalmetor.study.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.OntrainDetailAdapter;
import cn.gov.zalmetor.study.c.Course;
import cn.gov.zalmetor.study.model.TopicDetailParser;
import cn.gov.zalmetor.study.model.TopicDetailResponse;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.UiHelper;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;
import com.tools.util.Models;
import com.tools.util.Strings;

public class OntrainDetailActivity extends BaseActivity {
	// 头部
	private MyTitleView titleView;
	// List
	private MyListView listView;
	// Adapter
	private OntrainDetailAdapter adapter;
	// loader
	private TopicDetailParser loader;
	// ontrainId
	private int ontrainId;
	// lessonCode
	private String lessonCode;
	// ProgressDialog
	LoadingDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without an "id" extra the screen shows a toast and closes; the early return leaves
		// loader null, which is why onDestroy checks it.
		super.onCreate(savedInstanceState);
		// 参数有ID
		if (!getIntent().getExtras().containsKey("id")) {
			UiHelper.showShortToast(this, "参数出错了!");
			finish();
			return;
		}
		// Get
		ontrainId = getIntent().getExtras().getInt("id");
		// The code is made once per screen instance, and every lesson opened from this list is
		// given the same value under "LessonCode".
		lessonCode = "android_" + Strings.randomHex();

		setContentView(R.layout.lesson_subject_detail_activity);
		// init View
		titleView = (MyTitleView) findViewById(R.id.lesson_subject_detail_mytitle);
		titleView.setTitle("网络培训详情");
		titleView.setTitleListener(this.titleListener);
		titleView.setLeftText("返回");
		titleView.setRightText("报名");

		listView = (MyListView) findViewById(R.id.lesson_subject_detail_list);
		// Pull-to-refresh and load-more are both off, so refreshes come only from onResume, and
		// onLoadMore can stay empty.
		listView.setPullRefreshEnabled(false);
		listView.setLoadMoreEnabled(false);
		listView.setActionListener(this.listListener);

		progressDialog = new LoadingDialog(this, true);

		// Data
		loader = new TopicDetailParser(this);

		// The signed parameter becomes the loader's path, while loadPage below gets the plain URL
		// built from the same name, session id and training id.
		final String fileName = MainNavConfig.apiConfig.buildSignedParam("ontrain_detail", MainNavConfig.session.getSessionId(), ontrainId);
		loader.setPath(fileName);

		adapter = new OntrainDetailAdapter(this);
		adapter.setListener(adapterListener);
		// The first page comes straight from loadPage, so the list has data and a refresh time
		// before the first network refresh runs.
		adapter.setData((TopicDetailResponse) loader.loadPage(MainNavConfig.apiConfig.buildUrl("ontrain_detail", MainNavConfig.session.getSessionId(), ontrainId)));
		adapter.sortItems();

		listView.setAdapter(adapter);
		listView.setRefreshTime(adapter.getData().getTimestamp());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A loader that has not loaded yet refreshes after 100 ms; once it has loaded, each return
		// to the screen waits 1000 ms before refreshing.
		long delayMills = 0;
		if (!loader.isLoaded())
			delayMills = 100;
		else
			delayMills = 1000;

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 刷新数据
				listListener.onRefresh();
			}
		}, delayMills);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// loader is null when onCreate returned early for a missing id.
		if (loader != null)
			loader.cancel();
	}

	// Event Listener

	// TitleView Event
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
		@Override
		public final void onLeftButtonClick() {
			onBackPressed();
		}

		@Override
		public final void onRightButtonClick() {
			UiHelper.createConfirmCancelDialog(
					OntrainDetailActivity.this,
					"我要报名",
					"是否真的报名此培训课程?",
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							// Runs only after the user confirms; with no connection nothing is
							// sent and only the no-network message appears.
							if (!NetworkUtils.isConnected(OntrainDetailActivity.this)) {
								MainNavConfig.appHelper.showNoNetwork(OntrainDetailActivity.this);
							} else {
								progressDialog.show(2, "报名中,请稍候...");

								// This local loader shadows the field, so the sign-up request
								// leaves the detail loader and its loaded state untouched.
								final AppConfig.DataLoader loader = new AppConfig.DataLoader(OntrainDetailActivity.this, MainNavConfig.apiConfig
										.getParam("ontrain_useradd"));
								final String remoteDir = MainNavConfig.apiConfig.buildSignedParam("ontrain_useradd", MainNavConfig.session.getSessionId(), ontrainId);
								loader.setRemoteDir(remoteDir);

								loader.loadAsync(new AppConfig.DataLoader.Callback() {
									@Override
									public final void onResult(final Models.Result result) {
										// The dialog is closed before any branch, so it goes away
										// on failure as well as on success.
										progressDialog.dismiss();

										// Checks run in order and the first failure picks the
										// message: failed request, unreadable data, then a server
										// refusal with its code; only full success shows the
										// server's own message as a long toast.
										if (!result.isSelected()) {
											MainNavConfig.appHelper.showRequestError(OntrainDetailActivity.this);
										} else {
											final MainNavConfig.ApiUrlHolder holder = new MainNavConfig.ApiUrlHolder(result);
											if (!holder.isOk()) {
												MainNavConfig.appHelper.showDataError(OntrainDetailActivity.this);
											} else if (!holder.isSuccess()) {
												MainNavConfig.appHelper.showServerMessage(OntrainDetailActivity.this, holder.getCode(), holder.getMessage());
											} else {
												UiHelper.showLongToast(OntrainDetailActivity.this, holder.getMessage());
											}
										}
									}
								});
							}
						}
					}).show();
		}
	};

	// ListView Event
	MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
		@Override
		public final void onRefresh() {
			if (!NetworkUtils.isConnected(OntrainDetailActivity.this)) {
				MainNavConfig.appHelper.showNoNetwork(OntrainDetailActivity.this);

				listView.stopRefresh();
				return;
			} else {
				// The blocking dialog appears only while nothing has loaded yet; later refreshes
				// run without it.
				if (!loader.isLoaded())
					progressDialog.show(2, "读取中,请稍候...");
			}

			loader.refreshAsync((TopicDetailResponse) adapter.getData(), new PageLoader.Callback() {
				@Override
				public void onPageLoaded(Page page) {
					final TopicDetailResponse response = (TopicDetailResponse) page;

					// Both indicators are stopped before any check, so they close whatever the
					// page's outcome.
					progressDialog.dismiss();
					listView.stopRefresh();

					// The list is replaced only when the response is successful and carries a new
					// reply. A matching reply keeps the current items and refresh time.
					if (!response.isValid())
						;
					else if (((TopicDetailResponse) adapter.getData()).matchesResponse(response.getResponseText()))
						;
					else {
						adapter.setData(response);
						adapter.sortItems();
						adapter.notifyDataSetChanged();

						listView.setRefreshTime(((TopicDetailResponse) adapter.getData()).getTimestamp());
					}

					// Errors are reported apart from the list update, in the same order as the
					// sign-up reply: request, entry format, then the server result.
					if (!response.isValid()) {
						if (!response.getRequest().isSelected()) {
							MainNavConfig.appHelper.showRequestError(OntrainDetailActivity.this);
						} else if (!response.getEntry().isOk()) {
							MainNavConfig.appHelper.showDataError(OntrainDetailActivity.this);
						} else if (!response.getEntry().isSuccess()) {
							MainNavConfig.appHelper.showServerMessage(OntrainDetailActivity.this, response.getEntry().getCode(), response.getEntry()
									.getMessage());
						}
					}
				}
			});
		}

		@Override
		public final void onLoadMore() {

		}

		@Override
		public final void onItemClick2(int position) {
			// position indexes the adapter's item list directly; an item whose id is 0 opens
			// nothing.
			final TopicDetailResponse.TopicCourse detailTopicItem = (TopicDetailResponse.TopicCourse) ((TopicDetailResponse) adapter.getData()).getItems().get(position);
			if (detailTopicItem.getId() == 0)
				return;

			// Only the video fields are copied, so the Lesson's id is the video id, not the topic
			// item's id.
			Course.Lesson lessonItem = new Course.Lesson();
			lessonItem.setId(detailTopicItem.getVideoId());
			lessonItem.setTitle(detailTopicItem.getVideoTitle());
			lessonItem.setContent(detailTopicItem.getVideoContent());
			lessonItem.setVideo(detailTopicItem.getVideoFile());
			lessonItem.setThreeScreen(detailTopicItem.getThreeScreen());
			lessonItem.setLearnPosition(detailTopicItem.getLearnPosition());

			final Bundle bundle = new Bundle();
			bundle.putSerializable("LessonDetailItem", lessonItem);
			// These two keys are exactly the ones PlayActivity reads back in its onCreate.
			bundle.putString("LessonCode", lessonCode);

			// threeScreen 1 opens PlaySfpaFragmentActivity and 2 opens PlaySfpbFragmentActivity;
			// any other value, 0 included, falls back to PlayActivity.
			if (lessonItem.getThreeScreen() == 1)
				ActivityHelper.startActivityWithExtras(OntrainDetailActivity.this, PlaySfpaFragmentActivity.class, bundle);
			else if (lessonItem.getThreeScreen() == 2)
				ActivityHelper.startActivityWithExtras(OntrainDetailActivity.this, PlaySfpbFragmentActivity.class, bundle);
			else
				ActivityHelper.startActivityWithExtras(OntrainDetailActivity.this, PlayActivity.class, bundle);
		}
	};

	// adapter事件
	private ListItemAdapter.ItemClickListener adapterListener = new ListItemAdapter.ItemClickListener() {
		@Override
		public final void onItemClick(int tag, String text) {

		}

		@Override
		public final void onItemLongClick(int tag) {

		}
	};
}
