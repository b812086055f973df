/*
 * Shows a pull-to-refresh list of lesson subjects in a fragment, backed by a NewsListParser for
 * the "study_speciallist" key with an extra empty argument. onCreateView builds the list, parser
 * and adapter and fills them from a first page; the lifecycle callbacks then refresh that data
 * once it reports itself expired and the fragment is visible. The adapter's data object is both
 * what is shown and what refreshAsync and loadNextAsync are given. A refresh that brings new text
 * replaces it, and load-more appends to it. Load-more is offered only once the shown data has
 * items.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.LessonSubjectAdapter;
import cn.gov.zalmetor.study.model.NewsListParser;
import cn.gov.zalmetor.study.model.NewsListResponse;

import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter.ItemClickListener;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.MyListView;

public class StudyLessonSubjectFragment extends BaseFragment {

    private MyListView lessonList;
    /**
     * Null until onCreateView runs; setUserVisibleHint and onDestroy test it to know whether the
     * view and adapter exist.
     */
    private NewsListParser repository;
    ;
    private LessonSubjectAdapter adapter;
    private ItemClickListener dataSetListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.study_lesson_subject_fragment, null);
        lessonList = (MyListView) view.findViewById(R.id.study_lesson_subject_list);
        lessonList.setPullRefreshEnabled(true);
        // Load-more starts disabled and is turned on below only when there is data to page on
        // from.
        lessonList.setLoadMoreEnabled(false);
        lessonList.setActionListener(listListener);
        repository = new NewsListParser(getActivity());
        // The async loads use this signed path, while the first page is read through buildUrl with
        // the same key, session id and empty argument.
        repository.setPath(MainNavConfig.apiConfig.buildSignedParam("study_speciallist",
                MainNavConfig.session.getSessionId(), ""));
        adapter = new LessonSubjectAdapter(getActivity());
        adapter.setListener(dataSetListener);
        // loadPage returns its page directly, so the adapter holds data and a timestamp before the
        // list is attached; the cast assumes a NewsListResponse.
        adapter.setData((NewsListResponse) repository.loadPage(MainNavConfig.apiConfig.buildUrl(
                "study_speciallist", MainNavConfig.session.getSessionId(), "")));
        lessonList.setAdapter(adapter);
        lessonList.setRefreshTime(adapter.getData().getTimestamp());
        // An empty first page leaves only pull-to-refresh available. For example, a page of 0
        // items keeps load-more off until a changed refresh brings at least one item.
        if (adapter.getData().getItems().size() > 0) {
            lessonList.setLoadMoreEnabled(true);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is not visible skips the check, so only the page on screen refreshes on
        // resume.
        if (getUserVisibleHint()) {
            autoLoadMore();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint may arrive before onCreateView; the repository test keeps
        // autoLoadMore from touching a null adapter or list.
        if (getUserVisibleHint() && repository != null) {
            autoLoadMore();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The parser exists only if onCreateView ran, so cancel is guarded.
        if (repository != null) {
            repository.cancel();
        }
    }

    /**
     * Starts a pull-refresh, not a load-more, and only if the adapter's data reports itself
     * expired. The check is posted 100 ms later on a Handler for the current thread, after the
     * calling lifecycle method has finished.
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
            // When offline, the message appears at once and the refresh header is stopped 500 ms
            // later rather than straight away.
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
                    // The header is stopped first, so it clears whether the response turns out
                    // valid or not.
                    @Override
                    public void onPageLoaded(Page page) {
                        // [STEP3]从指定的页面中获取到应答对象
                        NewsListResponse response = (NewsListResponse) page;
                        // [STEP4]停止刷新
                        lessonList.stopRefresh();
                        // Only the first failing check is reported: isSelected false gives a
                        // request error, then an entry that is not ok gives a data error, then an
                        // entry without success shows the server's code and message. An invalid
                        // response passing all three shows nothing.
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
                            // A response whose text equals the current data's is not applied. The
                            // list, the refresh time and the load-more state stay as they were.
                            if (adapter.getData().matchesResponse(response.getResponseText())) {
                                // [STEP7]与当前数据相同，不更新
                                MainNavConfig.appHelper.showNoNewData(getActivity());
                            } else {
                                // The response replaces the whole data object, so the next
                                // load-more continues from it and the header shows its timestamp.
                                adapter.setData(response); // [STEP8]远端访问成功
                                adapter.notifyDataSetChanged();
                                lessonList.setRefreshTime(adapter
                                        .getData().getTimestamp());
                                // Any non-empty new page enables load-more. No code in this class
                                // disables it again, so a later refresh with fewer items leaves it
                                // on.
                                if (adapter.getData().getItems()
                                        .size() > 0) {
                                    lessonList.setLoadMoreEnabled(true);
                                }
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
            } else {
                // [STEP2]开始异步加载下一页；
                repository.loadNextAsync(adapter.getData(), new PageLoader.Callback() {
                    @Override
                    public void onPageLoaded(Page page) {
                        // [STEP3]从指定的页面中获取到资讯数据应答对象
                        NewsListResponse response = (NewsListResponse) page;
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
                            // Items are appended one by one to the current data, then the list is
                            // redrawn once. For example, 15 shown plus a page of 5 gives 20. The
                            // refresh time is not changed by a load-more.
                            if (response.getItems().size() != 0) {
                                // [STEP7]远端访问成功，显示数据
                                for (int i = 0; i < response.getItems().size(); i++) {
                                    NewsListResponse.NewsItem item = response.getItems().get(i);
                                    adapter.getData().addItem(item);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty next page changes nothing and only shows the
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
            // pos is used directly as an index into the adapter's current items; that item's id is
            // the single argument for opening "lesson_subject_detail".
            NewsListResponse.NewsItem item = adapter.getData().getItems().get(pos);
            MainNavConfig.appHelper.load(
                    getActivity(),
                    "lesson_subject_detail", "",
                    new Object[]{item.getId()});
        }
    };
}
