/*
 * Shows a pull-to-refresh list of students. It starts from a cached page, refreshes from the
 * server, loads further pages on demand and offers a keyword search over the same list. onCreate
 * builds the loader path from userType and the session, fills the adapter from cache, and wires
 * the list, search and title listeners. Both refreshes and searches go through
 * listListener.onRefresh, which replaces the adapter's data with the fresh first page, while
 * onLoadMore adds items to the list already held. A search rewrites the loader's path with the
 * encoded keyword and then runs that same refresh.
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

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.SysUserAdapter;
import cn.gov.zalmetor.study.model.StudentList;
import cn.gov.zalmetor.study.model.StudentLoader;

import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.UrlCodec;

/**
 * 学员列表
 */
public class SysUserActivity extends BaseActivity {

	private MyTitleView titleView;//标题
	MyListView listView;
	SysUserAdapter adapter;
	private ListItemAdapter.ItemClickListener itemAdapter;
	private StudentLoader presenter;//数据加载

	//简单搜索页
	private LinearLayout searchLayout;
	private EditText searchEdit;
	private MyButtonTextView searchButton;

	private LoadingDialog loadingDialog;

	/**
	 * Selects which list the API call fetches; it is signed into the path built in onCreate and
	 * again on every search.
	 */
	private String userType = "sys_user";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        // Only an "id" extra equal to 1 switches to the other list; a missing bundle, a missing
        // key or any other value keeps the default.
        if (bundle!=null && bundle.containsKey("id") && bundle.getInt("id")==1) {
            userType = "sys_usergwy";
        }

		setContentView(R.layout.sys_user_activity);

		titleView = (MyTitleView) findViewById(R.id.sys_user_mytitle);

        titleView.setTitle("学员");
		titleView.setTitleListener(titleListener);
		titleView.setLeftText("返回");
		titleView.setRightButtonsVisible(false);

		listView = (MyListView) findViewById(R.id.sys_user_list);
		listView.setPullRefreshEnabled(true);
		listView.setLoadMoreEnabled(false);
		listView.setActionListener(listListener);
		listView.setScrollListener(scrollListener);

		//搜索
        searchLayout = (LinearLayout) findViewById(R.id.sys_user_search);
        searchEdit = (EditText) findViewById(R.id.sys_user_search_skey);
        searchEdit.setOnEditorActionListener(editorActionListener);

        searchButton = (MyButtonTextView) findViewById(R.id.sys_user_search_action);
        searchButton.setBackgroundDrawables(R.drawable.button_rounddp2_xml, R.drawable.button_rounddp2_press_xml
			, R.drawable.button_rounddp2_xml);
        searchButton.setCheckedListener(searchClickListener);

		loadingDialog = new LoadingDialog(this, true);

		presenter = new StudentLoader(this);
		// The initial path carries an empty search key, so the first refresh fetches the
		// unfiltered list.
		presenter.setPath(MainNavConfig.apiConfig.buildSignedParam(userType, MainNavConfig.session.getSessionId(), ""));

		adapter = new SysUserAdapter(this);
		adapter.setListener(itemAdapter);
		//偿试加载缓存
		adapter.setData((StudentList) presenter.loadPage(MainNavConfig.apiConfig.getParam(userType)));
		listView.setAdapter(adapter);
		listView.setRefreshTime(adapter.getData().getTimestamp());
		// Load-more stays off while the cached list is empty and is turned on once it holds at
		// least one item; each successful refresh repeats the same check.
		if (((StudentList) adapter.getData()).getItems().size()>0) {
			listView.setLoadMoreEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		//刷新
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
	    		// Posted 100 ms after resume; the refresh indicator starts only when the adapter's
	    		// current data reports itself expired, so an unexpired cache is left as shown.
	    		if ( ((StudentList) adapter.getData()).isExpired() ) {
	    			   //显示刷新中
	    			listView.startRefresh();
	    		}
			}

		},100);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (presenter!=null) {
			// The null check covers an activity destroyed before onCreate assigned the loader.
			presenter.cancel();
		}
	}



	/**
	 *  title的事件监听器
	 */
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {

		@Override
		public void onLeftButtonClick() {
			// 返回
			SysUserActivity.this.onBackPressed();
		}

		@Override
		public void onRightButtonClick() {
		}

	};

	/**
	 *  MyListView的事件监听器
	 */
	private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {

		@Override
		public void onRefresh() {
			//加网络状态检查
		 	if ( !NetworkUtils.isConnected(SysUserActivity.this) ) {
		 		// With no connection the error is shown and the loading dialog is dismissed, since
		 		// a search may have opened it; the refresh indicator is stopped by a task posted
		 		// 500 ms later.
		 		MainNavConfig.appHelper.showNoNetwork(SysUserActivity.this);
		 		loadingDialog.dismiss();
		 		new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						listView.stopRefresh();
					}
		        }, 500);
		   	} else {
				// The adapter's current data is handed to the loader as the page to refresh; on
				// success the returned page replaces it entirely rather than being merged.
				presenter.refreshAsync((StudentList) adapter.getData(), new PageLoader.Callback() {

					@Override
					public void onPageLoaded(Page data) {
						StudentList pagedata = (StudentList) data;
						loadingDialog.dismiss();
						//停止刷新
						listView.stopRefresh();

						// An invalid page is classified in order: no selected request means the
						// server was not reached, a failed isOk means the data check failed, and a
						// failed isSuccess shows the server's own code and message.
						if (!pagedata.isValid()) {
							if (!pagedata.getRequest().isSelected()) {
								//提示链接远程服务器失败
								MainNavConfig.appHelper.showRequestError(SysUserActivity.this);
							} else if (!pagedata.getEntry().isOk()) {
								//提示数据校验失败,APP与服务器不配套
								MainNavConfig.appHelper.showDataError(SysUserActivity.this);
							} else if (!pagedata.getEntry().isSuccess()) {
								//提示操作失败
								MainNavConfig.appHelper.showServerMessage(SysUserActivity.this, pagedata.getEntry().getCode(), pagedata.getEntry().getMessage());
							}
						} else {
							adapter.setData(pagedata);
			  				adapter.notifyDataSetChanged();
			  				listView.setRefreshTime(((StudentList) adapter.getData()).getTimestamp());
			  				if (((StudentList) adapter.getData()).getItems().size()>0) {
								listView.setLoadMoreEnabled(true);
							}
			  				// The count shown is the page's getCount, not the number of rows the
			  				// list now holds.
			  				MainNavConfig.appHelper.showToast(SysUserActivity.this, "总共:"+pagedata.getCount()+"条");
						}
					}});
		   	}

		}

		@Override
		public void onLoadMore() {
			//加网络状态检查
		 	if ( !NetworkUtils.isConnected(SysUserActivity.this) ) {
		 		MainNavConfig.appHelper.showNoNetwork(SysUserActivity.this);
		 		new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						listView.stopLoadMore();
					}
		        }, 500);
		   	} else {
				// Unlike refresh, each item of the next page is appended to the list the adapter
				// already holds, so existing rows keep their order.
				presenter.loadNextAsync((StudentList) adapter.getData(), new PageLoader.Callback() {
					@Override
					public void onPageLoaded(Page data) {
						StudentList pagedata = (StudentList) data;
						//停止加载更多
						listView.stopLoadMore();

						if (!pagedata.isValid()) {
							if (!pagedata.getRequest().isSelected()) {
								//提示链接远程服务器失败
								MainNavConfig.appHelper.showRequestError(SysUserActivity.this);
							} else if (!pagedata.getEntry().isOk()) {
								//提示数据校验失败,APP与服务器不配套
								MainNavConfig.appHelper.showDataError(SysUserActivity.this);
							} else if (!pagedata.getEntry().isSuccess()) {
								//提示操作失败
								MainNavConfig.appHelper.showServerMessage(SysUserActivity.this, pagedata.getEntry().getCode(), pagedata.getEntry().getMessage());
							}
						} else {
							if (pagedata.getItems().size() != 0) {
								for (int i=0;i<pagedata.getItems().size();i++) {
									((StudentList) adapter.getData()).addItem((StudentList.StudentItem) pagedata.getItems().get(i));
								}
				  				adapter.notifyDataSetChanged();
				  			} else {
				  				// A valid but empty next page adds nothing and shows a
				  				// no-more-data notice.
				  				MainNavConfig.appHelper.showNoMoreData(SysUserActivity.this);
				  			}
						}
					}});
		   	}
		}

		@Override
		public void onItemClick2(int position) {
			// The position indexes straight into the adapter's current items, and the chosen
			// item's user id goes to the sys_userinfo screen.
			StudentList.StudentItem item = (StudentList.StudentItem) ((StudentList) adapter.getData()).getItems().get(position);
			MainNavConfig.appHelper.load(SysUserActivity.this, "sys_userinfo", "", item.getUserId());
		}
    };

    //隐藏搜索标题
    private MyListView.HeaderHeightListener scrollListener = new MyListView.HeaderHeightListener() {

        @Override
        public void onHeaderHeightChanged(int h) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (searchLayout!=null) {
                // The search bar hides once the first visible row index reaches 3; for example,
                // index 2 keeps it shown and index 3 hides it, and scrolling back near the top
                // restores it.
                if (firstVisibleItem>=3) {
                	searchLayout.setVisibility(View.GONE);
                } else {
                	searchLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    };



    private FileActionView.CheckedChangeListener searchClickListener = new FileActionView.CheckedChangeListener() {
		@Override
		public void onCheckedChanged(View v, boolean checked) {
			// The checked flag is ignored, so every press starts a search; an empty field searches
			// with an empty key, like the initial unfiltered load.
			String skey = searchEdit.getText().toString();
			loadingDialog.show(2, "搜索中,请稍候...");
			presenter.setReferer("url");
			//重点是更新path参数
			presenter.setPath(MainNavConfig.apiConfig.buildSignedParam(userType, MainNavConfig.session.getSessionId(), UrlCodec.encode(skey, "utf-8")));
			listListener.onRefresh();
		}
	};


    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			boolean result = false;
			// Either the IME send action or an Enter key event forwards to the search button, and
			// returning true consumes it; any other action returns false.
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				searchButton.performClick();
		        result = true;
			}

			return result;
		}

    };


}
