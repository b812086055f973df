package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.UrlRouter;
import cn.gov.zalmetor.study.adapter.OntrainAdapter;
import cn.gov.zalmetor.study.model.ActivityList;
import cn.gov.zalmetor.study.model.ActivityLoader;

import com.galvalix.util.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;

/**
 * Online training list that works like the notice list. Cached data shows first, pulling down
 * reloads and pulling up appends.
 */
public class OntrainActivity extends BaseActivity {
	private MyTitleView titleView;
	MyListView listView;
	OntrainAdapter adapter;
	private ListItemAdapter.ItemClickListener listHelper;
	private ActivityLoader loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ontrain_activity);

		titleView = findViewById(R.id.ontrain_mytitle);
		titleView.setTitle("网络培训");
		titleView.setOnTitleButtonListener(titleListener);
		titleView.setLeftButtonText("返回");
		titleView.setRightButtonVisible(false);

		listView = findViewById(R.id.ontrain_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setListViewListener(listListener);

		loader = new ActivityLoader(this);
		// The URL and the cache below take the same key, user id and empty third argument. They
		// must stay in step so the cache matches this list.
		loader.setUrl(MainNavConfig.apiConfig.getUrl("ontrain_list", MainNavConfig.navHelper.getUserId(), ""));

		adapter = new OntrainAdapter(this);
		adapter.setItemClickListener(listHelper);
		// Cached text is parsed here and handed to the adapter, so the list renders before any
		// request.
		adapter.setData((ActivityList) loader.parseCache(MainNavConfig.apiConfig.getCache("ontrain_list", MainNavConfig.navHelper.getUserId(), "")));

		listView.setAdapter(adapter);
		listView.setRefreshTime(adapter.getData().getRefreshTime());
		// Load-more is enabled only when the cached list is not empty.
		if (((ActivityList) adapter.getData()).getItems().size() > 0) {
			listView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Refreshes only when the data says it is stale, checked 100 ms after resume.
				if (((ActivityList) adapter.getData()).needsRefresh()) {
					listView.startRefresh();
				}
			}
		}, 100);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loader != null) {
			loader.cancel();
		}
	}

	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {

		@Override
		public void onLeftButtonClick() {
			onBackPressed();
		}

		@Override
		public void onRightButtonClick() {
		}
	};

	private MyListView.ListViewListener listListener = new MyListView.ListViewListener() {
		@Override
		public void onRefresh() {
			if (!NetworkUtils.isNetworkAvailable(OntrainActivity.this)) {
				UrlRouter appHelper = MainNavConfig.appHelper;
				appHelper.showNetworkError(OntrainActivity.this);
				// No callback comes without a request, so the indicator is closed here after 500
				// ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.stopRefresh();
					}
				}, 500);

			} else {

				loader.refreshAsync((ActivityList) adapter.getData(), new PageLoader.Callback() {
					@Override
					public void onPageLoaded(Page data) {
						ActivityList newInfo = (ActivityList) data;
						listView.stopRefresh();

						// The order of checks is HTTP status, then parse validity, then result
						// code, and only the first failure is shown.
						if (!newInfo.isSuccess()) {
							if (!newInfo.getHttpStatus().isOk()) {
								UrlRouter appHelper = MainNavConfig.appHelper;
								appHelper.showRequestFailed(OntrainActivity.this);

							} else {
								if (!newInfo.getResult().isValid()) {
									UrlRouter appHelper = MainNavConfig.appHelper;
									appHelper.showParseError(OntrainActivity.this);
								} else {
									if (!newInfo.getResult().isSuccess()) {
										UrlRouter appHelper = MainNavConfig.appHelper;
										appHelper.showError(OntrainActivity.this, newInfo.getResult().getCode(), newInfo.getResult().getMessage());
									}
								}
							}
						} else {
							// Same content key means the screen is left as it is.
							if (((ActivityList) adapter.getData()).isSameContent(newInfo.getContentKey())) {
								UrlRouter appHelper = MainNavConfig.appHelper;
								appHelper.showNoNewData(OntrainActivity.this);
							} else {
								// The adapter's data is replaced wholesale, discarding any
								// appended pages.
								adapter.setData(newInfo);
								adapter.notifyDataSetChanged();

								listView.setRefreshTime(((ActivityList) adapter.getData()).getRefreshTime());

								if (((ActivityList) adapter.getData()).getItems().size() > 0)

									listView.setPullLoadEnable(true);
							}
						}
					}
				});
			}
		}

		@Override
		public void onLoadMore() {
			if (!NetworkUtils.isNetworkAvailable(OntrainActivity.this)) {
				UrlRouter appHelper = MainNavConfig.appHelper;
				appHelper.showNetworkError(OntrainActivity.this);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						listView.stopLoadMore();

					}
				}, 500);

			} else {
				loader.loadNextAsync((ActivityList) adapter.getData(), new PageLoader.Callback() {
					@Override
					public void onPageLoaded(Page data) {
						ActivityList newInfo = (ActivityList) data;

						listView.stopLoadMore();

						if (!newInfo.isSuccess()) {
							if (!newInfo.getHttpStatus().isOk()) {
								UrlRouter appHelper = MainNavConfig.appHelper;
								appHelper.showRequestFailed(OntrainActivity.this);
							} else {
								if (!newInfo.getResult().isValid()) {
									UrlRouter appHelper = MainNavConfig.appHelper;
									appHelper.showParseError(OntrainActivity.this);
								} else {
									if (!newInfo.getResult().isSuccess()) {
										UrlRouter appHelper = MainNavConfig.appHelper;
										appHelper.showError(OntrainActivity.this, newInfo.getResult().getCode(), newInfo.getResult().getMessage());
									}
								}
							}
						} else {

							// New items are appended one by one into the current list. An empty
							// page means there is no more data.
							if (newInfo.getItems().size() != 0) {
								for (int i = 0; i < newInfo.getItems().size(); ++i) {
									((ActivityList) adapter.getData()).addItem((ActivityList.ActivityItem) newInfo.getItems().get(i));
								}
								adapter.notifyDataSetChanged();
							} else {
								UrlRouter appHelper = MainNavConfig.appHelper;
								appHelper.showNoMoreData(OntrainActivity.this);
							}
						}
					}
				});
			}
		}

		@Override
		public void onItemClick2(int position) {
			ActivityList.ActivityItem activityItem = (ActivityList.ActivityItem) ((ActivityList) adapter.getData()).getItems().get(position);
			UrlRouter appHelper = MainNavConfig.appHelper;
			// The detail page is opened by route name with the item id boxed as its only argument.
			appHelper.openPage(OntrainActivity.this, "ontrain_detail", "", new Object[]{Integer.valueOf(activityItem.getId())});
		}
	};

}
