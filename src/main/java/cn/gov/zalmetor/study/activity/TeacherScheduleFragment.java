/*
 * Shows a course's teaching schedule as a list and, for the chosen entry, places a body fragment
 * showing that entry's course text in a container below it. On creation the list is filled from a
 * page the loader returns at once, and today's entry (or else the first) is selected and opened.
 * Whenever the fragment becomes visible, a refresh is posted 100 ms later. The refresh does
 * nothing when offline. Otherwise it reloads asynchronously, swaps in the new page only if its
 * response text differs from the shown one, and re-selects an entry. The field selectedIndex is
 * shared by creation, refresh and the click handler, which is the single place that opens the body
 * fragment.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.CourseNoteScheduleAdapter;
import cn.gov.zalmetor.study.model.AttendanceList;
import cn.gov.zalmetor.study.model.AttendanceLoader;

import com.tools.util.TimeUtils;
import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.MyListView;

/**
 * 授课计划
 *
 */
public class TeacherScheduleFragment extends BaseFragment {

	private MyListView scheduleList;
	private AttendanceLoader scheduleLoader;
	private CourseNoteScheduleAdapter scheduleAdapter;
	private ListItemAdapter.ItemClickListener listAdapter;

	private TeacherScheduleBodyFragment bodyFragment;

	/**
	 * Filled from the "courseid" argument and used to build both the signed path and the URL for
	 * the course list request.
	 */
	private int courseId = 0;
	/**
	 * A value of -1 means no entry has been picked yet; the refresh code treats any value outside
	 * the list as "pick again".
	 */
	private int selectedIndex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Requires non-null arguments; Bundle.getInt gives 0 when the key is absent.
		courseId = bundle.getInt("courseid");

		View view = inflater.inflate(R.layout.teacher_schedule_fragment,
				null);

		scheduleList = (MyListView) view
				.findViewById(R.id.teacher_schedule_list);
		// Pull and load-more gestures are off, so refreshSchedule is the only thing that starts a
		// refresh.
		scheduleList.setPullRefreshEnabled(false);
		scheduleList.setLoadMoreEnabled(false);
		scheduleList.setActionListener(listListener);

		scheduleLoader = new AttendanceLoader(getActivity());
		scheduleLoader.setPath(MainNavConfig.apiConfig.buildSignedParam("train_courselist", MainNavConfig.session.getSessionId(), courseId));

		scheduleAdapter = new CourseNoteScheduleAdapter(getActivity());
		scheduleAdapter.setListener(listAdapter);
		AttendanceList pageCache = (AttendanceList) scheduleLoader.loadPage(MainNavConfig.apiConfig.buildUrl("train_courselist", MainNavConfig.session.getSessionId(), courseId));
		scheduleAdapter.setData(pageCache);
		scheduleList.setAdapter(scheduleAdapter);

		// Entry 0 is the default and the loop starts at 1. For example, with dates [yesterday,
		// today, tomorrow] the index becomes 1; if no date equals today it stays 0. An empty list
		// selects nothing and opens no body.
		if (((AttendanceList) scheduleAdapter.getData()).getItems().size() > 0) {
			selectedIndex = 0;
			for (int i = 1; i < ((AttendanceList) scheduleAdapter.getData()).getItems().size(); i++) {
				if (((AttendanceList.AttendanceRecord) ((AttendanceList) scheduleAdapter.getData()).getItems().get(i)).getDate().equals(TimeUtils.getToday())) {
					selectedIndex = i;
					break;
				}
			}

			scheduleList.setSelection(selectedIndex);
			listListener.onItemClick2(selectedIndex);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getUserVisibleHint()) {
			refreshSchedule();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This hint can arrive before onCreateView has built the loader; the null check skips
		// those early calls.
		if (getUserVisibleHint() && scheduleLoader != null) {
			refreshSchedule();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (scheduleLoader != null) {
			// Stops any pending asynchronous load so its callback does not run after the fragment
			// is gone.
			scheduleLoader.cancel();
		}
	}

	private void refreshSchedule() {
		// The Handler posts to the calling thread's looper, so the refresh runs on that thread
		// after 100 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listListener.onRefresh();
			}
		}, 100);
	}

	private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
		@Override
		public void onRefresh() {
			// When offline it only ends the refresh indicator, and the cached list stays on
			// screen.
			if (!NetworkUtils.isConnected(getActivity())) {
				scheduleList.stopRefresh();
				return;
			}

			scheduleLoader.refreshAsync((AttendanceList) scheduleAdapter.getData(),
					new PageLoader.Callback() {
						@Override
						public void onPageLoaded(Page page) {
							AttendanceList pageCache = (AttendanceList) page;
							scheduleList.stopRefresh();
							if (pageCache.isValid()) {
								// The adapter data is replaced only when the loaded page has a
								// different response text from the one shown. A valid page with a matching
								// response text leaves the list and the selection untouched.
								if (!((AttendanceList) scheduleAdapter.getData()).matchesResponse(
										pageCache.getResponseText())) {
									scheduleAdapter.setData(pageCache);
									scheduleAdapter.notifyDataSetChanged();

									if (((AttendanceList) scheduleAdapter.getData()).getItems().size() > 0) {
										// A still-valid index is kept, so the user's choice
										// survives a data change. For example, index 5 with a new
										// list of 3 items is out of range, so today's entry or 0
										// is searched for again.
										if (selectedIndex < 0 || selectedIndex > ((AttendanceList) scheduleAdapter.getData()).getItems().size() - 1) {
											selectedIndex = 0;
											for (int i = 1; i < ((AttendanceList) scheduleAdapter.getData()).getItems().size(); i++) {
												if (((AttendanceList.AttendanceRecord) ((AttendanceList) scheduleAdapter.getData()).getItems().get(i)).getDate().equals(TimeUtils.getToday())) {
													selectedIndex = i;
													break;
												}
											}
										}
										scheduleList.setSelection(selectedIndex);
										listListener.onItemClick2(selectedIndex);
									}
								}
							}
						}
					});
		}

		@Override
		public void onLoadMore() {
		}

		@Override
		public void onItemClick2(int position) {
			// A new body fragment is built on every call and replaces the one in the container.
			// The index must be inside the current list, or the get call fails.
			selectedIndex = position;
			scheduleAdapter.setSelectedPosition(selectedIndex);
			scheduleAdapter.notifyDataSetInvalidated();

			bodyFragment = new TeacherScheduleBodyFragment();
			Bundle bundle = new Bundle();
			bundle.putString("course", ((AttendanceList.AttendanceRecord) ((AttendanceList) scheduleAdapter.getData()).getItems().get(selectedIndex)).getCourse());
			bodyFragment.setArguments(bundle);

			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.teacher_schedule_container, bodyFragment);
			transaction.commit();
		}
	};
}
