/*
 * Shows a pull-to-refresh list of lessons inside a fragment. The list is filled when the view is
 * created from a HotListParser page for the "study_sort" key, and refreshed when that data reports
 * itself expired. onCreateView must run first, because it builds the list, parser and adapter that
 * every later callback uses. The adapter's data object is the shared state: it is passed to
 * refreshAsync and loadNextAsync, replaced on a changed refresh, and grown in place by load-more.
 * Errors are reported through MainNavConfig.appHelper in a fixed order of checks.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.LessonSortAdapter;
import cn.gov.zalmetor.study.model.HotListParser;
import cn.gov.zalmetor.study.model.HotListResponse;

import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter.ItemClickListener;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.MyListView;

public class StudyLessonSortFragment extends BaseFragment {
    private MyListView lessonList;

    /**
     * Stays null until onCreateView runs, which is how setUserVisibleHint and onDestroy tell
     * whether the list, adapter and parser exist yet.
     */
    private HotListParser repository;
    private LessonSortAdapter adapter;
    private ItemClickListener dataSetListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.study_lesson_sort_fragment, null);
        lessonList = (MyListView) view.findViewById(R.id.study_lesson_sort_list);
        lessonList.setPullRefreshEnabled(true);
        // Load-more starts off and no code in this class turns it on, so new data arrives here
        // through onRefresh.
        lessonList.setLoadMoreEnabled(false);
        lessonList.setActionListener(listListener);
        repository = new HotListParser(getActivity());
        // The async loads use this path from buildSignedParam, while the first page below is read
        // with buildUrl for the same key and session id; both must name the same list.
        repository.setPath(MainNavConfig.apiConfig.buildSignedParam("study_sort",
                MainNavConfig.session.getSessionId()));
        adapter = new LessonSortAdapter(getActivity());
        adapter.setListener(dataSetListener);
        // loadPage returns its page directly, so the adapter has data and a timestamp for the
        // refresh header before the view is returned. The cast assumes the parser yields a
        // HotListResponse.
        adapter.setData((HotListResponse) repository.loadPage(MainNavConfig.apiConfig.buildUrl(
                "study_sort", MainNavConfig.session.getSessionId())));
        lessonList.setAdapter(adapter);
        lessonList.setRefreshTime(adapter.getData().getTimestamp());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment the user can see runs the expiry check on resume, so hidden pages in the
        // same container are not all refreshed at once.
        if (getUserVisibleHint()) {
            autoLoadMore();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onCreateView, while adapter and list are still
        // null; the repository check skips the expiry check until they exist.
        if (getUserVisibleHint() && repository != null) {
            autoLoadMore();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy can run without onCreateView having created the parser, hence the null check
        // before cancel.
        if (repository != null) {
            repository.cancel();
        }
    }

    /**
     * Despite its name, this starts a pull-refresh, not a load-more, and only when the adapter's
     * data reports itself expired. The check is posted 100 ms later on a Handler for the current
     * thread, so it runs after the lifecycle call that scheduled it has returned.
     */
    private void autoLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getData().isExpired()) {
                    lessonList.startRefresh();
                }
            }
        }, 100);
    }

    private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
        @Override
        public void onRefresh() {
            // Without a connection the no-network message shows at once, but the refresh header is
            // stopped 500 ms later instead of immediately.
            if (!NetworkUtils.isConnected(getActivity())) {
                MainNavConfig.appHelper.showNoNetwork(getActivity());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lessonList.stopRefresh();
                    }
                }, 500);
            } else {
                // [STEP2]开始异步加载指定的页面
                repository.refreshAsync(adapter.getData(), new PageLoader.Callback() {
                    // The refresh header is stopped before the response is examined, so it clears
                    // on every outcome, error or success.
                    @Override
                    public void onPageLoaded(Page page) {
                        // [STEP3]从指定的页面中获取到应答对象
                        HotListResponse response = (HotListResponse) page;
                        // [STEP4]停止刷新
                        lessonList.stopRefresh();
                        // Failures are checked in order, and only the first match is reported:
                        // isSelected false gives a request error, otherwise an entry that is not
                        // ok gives a data error, otherwise an entry without success shows the
                        // server's code and message. An invalid response that passes all three
                        // checks shows nothing.
                        if (!response.isValid()) {
                            // [STEP5]远端访问失败
                            if (!response.getRequest().isSelected()) {
                                MainNavConfig.appHelper.showRequestError(getActivity());
                            } else if (!response.getEntry().isOk()) {
                                // [STEP6]远端访问成功，应答包错误
                                MainNavConfig.appHelper.showDataError(getActivity());
                            } else if (!response.getEntry().isSuccess()) {
                                // 返回错误码
                                MainNavConfig.appHelper
                                        .showServerMessage(getActivity(),
                                                response.getEntry().getCode(), response
                                                        .getEntry().getMessage());
                            }
                        } else {
                            // A response with the same text as the data on screen is not applied, so
                            // the items and the refresh time stay unchanged.
                            if (adapter.getData().matchesResponse(response.getResponseText())) {
                                // [STEP7]与当前数据相同，不更新
                                MainNavConfig.appHelper.showNoNewData(getActivity());
                            } else {
                                // The response replaces the adapter's data object, so later
                                // refreshes and load-mores start from this page, and the header
                                // time comes from its timestamp.
                                adapter.setData(response); // [STEP8]远端访问成功
                                adapter.notifyDataSetChanged();
                                lessonList.setRefreshTime(adapter
                                        .getData().getTimestamp());
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onLoadMore() {
            if (!NetworkUtils.isConnected(getActivity())) {
                MainNavConfig.appHelper.showNoNetwork(getActivity());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lessonList.stopLoadMore();
                    }
                }, 500);
            }else {
                // [STEP2]开始异步加载下一页；
                repository.loadNextAsync(adapter.getData(), new PageLoader.Callback() {
                    @Override
                    public void onPageLoaded(Page page) {
                        // [STEP3]从指定的页面中获取到资讯数据应答对象
                        HotListResponse response = (HotListResponse) page;
                        // [STEP4]停止加载更多
                        lessonList.stopLoadMore();
                        if (!response.isValid()) {
                            // [STEP5]远端访问失败
                            if (!response.getRequest().isSelected()) {
                                MainNavConfig.appHelper.showRequestError(getActivity());
                            } else if (!response.getEntry().isOk()) {
                                // [STEP6]远端访问成功，应答包错误
                                MainNavConfig.appHelper.showDataError(getActivity());
                            } else if (!response.getEntry().isSuccess()) {
                                // 返回错误码
                                MainNavConfig.appHelper
                                        .showServerMessage(getActivity(),
                                                response.getEntry().getCode(), response
                                                        .getEntry().getMessage());
                            }
                        } else {
                            // Each item of the new page is appended in place to the adapter's
                            // current data, then a single notifyDataSetChanged redraws the list.
                            // For example, 10 items on screen plus a page of 10 gives 20. The
                            // refresh time is not touched here.
                            if (response.getItems().size() != 0) {
                                // [STEP7]远端访问成功，显示数据
                                for (int i = 0; i < response.getItems().size(); i++) {
                                    HotListResponse.HotItem item = response.getItems().get(i);
                                    adapter.getData().addItem(item);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty page leaves the list unchanged and only shows the
                                // no-more-data message.
                                MainNavConfig.appHelper.showNoMoreData(getActivity());
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onItemClick2(int pos) {
            // pos indexes straight into the adapter's current items. The chosen item's id is the
            // single argument passed when "lesson_detail" is opened with an empty second argument.
            HotListResponse.HotItem item = adapter.getData().getItems().get(pos);
            MainNavConfig.appHelper.load(
                    getActivity(),
                    "lesson_detail", "",
                    new Object[]{item.getId()});
        }
    };

}
