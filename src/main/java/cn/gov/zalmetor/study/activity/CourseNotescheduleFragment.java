/*
 * Lists the course's schedule days and shows the lessons of the selected day in a
 * CourseNotescheduleBodyFragment placed in course_noteschedule_container. onCreateView fills the
 * adapter from scheduleLoader.loadPage and preselects a day. Refreshes then run through
 * listListener.onRefresh, started on resume or when the page becomes visible. selectedIndex is
 * shared by the refresh callback and onItemClick2, so a refresh keeps the chosen day while it is
 * still in range. Every selection builds a new body fragment from the list-level teacher flag and
 * the day's sign, leave and course strings.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.MainNavConfig.ApiUrlHolder;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.CourseNoteScheduleAdapter;
import cn.gov.zalmetor.study.model.AttendanceList;
import cn.gov.zalmetor.study.model.AttendanceLoader;

import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyListView;
import com.tools.util.TimeUtils;

public class CourseNotescheduleFragment extends BaseFragment {

    private int courseId;
    private MyListView listView;
    private ListItemAdapter.ItemClickListener dataAdapter;
    private AttendanceLoader scheduleLoader;
    private CourseNoteScheduleAdapter adapter;
    /**
     * -1 means no day has been selected yet. onItemClick2 sets it, and the refresh callback
     * recomputes it when it falls outside the new list.
     */
    private int selectedIndex = -1;

    private CourseNotescheduleBodyFragment bodyFragment;
    private LoadingDialog loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        courseId = getArguments().getInt("courseid");

        View v = inflater.inflate(R.layout.course_noteschedule_fragment, null);
        //find views
        listView = (MyListView) v.findViewById(R.id.course_noteschedule_list);
        {
            // Pulling and paging are off, so refreshes come only from refreshList.
            listView.setPullRefreshEnabled(false);
            listView.setLoadMoreEnabled(false);
            listView.setActionListener(listListener);
            loadingView = new LoadingDialog(getActivity());
        }
        //数据加载器
        scheduleLoader = new AttendanceLoader(getActivity());
        // The loader path uses the signed parameter, while loadPage below takes the plain URL.
        // Both are built from train_courselist, the session id and the course id.
        scheduleLoader.setPath(MainNavConfig.apiConfig.buildSignedParam("train_courselist", MainNavConfig.session.getSessionId(), courseId));

        adapter = new CourseNoteScheduleAdapter(getActivity());
        adapter.setListener(dataAdapter);
        adapter.setData((AttendanceList) scheduleLoader.loadPage(MainNavConfig.apiConfig.buildUrl("train_courselist", MainNavConfig.session.getSessionId(), courseId)));
        listView.setAdapter(adapter);
        // The first day is the default. The scan starts at 1 because index 0 is already the
        // fallback, and it stops at the first day whose date equals today, e.g. dates Mon, Tue,
        // Wed with today Tue select 1.
        if (adapter.getData().getItems().size() > 0) {
            selectedIndex = 0;
            for (int i = 1; i < adapter.getData().getItems().size(); ++i) {
                if (adapter.getData().getItems().get(i).getDate().equals(TimeUtils.getToday())) {
                    selectedIndex = i;
                    break;
                }
            }

            listView.setSelection(selectedIndex);
            // Calling onItemClick2 directly shows that day's lessons without a tap.
            listListener.onItemClick2(selectedIndex);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        //加载数据
        if (getUserVisibleHint()) {
            refreshList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {//加载可见
            // Guards against the pager calling this before onCreateView has created the loader.
            if (scheduleLoader != null) {
                refreshList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release
        {
            // The null check covers a fragment destroyed before onCreateView ran.
            if (scheduleLoader != null) {
                scheduleLoader.cancel();
            }
        }
    }


    //---------------------------------------------------------------

    private void refreshList() {
        // The Handler binds to the calling thread's looper, here the main thread, so onRefresh
        // runs 100 ms later rather than inside the current callback.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                listListener.onRefresh();
            }
        }, 100);
    }

    private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
        @Override
        public final void onRefresh() {
            if (!NetworkUtils.isConnected(getActivity())) {
                MainNavConfig.appHelper.showNoNetwork(getActivity());
                // The list's refresh state is stopped on this early exit and again in the result
                // callback.
                listView.stopRefresh();
                return;
            }
            // The blocking dialog only shows when there is nothing to display yet.
            if (adapter.getData().getItems().size() == 0) {
                loadingView.show(2, "读取中,请稍候...");
            }
            //请求刷新
            scheduleLoader.refreshAsync(adapter.getData(), new PageLoader.Callback() {
                @Override
                public final void onPageLoaded(Page result) {
                    AttendanceList list = (AttendanceList) result;

                    loadingView.dismiss();
                    listView.stopRefresh();
                    //处理数据结果
                    if (!list.isValid()) {
                        if (!list.getRequest().isSelected()) {
                            MainNavConfig.appHelper.showRequestError(getActivity());
                        } else if (!list.getEntry().isOk()) {
                            MainNavConfig.appHelper.showDataError(getActivity());
                        } else if (!list.getEntry().isSuccess()) {
                            MainNavConfig.appHelper.showServerMessage(getActivity(), list.getEntry().getCode(), list.getEntry().getMessage());
                        }
                    } else if (!adapter.getData().matchesResponse(list.getResponseText())) {
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();

                        if (adapter.getData().getItems().size() > 0) {
                            // A saved selection survives the refresh only while it is in range,
                            // e.g. selectedIndex 5 with three new days falls back to the today
                            // scan.
                            if (selectedIndex < 0 || selectedIndex > adapter.getData().getItems().size() - 1) {
                                selectedIndex = 0;
                                for (int i = 1; i < adapter.getData().getItems().size(); ++i) {
                                    if (adapter.getData().getItems().get(i).getDate().equals(TimeUtils.getToday())) {
                                        selectedIndex = i;
                                        break;
                                    }
                                }
                            }

                            listView.setSelection(selectedIndex);
                            listListener.onItemClick2(selectedIndex);
                        }
                    }
                }
            });
        }

        @Override
        public final void onLoadMore() {

        }

        @Override
        public final void onItemClick2(int pos) {
            selectedIndex = pos;
            adapter.setSelectedPosition(pos);
            // notifyDataSetInvalidated redraws the rows so the highlight follows the new position.
            adapter.notifyDataSetInvalidated();

            //绑定
            bodyFragment = new CourseNotescheduleBodyFragment();
            Bundle bundle = new Bundle();
            // The teacher flag comes from the whole list, while sign, leave and course come from
            // the selected day.
            bundle.putInt("isteacher", adapter.getData().getIsTeacher());
            bundle.putString("sign", adapter.getData().getItems().get(pos).getSign());
            bundle.putString("leave", adapter.getData().getItems().get(pos).getLeave());
            bundle.putString("course", adapter.getData().getItems().get(pos).getCourse());
            bodyFragment.setArguments(bundle);
            //开始处理
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // replace removes the previous day's body fragment from the container, so only one is
            // shown at a time.
            ft.replace(R.id.course_noteschedule_container, bodyFragment);
            ft.commit();
        }
    };
}
