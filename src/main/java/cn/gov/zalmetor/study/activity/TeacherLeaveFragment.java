/*
 * Lists leave requests for one course and lets the teacher approve or reject each one.
 * onCreateView reads "courseid" from the fragment arguments, builds a loader on a signed
 * "train_leaveteacherlist" path, fills the adapter synchronously and attaches both listeners.
 * Pull-to-refresh reloads the list. Item actions "1" and "2" open a confirm dialog that sends
 * "train_leaveteacherverify" with the item id and that number. While the request runs, a loading
 * dialog is shown, and a successful reply starts a list refresh so the change shows. onResume
 * refreshes expired data after 100 ms, and onDestroy cancels the list loader.
 */
package cn.gov.zalmetor.study.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.TeacherLeaveAdapter;
import cn.gov.zalmetor.study.model.QuestionList;
import cn.gov.zalmetor.study.model.QuestionLoader;

import com.tools.util.Models;
import com.galvalix.app.AppConfig;
import com.galvalix.app.UiHelper;
import com.galvalix.net.NetworkUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyListView;

public class TeacherLeaveFragment extends BaseFragment {
	private int courseId;
	
	/**
	 * These are package-visible and set in onCreateView; the listeners and dialog callbacks below
	 * read them when they fire later.
	 */
	MyListView listView;
	TeacherLeaveAdapter adapter;
	private QuestionLoader dataLoader;
	
	// 等待对话框
	LoadingDialog loadingView;
	
	// 实现 MyListView.MyListViewListener 接口
	private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
		@Override
		public final void onRefresh() {
			if (!NetworkUtils.isConnected(getActivity())) {
				MainNavConfig.appHelper.showNoNetwork(getActivity());
				//延迟0.5秒关闭刷新动画
				new Handler().postDelayed(new Runnable() {
					public final void run() {
						listView.stopRefresh();
					}
				}, 500);
			} else {
				dataLoader.refreshAsync(adapter.getData(), new PageLoader.Callback() {
					@Override
					public final void onPageLoaded(Page data) {
						QuestionList items = (QuestionList) data;
						// The spinner is stopped before any branch, so every reply closes it.
						// Errors are checked in order: request not selected, entry not OK, entry
						// not successful. An invalid page that passes all three checks shows
						// nothing.
						listView.stopRefresh();
						if (!items.isValid()) {
							if (!items.getRequest().isSelected()) {
								MainNavConfig.appHelper.showRequestError(getActivity());
							} else if (!items.getEntry().isOk()) {
								MainNavConfig.appHelper.showDataError(getActivity());
							} else if (!items.getEntry().isSuccess()) {
								MainNavConfig.appHelper.showServerMessage(getActivity(), items.getEntry().getCode(), items.getEntry().getMessage());
							}
						} else {
							// The list is replaced only when the current data does not match the
							// reply's response text. The toast reports the reply's item count either way.
							if (!adapter.getData().matchesResponse(items.getResponseText())) {
								adapter.setData(items);
								adapter.notifyDataSetChanged();
								listView.setRefreshTime(adapter.getData().getTimestamp());
							}
							MainNavConfig.appHelper.showToast(getActivity(), "刷新" + items.getItems().size() + "条");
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
	
	// 实现 ListItemAdapter.ItemClickListener 接口
	private ListItemAdapter.ItemClickListener itemListener = new ListItemAdapter.ItemClickListener() {
		@Override
		public final void onItemClick(final int position, String action) {
			// A negative position is rejected with a toast before it is used as a list index.
			if (position < 0) {
				UiHelper.showShortToast(getActivity(), "选择有误!");
				return;
			}
			// The item is captured as final at click time, so the dialog and network callbacks
			// that run later act on the row that was tapped.
			final QuestionList.QuestionItem item = adapter.getData().getItems().get(position);
			// The two action codes are checked separately and any other action does nothing. The
			// code picks the last argument of the signed path: 1 approves, 2 rejects.
			if (action.equals("1")) {
				Dialog dialog = UiHelper.createConfirmCancelDialog(
						getActivity(),
						"请假审批",
						"是否真的要通过?",
						new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {
								if (!NetworkUtils.isConnected(getActivity())) {
									MainNavConfig.appHelper.showNoNetwork(getActivity());
								} else {
									// The loading dialog is shown before the request. It is
									// dismissed first in the callback, so it closes on every
									// outcome.
									loadingView.show(2, "提交中,请稍候...");
									// This local loader shadows the dataLoader field. Each
									// approval gets its own loader, and the list loader is not
									// touched by it.
									AppConfig.DataLoader dataLoader = new AppConfig.DataLoader(getActivity(), MainNavConfig.apiConfig.getParam("train_leaveteacherverify"));
									dataLoader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_leaveteacherverify", MainNavConfig.session.getSessionId(), item.getId(), 1));
									
									dataLoader.loadAsync(new AppConfig.DataLoader.Callback() {
										@Override
										public final void onResult(Models.Result result) {
											loadingView.dismiss();
											// A reply that is not selected is a request error.
											// Otherwise it is wrapped in ApiUrlHolder and checked
											// in order: not OK shows a data error, not successful
											// shows the server's code and message, and success
											// shows the server message as a long toast.
											if (!result.isSelected()) {
												MainNavConfig.appHelper.showRequestError(getActivity());
											} else {
												MainNavConfig.ApiUrlHolder ruler = new MainNavConfig.ApiUrlHolder(result);
												if (!ruler.isOk()) {
													MainNavConfig.appHelper.showDataError(getActivity());
												} else if (!ruler.isSuccess()) {
													MainNavConfig.appHelper.showServerMessage(getActivity(), ruler.getCode(), ruler.getMessage());
												} else {
													UiHelper.showLongToast(getActivity(), ruler.getMessage());
													// After a successful approval, the refresh reloads
													// the list so the item's new state appears.
													listView.startRefresh();
												}
											}
										}
									});
								}
							}
						});
				dialog.show();
			}
			if (action.equals("2")) {
				Dialog dialog = UiHelper.createConfirmCancelDialog(
						getActivity(),
						"请假审批",
						"是否真的要拒绝?",
						new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {
								if (!NetworkUtils.isConnected(getActivity())) {
									MainNavConfig.appHelper.showNoNetwork(getActivity());
								} else {
									loadingView.show(2, "提交中,请稍候...");
									AppConfig.DataLoader dataLoader = new AppConfig.DataLoader(getActivity(), MainNavConfig.apiConfig.getParam("train_leaveteacherverify"));
									// Same flow as approval, except the last path argument is 2,
									// the rejection code.
									dataLoader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_leaveteacherverify", MainNavConfig.session.getSessionId(), item.getId(), 2));
									
									dataLoader.loadAsync(new AppConfig.DataLoader.Callback() {
										@Override
										public final void onResult(Models.Result result) {
											loadingView.dismiss();
											if (!result.isSelected()) {
												MainNavConfig.appHelper.showRequestError(getActivity());
											} else {
												MainNavConfig.ApiUrlHolder ruler = new MainNavConfig.ApiUrlHolder(result);
												if (!ruler.isOk()) {
													MainNavConfig.appHelper.showDataError(getActivity());
												} else if (!ruler.isSuccess()) {
													MainNavConfig.appHelper.showServerMessage(getActivity(), ruler.getCode(), ruler.getMessage());
												} else {
													UiHelper.showLongToast(getActivity(), ruler.getMessage());
													listView.startRefresh();
												}
											}
										}
									});
								}
							}
						});
				dialog.show();
			}
		}
		@Override
		public final void onItemLongClick(int position) {}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The hosting activity puts "courseid" into the arguments before it commits this fragment.
		this.courseId = getArguments().getInt("courseid");
		
		View controlView = inflater.inflate(R.layout.teacher_leave_fragment, null);
		listView = (MyListView) controlView.findViewById(R.id.teacher_leave_list);
		// Load-more is turned off, so the list holds only what one page returns. Pull-to-refresh
		// is left at the list view's default.
		listView.setLoadMoreEnabled(false);
		listView.setActionListener(this.listListener);
		
		loadingView = new LoadingDialog(getActivity());
		
		dataLoader = new QuestionLoader(getActivity());
		dataLoader.setPath(MainNavConfig.apiConfig.buildSignedParam("train_leaveteacherlist", MainNavConfig.session.getSessionId(), this.courseId));
		adapter = new TeacherLeaveAdapter(getActivity());
		adapter.setListener(this.itemListener);
		// The first page is loaded synchronously before the adapter is attached, so the first draw
		// and the refresh time use it.
		adapter.setData((QuestionList) dataLoader.loadPage(MainNavConfig.apiConfig.buildUrl("train_leaveteacherlist", MainNavConfig.session.getSessionId(), this.courseId)));
		listView.setAdapter(adapter);
		listView.setRefreshTime(adapter.getData().getTimestamp());
		
		return controlView;
	}
	
	public void onResume() {
		super.onResume();
		
		// Runs 100 ms after resuming, and starts the list's refresh only when the held page
		// reports itself expired.
		new Handler().postDelayed(new Runnable() {
			public final void run() {
				if (adapter.getData().isExpired()) {
					listView.startRefresh();
				}
			}
		}, 100);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a loader that onCreateView never created; cancel stops only the
		// list loader, not the per-approval loaders created in the dialogs.
		if (this.dataLoader != null) dataLoader.cancel();
	}
	
}
