/*
 * Shows the online training list. It follows the same pattern as the notice list: a cached page on
 * create, a refresh when that page has expired or the user pulls down, and load more that appends
 * items. Unlike the notice screen, the cached page is looked up by a URL passed to loadPage, while
 * the request path is set separately with setPath. Tapping a row opens the ontrain_detail route
 * with the item's id.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.UrlRouter;
import cn.gov.zalmetor.study.adapter.OntrainAdapter;
import cn.gov.zalmetor.study.model.ActivityList;
import cn.gov.zalmetor.study.model.ActivityLoader;

import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;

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
		titleView.setTitleListener(titleListener);
		titleView.setLeftText("返回");
		titleView.setRightButtonsVisible(false);

		listView = findViewById(R.id.ontrain_list);
		listView.setPullRefreshEnabled(true);
		// Load more stays disabled until there are items to page past; it is enabled at the end of
		// onCreate and after a changed refresh.
		listView.setLoadMoreEnabled(false);
		listView.setActionListener(listListener);

		loader = new ActivityLoader(this);
		// The URL and the cache below take the same key, session id and empty third argument. They
		// must stay in step so the cache matches this list.
		loader.setPath(MainNavConfig.apiConfig.buildSignedParam("ontrain_list", MainNavConfig.session.getSessionId(), ""));

		adapter = new OntrainAdapter(this);
		adapter.setListener(listHelper);
		// loadPage is given the unsigned URL, so the page shown first comes from what is stored
		// under that URL, not from a network reply.
		adapter.setData((ActivityList) loader.loadPage(MainNavConfig.apiConfig.buildUrl("ontrain_list", MainNavConfig.session.getSessionId(), "")));

		listView.setAdapter(adapter);
		// The refresh time shown is the timestamp of the cached page.
		listView.setRefreshTime(adapter.getData().getTimestamp());
		if (((ActivityList) adapter.getData()).getItems().size() > 0) {
			listView.setLoadMoreEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The check waits 100 ms and starts a refresh only for expired data.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (((ActivityList) adapter.getData()).isExpired()) {
					listView.startRefresh();
				}
			}
		}, 100);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loader != null) {
			// The loader's work is cancelled when the screen is destroyed, which also covers the
			// asynchronous calls below.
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

	private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
		@Override
		public void onRefresh() {
			if (!NetworkUtils.isConnected(OntrainActivity.this)) {
				UrlRouter appHelper = MainNavConfig.appHelper;
				appHelper.showNoNetwork(OntrainActivity.this);
				// With no network, the user is told at once, and the spinner is stopped after 500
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
						// Stopping first means the spinner ends whether the branches below show an
						// error or update the list.
						listView.stopRefresh();

						// An invalid page is checked in a fixed order: request not selected, then
						// entry not ok, then entry not successful. An invalid page that passes all
						// three checks shows nothing.
						if (!newInfo.isValid()) {
							if (!newInfo.getRequest().isSelected()) {
								UrlRouter appHelper = MainNavConfig.appHelper;
								appHelper.showRequestError(OntrainActivity.this);

							} else {
								if (!newInfo.getEntry().isOk()) {
									UrlRouter appHelper = MainNavConfig.appHelper;
									appHelper.showDataError(OntrainActivity.this);
								} else {
									if (!newInfo.getEntry().isSuccess()) {
										UrlRouter appHelper = MainNavConfig.appHelper;
										appHelper.showServerMessage(OntrainActivity.this, newInfo.getEntry().getCode(), newInfo.getEntry().getMessage());
									}
								}
							}
						} else {
							// Same response text means the screen is left as it is.
							if (((ActivityList) adapter.getData()).matchesResponse(newInfo.getResponseText())) {
								UrlRouter appHelper = MainNavConfig.appHelper;
								appHelper.showNoNewData(OntrainActivity.this);
							} else {
								// A changed reply replaces the data as a whole and resets the
								// refresh time to its timestamp.
								adapter.setData(newInfo);
								adapter.notifyDataSetChanged();

								listView.setRefreshTime(((ActivityList) adapter.getData()).getTimestamp());

								// This if has no braces, so only the next statement depends on it.
								// Load more is enabled when items exist and never disabled here.
								if (((ActivityList) adapter.getData()).getItems().size() > 0)

									listView.setLoadMoreEnabled(true);
							}
						}
					}
				});
			}
		}

		@Override
		public void onLoadMore() {
			if (!NetworkUtils.isConnected(OntrainActivity.this)) {
				UrlRouter appHelper = MainNavConfig.appHelper;
				appHelper.showNoNetwork(OntrainActivity.this);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						listView.stopLoadMore();

					}
				}, 500);

			} else {
				// The current data is passed so the loader can work out which page comes next.
				loader.loadNextAsync((ActivityList) adapter.getData(), new PageLoader.Callback() {
					@Override
					public void onPageLoaded(Page data) {
						ActivityList newInfo = (ActivityList) data;

						listView.stopLoadMore();

						if (!newInfo.isValid()) {
							if (!newInfo.getRequest().isSelected()) {
								UrlRouter appHelper = MainNavConfig.appHelper;
								appHelper.showRequestError(OntrainActivity.this);
							} else {
								if (!newInfo.getEntry().isOk()) {
									UrlRouter appHelper = MainNavConfig.appHelper;
									appHelper.showDataError(OntrainActivity.this);
								} else {
									if (!newInfo.getEntry().isSuccess()) {
										UrlRouter appHelper = MainNavConfig.appHelper;
										appHelper.showServerMessage(OntrainActivity.this, newInfo.getEntry().getCode(), newInfo.getEntry().getMessage());
									}
								}
							}
						} else {

							// Each new item is appended to the data the adapter already holds,
							// then the list is redrawn once. An empty page means there is nothing
							// more to fetch.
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
			// The position indexes the adapter's items directly.
			ActivityList.ActivityItem activityItem = (ActivityList.ActivityItem) ((ActivityList) adapter.getData()).getItems().get(position);
			UrlRouter appHelper = MainNavConfig.appHelper;
			// The id is boxed to an Integer inside an Object array, the argument list the router
			// takes for ontrain_detail, with an empty string as the second argument.
			appHelper.load(OntrainActivity.this, "ontrain_detail", "", new Object[]{Integer.valueOf(activityItem.getId())});
		}
	};

}
