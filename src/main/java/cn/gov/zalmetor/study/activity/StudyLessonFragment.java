/*
 * Shows one type of lesson as a pull-to-refresh list that can load more pages. onCreateView sets
 * up a LessonListParser for that type's endpoint and shows the page that loadCurrent returns
 * straight away. A refresh replaces the data unless the reply text is unchanged; load-more appends
 * the next page's lessons to the same data object. Whenever the fragment is visible, a short
 * delayed check starts a refresh if the shown data has expired. Tapping an item opens its lesson
 * detail, and the loader is cancelled when the fragment is destroyed.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.LessonAdapter;
import cn.gov.zalmetor.study.model.LessonListParser;
import cn.gov.zalmetor.study.model.LessonListResponse;

import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.MyListView;

public class StudyLessonFragment extends BaseFragment {
    private int type = 0;       //分类代码
    private MyListView lessonList;
    private LessonAdapter adapter;
    private LessonListParser lessonLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the key is missing; StudyFragment passes 0, 1 or 2.
        type = getArguments().getInt("type");
        
        View lessonView = inflater.inflate(R.layout.study_lesson_fragment, null);
        
        // 课程列表:
        lessonList = (MyListView) lessonView.findViewById(R.id.study_lesson_list);
        lessonList.setPullRefreshEnabled(true);
        lessonList.setLoadMoreEnabled(false);  //有数据时才设置为true
        lessonList.setActionListener(listListener);
        
        lessonLoader = new LessonListParser(getActivity());
        // Key and path share the same arguments: the session id, the type and an empty last value.
        lessonLoader.setKey(MainNavConfig.apiConfig.buildUrl("study_list", 
                MainNavConfig.session.getSessionId(), type, ""));
        lessonLoader.setPath(MainNavConfig.apiConfig.buildSignedParam("study_list", 
                MainNavConfig.session.getSessionId(), type, ""));
                
        adapter = new LessonAdapter(getActivity());
        adapter.setListener(adapterListener);
        // The list is filled from loadCurrent before any network request, and that page's
        // timestamp becomes the list's refresh time.
        adapter.setData((LessonListResponse) lessonLoader.loadCurrent());
        lessonList.setAdapter(adapter);
        lessonList.setRefreshTime(adapter.getData().getTimestamp());
        // Load-more is enabled only when the first page has items; no path in this class disables
        // it again.
        if (((LessonListResponse) adapter.getData()).getItems().size() > 0) lessonList.setLoadMoreEnabled(true);
        
        return lessonView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both this and setUserVisibleHint call the check, so visibility coming from either path
        // schedules it.
        if (getUserVisibleHint()) this.finishLoadingIfReady();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The ViewPager can set the hint before onCreateView has created lessonLoader, adapter and
        // lessonList, so a null loader skips the check.
        if (getUserVisibleHint() && lessonLoader != null) this.finishLoadingIfReady();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending load when the fragment is destroyed.
        if (lessonLoader != null) lessonLoader.cancel();
    }
    
    /**
     * 课程列表响应处理
     */
    private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {

        @Override
        public void onRefresh() {
            // Without a network a message is shown, and the refresh indicator is stopped 500 ms
            // later instead of loading.
            if (!NetworkUtils.isConnected(getActivity())) {
                MainNavConfig.appHelper.showNoNetwork(getActivity());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lessonList.stopRefresh();
                    }
                }, 500);
            } else {
                // The current data is passed in and the reply arrives as a new page in the
                // callback.
                lessonLoader.refreshAsync((LessonListResponse) adapter.getData(), new PageLoader.Callback() {
                    @Override
                    public void onPageLoaded(Page indata) {
                        LessonListResponse lessonPage = (LessonListResponse) indata;
                        
                        lessonList.stopRefresh();
                        // If the page is invalid but passes all three checks, nothing is shown
                        // apart from the refresh stopping.
                        if (!lessonPage.isValid()) {
                            if (!lessonPage.getRequest().isSelected()) {
                                MainNavConfig.appHelper.showRequestError(getActivity());
                            } else if (!lessonPage.getEntry().isOk()) {
                                MainNavConfig.appHelper.showDataError(getActivity());
                            } else if (!lessonPage.getEntry().isSuccess()) {
                                MainNavConfig.appHelper.showServerMessage(getActivity(), 
                                        lessonPage.getEntry().getCode(), lessonPage.getEntry().getMessage());
                            }
                        } else {
                            // A reply whose text equals the shown page's keeps the current data and
                            // only reports no new data.
                            if (((LessonListResponse) adapter.getData()).matchesResponse(lessonPage.getResponseText())) {
                                MainNavConfig.appHelper.showNoNewData(getActivity());
                            } else {
                                // The new page replaces the shown data as a whole, and the refresh
                                // time moves to its timestamp.
                                adapter.setData(lessonPage);
                                adapter.notifyDataSetChanged();
                                lessonList.setRefreshTime(((LessonListResponse) adapter.getData()).getTimestamp());
                                if (((LessonListResponse) adapter.getData()).getItems().size() > 0) lessonList.setLoadMoreEnabled(true);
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
                // The current data is passed so that the loader can request the page after it.
                lessonLoader.loadNextAsync((LessonListResponse) adapter.getData(), new PageLoader.Callback() {
                    @Override
                    public void onPageLoaded(Page indata) {
                        LessonListResponse lessonPage = (LessonListResponse) indata;
                        
                        lessonList.stopLoadMore();
                        if (!lessonPage.isValid()) {
                            if (!lessonPage.getRequest().isSelected()) {
                                MainNavConfig.appHelper.showRequestError(getActivity());
                            } else if (!lessonPage.getEntry().isOk()) {
                                MainNavConfig.appHelper.showDataError(getActivity());
                            } else if (!lessonPage.getEntry().isSuccess()) {
                                MainNavConfig.appHelper.showServerMessage(getActivity(), 
                                        lessonPage.getEntry().getCode(), lessonPage.getEntry().getMessage());
                            }
                        } else {
                            // An empty next page only shows a message; the shown data stays
                            // unchanged.
                            if (lessonPage.getItems().size() == 0) {
                                MainNavConfig.appHelper.showNoMoreData(getActivity());
                            } else {
                                // Each lesson is appended to the data object the adapter already
                                // holds, so one notify redraws the longer list.
                                for (LessonListResponse.Lesson curLesson : lessonPage.getItems()) {
                                    ((LessonListResponse) adapter.getData()).addItem(curLesson);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onItemClick2(int position) {
            // position indexes the adapter's current item list, and the chosen lesson's id is
            // passed to the "lesson_detail" page.
            LessonListResponse.Lesson curLesson = ((LessonListResponse) adapter.getData()).getItems().get(position);
            MainNavConfig.appHelper.load(getActivity(), "lesson_detail", "", curLesson.getId());
        }
    };

    private ListItemAdapter.ItemClickListener adapterListener;

    /**
     * 当前数据需要刷新时,延时触发列表刷新
     */
    private void finishLoadingIfReady() {
        // After 100 ms the list starts refreshing, but only if the shown data reports itself
        // expired; otherwise nothing happens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((LessonListResponse) adapter.getData()).isExpired()) lessonList.startRefresh();
            }
        }, 100);
    }

}
