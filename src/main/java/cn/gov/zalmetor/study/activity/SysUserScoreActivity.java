/*
 * Shows one user's yearly credit records; the user is chosen by the "id" extra. onCreate closes
 * the screen with a toast if "id" is missing, then builds a loader on a signed "sys_userscore"
 * path from the session and user id and fills the adapter synchronously. Pull-to-refresh and
 * load-more are both turned off in the list view. Instead, onResume calls
 * refreshListener.onRefresh directly after 100 ms on every resume. A refresh replaces the data
 * only with a valid page that differs from what is held; load-more and item clicks do nothing.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.SysUserScoreAdapter;
import cn.gov.zalmetor.study.model.CreditYearList;
import cn.gov.zalmetor.study.model.CreditYearLoader;

import com.galvalix.app.UiHelper;
import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;

public class SysUserScoreActivity extends BaseActivity {

	private MyTitleView titleView;
	
	private int userId;
	private MyListView listView;
	private SysUserScoreAdapter adapter;
	private CreditYearLoader dataLoader;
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
	MyListView.MyListViewListener refreshListener = new MyListView.MyListViewListener() {
		@Override
		public final void onRefresh() {
			if (!NetworkUtils.isConnected(SysUserScoreActivity.this)) {
				MainNavConfig.appHelper.showNoNetwork(SysUserScoreActivity.this);
				//延迟0.5秒关闭刷新动画
				new Handler().postDelayed(new Runnable() {
					public final void run() {
						// Offline, no request is made; the delayed stopRefresh closes whatever
						// refresh state the list shows.
						listView.stopRefresh();
					}
				}, 500);
			} else {
				dataLoader.refreshAsync(adapter.getData(), new PageLoader.Callback() {
					@Override
					public final void onPageLoaded(Page data) {
						CreditYearList items = (CreditYearList) data;
						listView.stopRefresh();
						// Error replies are ignored silently. The list is replaced only by a valid
						// page whose response text the current data does not match.
						if (items.isValid() && !adapter.getData().matchesResponse(items.getResponseText())) {
							adapter.setData(items);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
		@Override
		public final void onLoadMore() {}
		@Override
		public final void onItemClick2(int position) {}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle fbundle = this.getIntent().getExtras();
		// A missing "id" stops the screen before setContentView, so no views, loader or adapter
		// are built and onResume's delayed call must not assume they exist.
		if (!fbundle.containsKey("id")) {
			UiHelper.showShortToast(this, "参数出错了!");
			this.finish();
			return;
		}
		userId = getIntent().getExtras().getInt("id");
		
		setContentView(R.layout.sys_user_score_activity);

		titleView = (MyTitleView) findViewById(R.id.sys_user_score_mytitle);
		titleView.setTitle("历史学分");
		titleView.setTitleListener(titleListener);
		
		titleView.setLeftText("返回");
		titleView.setRightButtonsVisible(false);

		listView = (MyListView) findViewById(R.id.sys_user_score_list);
		// With both gestures disabled, the user cannot trigger a reload; only the onResume call
		// below refreshes the list.
		listView.setPullRefreshEnabled(false);
		listView.setLoadMoreEnabled(false);
		listView.setActionListener(refreshListener);

		this.dataLoader = new CreditYearLoader(this);
		this.dataLoader.setPath(MainNavConfig.apiConfig.buildSignedParam("sys_userscore", MainNavConfig.session.getSessionId(), this.userId));
		this.adapter = new SysUserScoreAdapter(this);
		this.adapter.setListener(this.itemListener);
		// The first page comes from a synchronous loadPage on the built URL with the same session
		// and user id as the signed path.
		this.adapter.setData((CreditYearList) this.dataLoader.loadPage(MainNavConfig.apiConfig.buildUrl("sys_userscore", MainNavConfig.session.getSessionId(), this.userId)));

		listView.setAdapter(adapter);
	}
	
	public void onResume() {
		super.onResume();

		new Handler().postDelayed(new Runnable() {
			public final void run() {
				// This calls the listener directly instead of going through an expiry check, so
				// every resume makes a request when online. When offline, it shows the no-network
				// message.
				SysUserScoreActivity.this.refreshListener.onRefresh();
			}
		}, 100);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.dataLoader != null) dataLoader.cancel();
	}

}
