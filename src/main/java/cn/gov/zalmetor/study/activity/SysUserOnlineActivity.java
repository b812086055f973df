/*
 * Shows a paged, pull-to-refresh list of active users for the current session. onCreate sets up
 * the title bar and builds a loader on a signed "sys_useronline" path. It then fills the adapter
 * synchronously from loadPage and turns on load-more only if that first page has items. From then
 * on the list view's listener drives the screen: refresh replaces the adapter's data, load-more
 * appends to it, and an item click opens "sys_userinfo" for that user. onResume starts a refresh
 * only when the held data reports itself expired, and onDestroy cancels the loader.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.SysUserOnlineAdapter;
import cn.gov.zalmetor.study.model.ActiveUserList;
import cn.gov.zalmetor.study.model.ActiveUserLoader;

import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;

public class SysUserOnlineActivity extends BaseActivity {
	
	private MyTitleView titleView;
	
	/**
	 * Left package-visible and reassigned in onCreate; the anonymous listeners below read these
	 * fields when they fire, so they must not run before onCreate has set them.
	 */
	MyListView listView;
	SysUserOnlineAdapter adapter;
	private ActiveUserLoader dataLoader;
	private ListItemAdapter.ItemClickListener itemListener;

	// 补充OnTitleButtonListener 类,重写抽象方法
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
		@Override
		public final void onLeftButtonClick() {
			onBackPressed();
		}
		@Override
		public final void onRightButtonClick() {}
	};
	
	// 实现 MyListView.MyListViewListener 接口
	private MyListView.MyListViewListener refreshListener = new MyListView.MyListViewListener() {
		@Override
		public final void onRefresh() {
			// When offline, no request is made, but the list has already started its refresh
			// animation, so the animation still has to be stopped.
			if (!NetworkUtils.isConnected(SysUserOnlineActivity.this)) {
				MainNavConfig.appHelper.showNoNetwork(SysUserOnlineActivity.this);
				//延迟0.5秒关闭刷新动画
				new Handler().postDelayed(new Runnable() {
					public final void run() {
						listView.stopRefresh();
					}
				}, 500);
			} else {
				// The current data is handed to the loader with the request. stopRefresh is called
				// at the top of the callback, so the spinner closes whether the reply is valid or
				// not.
				dataLoader.refreshAsync(adapter.getData(), new PageLoader.Callback() {
					@Override
					public final void onPageLoaded(Page data) {
						ActiveUserList items = (ActiveUserList) data;
						listView.stopRefresh();
						// Errors are checked in order, and the first failed check picks the
						// message: request not selected, then entry not OK, then entry not
						// successful (server code and message). An invalid page that passes all
						// three checks shows nothing.
						if (!items.isValid()) {
							if (!items.getRequest().isSelected()) {
								MainNavConfig.appHelper.showRequestError(SysUserOnlineActivity.this);
							} else if (!items.getEntry().isOk()) {
								MainNavConfig.appHelper.showDataError(SysUserOnlineActivity.this);
							} else if (!items.getEntry().isSuccess()) {
								MainNavConfig.appHelper.showServerMessage(SysUserOnlineActivity.this, items.getEntry().getCode(), items.getEntry().getMessage());
							}
						} else {
							// A valid refresh replaces the whole data object. The refresh time
							// then comes from the new data's timestamp.
							adapter.setData(items);
							adapter.notifyDataSetChanged();
							listView.setRefreshTime(adapter.getData().getTimestamp());
							// Load-more is only ever switched on here. An empty refresh after a
							// non-empty one leaves it enabled.
							if (adapter.getData().getItems().size() > 0) {
								//启用加载更多
								listView.setLoadMoreEnabled(true);
							}
							// The total in the toast comes from the reply's getCount, which is a
							// separate value from the size of its item list.
							MainNavConfig.appHelper.showToast(SysUserOnlineActivity.this, "总共:" + items.getCount() + "条");
						}
					}
				});
			}
		}
		@Override
		public final void onLoadMore() {
			if (!NetworkUtils.isConnected(SysUserOnlineActivity.this)) {
				MainNavConfig.appHelper.showNoNetwork(SysUserOnlineActivity.this);
				//延迟0.5秒关闭刷新动画
				new Handler().postDelayed(new Runnable() {
					public final void run() {
						listView.stopLoadMore();
					}
				}, 500);
			} else {
				dataLoader.loadNextAsync(adapter.getData(), new PageLoader.Callback() {
					@Override
					public final void onPageLoaded(Page data) {
						ActiveUserList items = (ActiveUserList) data;
						listView.stopLoadMore();
						if (!items.isValid()) {
							if (!items.getRequest().isSelected()) {
								MainNavConfig.appHelper.showRequestError(SysUserOnlineActivity.this);
							} else if (!items.getEntry().isOk()) {
								MainNavConfig.appHelper.showDataError(SysUserOnlineActivity.this);
							} else if (!items.getEntry().isSuccess()) {
								MainNavConfig.appHelper.showServerMessage(SysUserOnlineActivity.this, items.getEntry().getCode(), items.getEntry().getMessage());
							}
						} else if (items.getItems().size() != 0) {
							for (int curpos = 0; curpos < items.getItems().size(); curpos++) {
								adapter.getData().addItem(items.getItems().get(curpos));
							}
							adapter.notifyDataSetChanged();
						} else {
							MainNavConfig.appHelper.showNoMoreData(SysUserOnlineActivity.this);
						}
					}
				});
			}
		}
		@Override
		public final void onItemClick2(int position) {
			// The position indexes the adapter's item list directly. The user's id is the only
			// argument passed to the "sys_userinfo" screen.
			ActiveUserList.ActiveUser item = adapter.getData().getItems().get(position);
			MainNavConfig.appHelper.load(SysUserOnlineActivity.this, "sys_userinfo", "", new Object[] {item.getUserId()});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//不要忘了加载activity的界面
		setContentView(R.layout.sys_user_online_activity);

		titleView = (MyTitleView) findViewById(R.id.sys_user_online_mytitle);
		titleView.setTitle("在线");
		titleView.setTitleListener(titleListener);
		
		titleView.setLeftText("返回");
		titleView.setRightButtonsVisible(false);

		listView = (MyListView) findViewById(R.id.sys_user_online_list);
		listView.setPullRefreshEnabled(true);
		listView.setLoadMoreEnabled(false);
		listView.setActionListener(refreshListener);

		this.dataLoader = new ActiveUserLoader(this);
		this.dataLoader.setPath(MainNavConfig.apiConfig.buildSignedParam("sys_useronline", MainNavConfig.session.getSessionId()));
		this.adapter = new SysUserOnlineAdapter(this);
		this.adapter.setListener(this.itemListener);
		// The first page is loaded synchronously, before the adapter is attached, so the first
		// draw and the refresh time set below already use it.
		this.adapter.setData((ActiveUserList) this.dataLoader.loadPage(MainNavConfig.apiConfig.buildUrl("sys_useronline", MainNavConfig.session.getSessionId())));

		listView.setAdapter(adapter);
		listView.setRefreshTime(adapter.getData().getTimestamp());
		if (adapter.getData().getItems().size() > 0) {
			listView.setLoadMoreEnabled(true);
		}
	}
	
	public void onResume() {
		super.onResume();

		// Runs 100 ms after resuming. An expired page is reloaded by starting the list's refresh,
		// which leads into the onRefresh path above.
		new Handler().postDelayed(new Runnable() {
			public final void run() {
				if (adapter.getData().isExpired()) {
					listView.startRefresh();
				}
			}
		}, 100);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a loader that was never created; cancel stops the loader's work
		// when the screen goes away.
		if (this.dataLoader != null) dataLoader.cancel();
	}

}
