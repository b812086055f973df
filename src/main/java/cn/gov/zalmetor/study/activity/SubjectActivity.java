/*
 * Shows a titled, pull-to-refresh list in its own activity, backed by a TrainingLoader for the
 * "subject_list" key with an extra empty argument. onCreate sets up the title bar and list, then
 * fills the adapter from a first page, and every later callback relies on that. Each resume
 * schedules a refresh for when the adapter's data reports itself expired. The adapter's data
 * object is what is shown and what refreshAsync and loadNextAsync receive: a changed refresh
 * replaces it and load-more appends to it. Load-more becomes available once the data has items.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.SubjectAdapter;
import cn.gov.zalmetor.study.model.TrainingList;
import cn.gov.zalmetor.study.model.TrainingLoader;

import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter.ItemClickListener;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MyTitleView;

public class SubjectActivity extends BaseActivity {
    private MyTitleView titleView;
    MyListView listView;
    private TrainingLoader repository;
    SubjectAdapter adapter;
    private ItemClickListener dataSetListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_activity);
        titleView = (MyTitleView) findViewById(R.id.subject_mytitle);
        titleView.setTitle("专题讲座");
        titleView.setTitleListener(titleListener);
        titleView.setLeftText("返回");
        // Only the left button is used; the right buttons are hidden, matching the empty
        // onRightButtonClick below.
        titleView.setRightButtonsVisible(false);
        listView = (MyListView) findViewById(R.id.subject_list);
        listView.setPullRefreshEnabled(true);
        // Load-more starts off and is enabled below only if the first page has items.
        listView.setLoadMoreEnabled(false);
        listView.setActionListener(listListener);
        repository = new TrainingLoader(this);
        // The async loads use this signed path; the first page is read through buildUrl with the
        // same key, session id and empty argument.
        repository.setPath(MainNavConfig.apiConfig.buildSignedParam("subject_list", MainNavConfig.session.getSessionId(), ""));
        adapter = new SubjectAdapter(this);
        adapter.setListener(dataSetListener);
        // loadPage returns a page directly, so the list has data and a refresh time before the
        // activity is shown; the cast assumes a TrainingList.
        adapter.setData((TrainingList) repository.loadPage(MainNavConfig.apiConfig.buildUrl(
                "subject_list", MainNavConfig.session.getSessionId(), "")));
        listView.setAdapter(adapter);
        listView.setRefreshTime(adapter.getData().getTimestamp());
        // With 0 items load-more stays off and only pull-to-refresh is offered. A changed refresh
        // with items turns it on later.
        if (adapter.getData().getItems().size()>0){
            listView.setLoadMoreEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 缓存过期时自动刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getData().isExpired()) {
                    listView.startRefresh();
                }
            }
        }, 100);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards cancel in case onCreate did not get as far as creating the loader.
        if (repository != null) {
            repository.cancel();
        }
    }

    private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
        @Override
        public void onLeftButtonClick() {
            // The left button, labelled in onCreate, acts like the system back key.
            onBackPressed();
        }
        // Left empty; the right buttons are hidden in onCreate.
        @Override
        public void onRightButtonClick() {

        }
    };

    private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
        @Override
        public void onRefresh() {
            // Offline, the no-network message is shown at once and the refresh header is stopped
            // 500 ms later.
            if (!NetworkUtils.isConnected(SubjectActivity.this)) {
                MainNavConfig.appHelper.showNoNetwork(SubjectActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.stopRefresh();
                    }
                }, 500);
            } else {
                // [STEP2]开始异步加载指定的页面
                repository.refreshAsync(adapter.getData(), new PageLoader.Callback() {
                    // The header is stopped before the response is checked, so it clears on every
                    // outcome.
                    @Override
                    public void onPageLoaded(Page page) {
                        // [STEP3]从指定的页面中获取到应答对象
                        TrainingList response = (TrainingList) page;
                        // [STEP4]停止刷新
                        listView.stopRefresh();
                        // Failures are reported by the first check that fails: isSelected false
                        // gives a request error, then an entry that is not ok gives a data error,
                        // then an entry without success shows the server's code and message. An
                        // invalid response passing all three shows nothing.
                        if (!response.isValid()) {
                            // [STEP5]远端访问失败
                            if (!response.getRequest().isSelected()) {
                                MainNavConfig.appHelper.showRequestError(SubjectActivity.this);
                            } else if (!response.getEntry().isOk()) {
                                // [STEP6]远端访问成功，应答包错误
                                MainNavConfig.appHelper.showDataError(SubjectActivity.this);
                            } else if (!response.getEntry().isSuccess()) {
                                // 返回错误码
                                MainNavConfig.appHelper.showServerMessage(SubjectActivity.this,
                                        response.getEntry().getCode(),
                                        response.getEntry().getMessage());
                            }
                        } else {
                            // A response with the same text as the data on screen is not applied.
                            // Items, refresh time and load-more stay unchanged.
                            if (adapter.getData().matchesResponse(response.getResponseText())) {
                                // [STEP7]与当前数据相同，不更新
                                MainNavConfig.appHelper.showNoNewData(SubjectActivity.this);
                            } else {
                                // The new response replaces the data object, so the header time
                                // and later load-mores follow this page.
                                adapter.setData(response); // [STEP8]远端访问成功
                                adapter.notifyDataSetChanged();
                                listView.setRefreshTime(adapter.getData()
                                        .getTimestamp());
                                // A non-empty page enables load-more. Nothing in this class
                                // disables it again, so it stays on after any later refresh.
                                if (adapter.getData().getItems().size()>0){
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
            if (!NetworkUtils.isConnected(SubjectActivity.this)) {
                MainNavConfig.appHelper.showNoNetwork(SubjectActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.stopLoadMore();
                    }
                }, 500);
            } else {
                // [STEP2]开始异步加载下一页；
                repository.loadNextAsync(adapter.getData(), new PageLoader.Callback() {
                    @Override
                    public void onPageLoaded(Page page) {
                        // [STEP3]从指定的页面中获取到资讯数据应答对象
                        TrainingList response = (TrainingList) page;
                        // [STEP4]停止加载更多
                        listView.stopLoadMore();
                        if (!response.isValid()) {
                            // [STEP5]远端访问失败
                            if (!response.getRequest().isSelected()) {
                                MainNavConfig.appHelper.showRequestError(SubjectActivity.this);
                            } else if (!response.getEntry().isOk()) {
                                // [STEP6]远端访问成功，应答包错误
                                MainNavConfig.appHelper.showDataError(SubjectActivity.this);
                            } else if (!response.getEntry().isSuccess()) {
                                // 返回错误码
                                MainNavConfig.appHelper.showServerMessage(SubjectActivity.this,
                                        response.getEntry().getCode(),
                                        response.getEntry().getMessage());
                            }
                        } else {
                            // Each item is appended in place to the current data, then the list is
                            // redrawn once. For example, 10 items shown plus a page of 10 gives
                            // 20. The refresh time is left as it was.
                            if (response.getItems().size() != 0) {
                                // [STEP7]远端访问成功，显示数据
                                for (int i = 0; i < response.getItems().size(); i++) {
                                    TrainingList.TrainingItem item = response.getItems().get(i);
                                    adapter.getData().addItem(item);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty next page leaves the list as it is and only shows the
                                // no-more-data message.
                                MainNavConfig.appHelper.showNoMoreData(SubjectActivity.this);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onItemClick2(int pos) {
            // pos indexes the adapter's current items directly. The item's id is the single
            // argument passed when "subject_detail" is opened with an empty second argument.
            TrainingList.TrainingItem item = adapter.getData().getItems().get(pos);
            MainNavConfig.appHelper.load(
                    SubjectActivity.this,
                    "subject_detail", "",
                    new Object[]{item.getId()});
        }
    };
}
