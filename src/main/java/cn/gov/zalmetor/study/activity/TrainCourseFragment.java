/*
 * Lists training courses of one category and lets the user open a course's details. onCreateView
 * builds the loader and adapter from the "type" argument and shows a first loadPage result. Resume
 * or becoming visible schedules an expiry check that starts a pull-refresh. A refresh replaces the
 * data when the response text differs, and load-more appends the next page to the same result.
 * Load-more is turned on only for type 1 once the list has items.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.CourseAdapter;
import cn.gov.zalmetor.study.model.TrainingListLoader;
import cn.gov.zalmetor.study.model.TrainingListResult;

import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.MyListView;

/**
 * 介绍 课程列表展示。
 */
public class TrainCourseFragment extends BaseFragment {
	/**
	 * Category from the "type" argument; it is sent in the list request and decides whether paging
	 * is turned on.
	 */
	private int type = 0;// 当前活动类别
	private MyListView courseList;
	private CourseAdapter courseAdapter;
	private TrainingListLoader courseLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		type = getArguments().getInt("type");
		View view = inflater.inflate(R.layout.train_course_fragment, null);
		courseList = (MyListView) view.findViewById(R.id.train_course_list);
		courseList.setPullRefreshEnabled(true);
		// Load-more starts off and is turned on below only when the category pages.
		courseList.setLoadMoreEnabled(false);
		courseList.setActionListener(refreshListener);

		courseLoader = new TrainingListLoader(getActivity());
		// Signed request used by later refreshes and next-page loads; loadPage below takes the
		// matching built URL for the first page.
		courseLoader.setPath(MainNavConfig.apiConfig.buildSignedParam("train_list", MainNavConfig.session.getSessionId(), type, ""));
		courseAdapter = new CourseAdapter(getActivity());
		courseAdapter.setListener(itemClickListener);
		courseAdapter.setData((TrainingListResult) courseLoader.loadPage(MainNavConfig.apiConfig.buildUrl("train_list", MainNavConfig.session.getSessionId(), type, "")));
		courseList.setAdapter(courseAdapter);
		courseList.setRefreshTime(courseAdapter.getData().getTimestamp());
		// Type 1 with at least one item turns load-more on. This code and the same check after a
		// refresh only ever turn it on.
		if (type == 1 && ((TrainingListResult) courseAdapter.getData()).getItems().size() > 0) {
			courseList.setLoadMoreEnabled(true);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			refreshIfNeeded();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can change before onCreateView has run; the loader check skips the expiry
		// check, which would read a missing adapter.
		if (getUserVisibleHint() && courseLoader != null) {
			refreshIfNeeded();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (courseLoader != null) {
			courseLoader.cancel();
		}
	}

	private void refreshIfNeeded() {
		// After 100 ms, a pull-refresh starts only if the shown data has expired.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (((TrainingListResult) courseAdapter.getData()).isExpired()) {
					courseList.startRefresh();
				}
			}
		}, 100L);
	}

	private ListItemAdapter.ItemClickListener itemClickListener;
	private MyListView.MyListViewListener refreshListener = new MyListView.MyListViewListener() {
		// The tapped position indexes the current items directly, and the item is handed to the
		// course detail screen.
		public void onItemClick2(int position) {
			TrainingListResult.TrainingItem item = (TrainingListResult.TrainingItem) ((TrainingListResult) courseAdapter.getData()).getItems().get(position);
			// 打开课程详情
			MainNavConfig.appHelper.load(getActivity(), "course_detail", "", item);
		};

		@Override
		public void onRefresh() {
			if (!NetworkUtils.isConnected(getActivity())) {
				// 显示网络错误
				MainNavConfig.appHelper.showNoNetwork(getActivity());
				new Handler().postDelayed(new Runnable() {
					public void run() {
						courseList.stopRefresh();
					}
				}, 500L);
				return;
			}
			// Failures are reported in the same order as elsewhere, and a page whose response text
			// matches the shown data only shows the no-new-data notice.
			courseLoader.refreshAsync((TrainingListResult) courseAdapter.getData(), new PageLoader.Callback() {
				@Override
				public void onPageLoaded(Page page) {
					TrainingListResult pr = (TrainingListResult) page;
					courseList.stopRefresh();
					if (!pr.isValid()) {
						if (!pr.getRequest().isSelected()) {// 请求失败
							MainNavConfig.appHelper.showRequestError(getActivity());
						} else if (!pr.getEntry().isOk()) {// 响应失败
							MainNavConfig.appHelper.showDataError(getActivity());
						} else if (!pr.getEntry().isSuccess()) {// 操作失败
							MainNavConfig.appHelper.showServerMessage(getActivity(), pr.getEntry().getCode(), pr.getEntry().getMessage());
						}
					} else {
						// A page with the same response text as the current data is not applied.
						if (((TrainingListResult) courseAdapter.getData()).matchesResponse(pr.getResponseText()))
						{
							MainNavConfig.appHelper.showNoNewData(getActivity());
						} else {
							courseAdapter.setData((TrainingListResult) page);
							courseAdapter.notifyDataSetChanged();
							courseList.setRefreshTime(((TrainingListResult) courseAdapter.getData()).getTimestamp());
							// A refresh that brings items to an empty type 1 list turns paging on.
							if (type == 1 && ((TrainingListResult) courseAdapter.getData()).getItems().size() > 0) {
								courseList.setLoadMoreEnabled(true);
							}
						}
					}
				}
			});
		}

		public void onLoadMore() {
			if (!NetworkUtils.isConnected(getActivity())) {
				// 显示网络错误
				MainNavConfig.appHelper.showNoNetwork(getActivity());
				new Handler().postDelayed(new Runnable() {
					public void run() {
						courseList.stopLoadMore();
					}
				}, 500L);
				return;
			}
			// The next page is loaded relative to the current result.
			courseLoader.loadNextAsync((TrainingListResult) courseAdapter.getData(), new PageLoader.Callback() {
				@Override
				public void onPageLoaded(Page page) {
					TrainingListResult result = (TrainingListResult) page;
					courseList.stopLoadMore();
					if (!result.isValid()) {
						if (!result.getRequest().isSelected()) {// 请求失败
							MainNavConfig.appHelper.showRequestError(getActivity());
						} else if (!result.getEntry().isOk()) {// 响应失败
							MainNavConfig.appHelper.showDataError(getActivity());
						} else if (!result.getEntry().isSuccess()) {// 操作失败
							MainNavConfig.appHelper.showServerMessage(getActivity(), result.getEntry().getCode(), result.getEntry().getMessage());
						}
					} else {
						// An empty valid page means the end of the list; otherwise its items are
						// added to the existing result one by one, so 10 shown items plus a page
						// of 5 give 15.
						if (result.getItems().size() == 0) {
							MainNavConfig.appHelper.showNoMoreData(getActivity());
						} else {
							for (int i = 0; i < result.getItems().size(); i++) {
								((TrainingListResult) courseAdapter.getData()).addItem((TrainingListResult.TrainingItem) result.getItems().get(i));
							}
							courseAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	};
}
