/*
 * Shows the notice list. It starts from the cached page at once and refreshes from the server when
 * that page has expired or when the user pulls down. A refresh replaces the whole list unless the
 * reply text matches what is shown. Loading more appends the next page's items. Both paths report
 * a failed page the same way: a request error first, then a data error, then the server's own code
 * and message. Tapping a row opens its title and link through the router.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.UrlRouter;
import cn.gov.zalmetor.study.adapter.NotiAdapter;
import cn.gov.zalmetor.study.model.LinkListParser;
import cn.gov.zalmetor.study.model.LinkListResponse;

import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;

public class NotiActivity extends BaseActivity {
	private MyTitleView titleView;
	MyListView listView;
	NotiAdapter adapter;
	private ListItemAdapter.ItemClickListener listHelper;
	private LinkListParser loader;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noti_activity);

		titleView = findViewById(R.id.noti_mytitle);
		titleView.setTitle("通知公告");
		titleView.setTitleListener(titleListener);
		titleView.setLeftText("返回");
		titleView.setRightButtonsVisible(false);

		listView = findViewById(R.id.noti_list);
		listView.setPullRefreshEnabled(true);
		// Load more stays off until the list has at least one item; onCreate and a changed refresh
		// turn it on.
		listView.setLoadMoreEnabled(false);
		listView.setActionListener(listListener);


		// Cache and URL are both keyed by "noti" plus the session id, so each user sees their own
		// cached list.
		loader = new LinkListParser(this);
		loader.setKey(MainNavConfig.apiConfig.buildUrl("noti", MainNavConfig.session.getSessionId()));
		loader.setPath(MainNavConfig.apiConfig.buildSignedParam("noti", MainNavConfig.session.getSessionId()));

		adapter = new NotiAdapter(this);
		adapter.setListener(listHelper);
		// loadCurrent supplies the stored page for the key set above, so the list fills before any
		// network call.
		adapter.setData((LinkListResponse) loader.loadCurrent());

		listView.setAdapter(adapter);
		listView.setRefreshTime(adapter.getData().getTimestamp());
		if (((LinkListResponse) adapter.getData()).getItems().size() > 0) {
			listView.setLoadMoreEnabled(true);
		}
	}


	@Override
	public void onResume() {
		super.onResume();

		// After 100 ms, a refresh starts only if the shown data has expired; fresh cached data is
		// left as it is.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (((LinkListResponse) adapter.getData()).isExpired()) {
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
		public void onRightButtonClick() {
		}

		@Override
		public void onLeftButtonClick() {
			onBackPressed();
		}
	};

	private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
		@Override
		public void onRefresh() {
			if (!NetworkUtils.isConnected(NotiActivity.this)) {
				UrlRouter appHelper = MainNavConfig.appHelper;
				appHelper.showNoNetwork(NotiActivity.this);
				// With no network, the message shows at once and the refresh spinner is stopped
				// 500 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.stopRefresh();
					}
				}, 500);

			} else {

				loader.refreshAsync((LinkListResponse) adapter.getData(), new PageLoader.Callback() {
					@Override
					public void onPageLoaded(Page data) {
						LinkListResponse newInfo = (LinkListResponse) data;
						// The spinner stops before the reply is examined, so it ends on every
						// outcome, valid or not.
						listView.stopRefresh();

						// If the page is invalid while the request was selected and the entry is
						// both ok and successful, none of the branches shows a message.
						if (!newInfo.isValid()) {
							if (!newInfo.getRequest().isSelected()) {
								UrlRouter appHelper = MainNavConfig.appHelper;
								appHelper.showRequestError(NotiActivity.this);

							} else {
								if (!newInfo.getEntry().isOk()) {
									UrlRouter appHelper = MainNavConfig.appHelper;
									appHelper.showDataError(NotiActivity.this);

								} else {
									if (!newInfo.getEntry().isSuccess()) {
										UrlRouter appHelper = MainNavConfig.appHelper;
										appHelper.showServerMessage(NotiActivity.this,
												newInfo.getEntry().getCode(),
												newInfo.getEntry().getMessage());
									}
								}
							}
						} else {

							// A reply whose text equals the shown list's leaves the adapter untouched
							// and only tells the user there is nothing new.
							if (((LinkListResponse) adapter.getData()).matchesResponse(newInfo.getResponseText())) {

								UrlRouter appHelper = MainNavConfig.appHelper;
								appHelper.showNoNewData(NotiActivity.this);

							} else {
								// The reply replaces the adapter's data as a whole. Load more is
								// only ever turned on here, never off.
								adapter.setData(newInfo);
								adapter.notifyDataSetChanged();

								listView.setRefreshTime(((LinkListResponse) adapter.getData()).getTimestamp());

								if (((LinkListResponse) adapter.getData()).getItems().size() > 0) {
									listView.setLoadMoreEnabled(true);
								}
							}
						}
					}
				});
			}
		}

		@Override
		public void onLoadMore() {
			if (!NetworkUtils.isConnected(NotiActivity.this)) {
				UrlRouter appHelper = MainNavConfig.appHelper;
				appHelper.showNoNetwork(NotiActivity.this);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.stopLoadMore();
					}
				}, 500);

			} else {

				loader.loadNextAsync((LinkListResponse) adapter.getData(), new PageLoader.Callback() {
					@Override
					public void onPageLoaded(Page data) {
						LinkListResponse newInfo = (LinkListResponse) data;
						listView.stopLoadMore();

						if (!newInfo.isValid()) {
							if (!newInfo.getRequest().isSelected()) {
								UrlRouter appHelper = MainNavConfig.appHelper;
								appHelper.showRequestError(NotiActivity.this);
							} else {
								if (!newInfo.getEntry().isOk()) {
									UrlRouter appHelper = MainNavConfig.appHelper;
									appHelper.showDataError(NotiActivity.this);

								} else {
									if (!newInfo.getEntry().isSuccess()) {
										UrlRouter appHelper = MainNavConfig.appHelper;
										appHelper.showServerMessage(NotiActivity.this, newInfo.getEntry().getCode(), newInfo.getEntry().getMessage());
									}
								}
							}
						} else {
							// Items are added one at a time into the list the adapter already
							// holds. An empty page shows "no more data" and leaves load more
							// enabled.
							if (newInfo.getItems().size() != 0) {
								for (int i = 0; i < newInfo.getItems().size(); ++i) {
									((LinkListResponse) adapter.getData()).addItem((LinkListResponse.LinkItem) newInfo.getItems().get(i));
								}
								adapter.notifyDataSetChanged();
							} else {
								UrlRouter appHelper = MainNavConfig.appHelper;
								appHelper.showNoMoreData(NotiActivity.this);
							}
						}
					}
				});
			}
		}

		@Override
		public void onItemClick2(int position) {
			// The position is used directly as an index into the adapter's items.
			LinkListResponse.LinkItem linkItem = (LinkListResponse.LinkItem) ((LinkListResponse) adapter.getData()).getItems().get(position);

			UrlRouter appHelper = MainNavConfig.appHelper;
			appHelper.load(NotiActivity.this,
					linkItem.getTitle(),
					linkItem.getLinkUrl());

		}
	};

}
