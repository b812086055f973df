/*
 * Shows a list of credit records. onCreate sets up the title bar and a list with pull-refresh and
 * load-more turned off, fills the adapter through recordLoader.loadPage, and switches between the
 * list and an empty caption. Each onResume schedules a refresh through listListener. When online,
 * that refresh loads asynchronously and swaps in new data only if the response text differs from
 * what the adapter holds. onDestroy cancels the loader.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.LearnStudyAdapter;
import cn.gov.zalmetor.study.model.CreditListLoader;
import cn.gov.zalmetor.study.model.CreditListResult;

import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;

/**
 * 学分记录
 */

public class LearnStudyActivity extends BaseActivity {
	private TextView emptyText;
	private MyTitleView titleView;
    private MyListView listView;
    private LearnStudyAdapter adapter;
    private CreditListLoader recordLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_study_activity);
        titleView = (MyTitleView) findViewById(R.id.learn_study_mytitle);
        titleView.setTitle("历史学分");
        titleView.setTitleListener(titleListener);
        titleView.setLeftText("返回");
        titleView.setRightButtonsVisible(false);

        listView = (MyListView) findViewById(R.id.learn_study_list);
        listView.setPullRefreshEnabled(false);
        listView.setLoadMoreEnabled(false);
        listView.setActionListener(listListener);

        emptyText = (TextView) findViewById(R.id.learn_study_caption);

        recordLoader = new CreditListLoader(this);
        // The loader's path is built with buildSignedParam, while the first page below is
        // requested with buildUrl, both for "learn_study" and the current session id.
        recordLoader.setPath(MainNavConfig.apiConfig.buildSignedParam("learn_study", MainNavConfig.session.getSessionId()));
        
        adapter = new LearnStudyAdapter(this);
        adapter.setListener(dataSource);
        // The cast requires loadPage to return a CreditListResult; the adapter's data is later
        // cast back to that type in several places.
        adapter.setData((CreditListResult) recordLoader.loadPage(
        		MainNavConfig.apiConfig.buildUrl("learn_study", MainNavConfig.session.getSessionId())));
        listView.setAdapter(adapter);

        // Runs once after the first data so that an empty first result shows the caption instead
        // of the list.
        updateEmptyView();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The refresh is posted to run 100 ms later rather than called directly, so it runs after
        // onResume has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	listListener.onRefresh();
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recordLoader != null) {
        	recordLoader.cancel();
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

    MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
        @Override
        public void onItemClick2(int pos) {
        }
        @Override
        public void onRefresh() {
            if (!NetworkUtils.isConnected(LearnStudyActivity.this)) {
                MainNavConfig.appHelper.showNoNetwork(LearnStudyActivity.this);
                // Even without a network, stopRefresh is still called 500 ms later, so the list's
                // refresh state is always ended.
                new Handler().postDelayed(new Runnable() {  // 延迟后停止刷新
                    @Override
                    public void run() {
                        listView.stopRefresh();
                    }
                }, 500);
            } else {
                recordLoader.refreshAsync((CreditListResult)adapter.getData(), new PageLoader.Callback() {
                    @Override
                    public void onPageLoaded(Page page) {
                        CreditListResult listData = (CreditListResult)page;
                        listView.stopRefresh();
                        // The refresh is stopped before validation, so an invalid page ends it but
                        // leaves the adapter's data and the empty view unchanged.
                        if (listData.isValid()) {
                            // Comparing raw response text avoids resetting the adapter when the
                            // server returns identical content; the empty view is rechecked either
                            // way.
                            if (!((CreditListResult)adapter.getData()).matchesResponse(listData.getResponseText())) {
                                adapter.setData(listData);
                                adapter.notifyDataSetChanged();
                            }
                            updateEmptyView();
                        }
                    }
                });
            }
        }

        @Override
        public void onLoadMore() {
        }
    };

    private ListItemAdapter.ItemClickListener dataSource;


    /**
     * Decides by item count alone: zero records hides the list and shows emptyText, and one or
     * more does the reverse.
     */
    private void updateEmptyView() {
        if (((CreditListResult)adapter.getData()).getItems().size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

        } else {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
