/*
 * Shows the sign-in list for one course and one sign type, and lets the teacher act on single
 * rows. onCreateView reads the arguments, builds the loader and adapter, and fills the list from a
 * first loadPage call. Resume or becoming visible schedules an expiry check that starts a
 * pull-refresh; the refresh listener loads a new page, sorts out failures, and regroups the
 * adapter when the text differs. A row click is routed by the action type and this fragment's type
 * to a make-up sign, a leave dialog, an early-leave mark or a review page. Each change sent to the
 * server restarts the refresh when it succeeds.
 */
package cn.gov.zalmetor.study.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.SignListAdapter;
import cn.gov.zalmetor.study.model.LeaveListLoader;
import cn.gov.zalmetor.study.model.LeaveListResult;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.AppConfig;
import com.galvalix.app.DensityUtils;
import com.galvalix.app.UiHelper;
import com.galvalix.app.ActivityHelper;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.MySpinerView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.Models;
import com.tools.util.UrlCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍 班主任签到列表。
 */
public class TeacherSignListFragment extends BaseFragment {
	/**
	 * Set from the "courseid" argument and sent in every request this fragment builds.
	 */
	private int courseId;// 当前课程ID
	/**
	 * Set from the "type" argument; it is the adapter's display mode, and it selects which row
	 * actions run: 0 allows actions "1" and "2", 1 allows "3" and "4".
	 */
	private int type;// 当前签到类别;
	MyListView signList;// 签到列表
	private SignListAdapter signAdapter;
	private LeaveListLoader signLoader;
	private TextView listTag;
	/**
	 * Remark now shown in the floating tag; it starts empty so the first non-empty remark is
	 * always written, and later scrolls call setText only when the remark changes.
	 */
	private String currentTag = "";
	LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		courseId = getArguments().getInt("courseid");
		type = getArguments().getInt("type");

		View view = inflater.inflate(R.layout.teacher_sign_list_fragment, null);
		signList = (MyListView) view.findViewById(R.id.teacher_sign_list_list);
		// The sign list is one page, so only pull-refresh is offered.
		signList.setLoadMoreEnabled(false);
		signList.setActionListener(refreshListener);
		signList.setScrollListener(scrollListener);
		listTag = (TextView) view.findViewById(R.id.teacher_sign_list_listtag);
		loadingDialog = new LoadingDialog(getActivity());
		signLoader = new LeaveListLoader(getActivity());
		// setPath gives the loader the signed request that refreshAsync uses later, while loadPage
		// below takes a URL built from the same parameters to get the first page.
		signLoader.setPath(MainNavConfig.apiConfig.buildSignedParam("train_signlist", MainNavConfig.session.getSessionId(), courseId, type));
		signAdapter = new SignListAdapter(getActivity());
		signAdapter.setListener(itemClickListener);
		signAdapter.setData((LeaveListResult) signLoader.loadPage(MainNavConfig.apiConfig.buildUrl("train_signlist", MainNavConfig.session.getSessionId(), courseId, type)));
		// The same setMode, groupItems sequence runs again after a refresh, so both paths lay the
		// rows out the same way.
		signAdapter.setMode(type);// 设置显示模式
		signAdapter.groupItems();
		signList.setAdapter(signAdapter);
		signList.setRefreshTime(signAdapter.getData().getTimestamp());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a visible page checks for expiry, so hidden pages in the same container do not
		// refresh.
		if (getUserVisibleHint()) {
			refreshIfNeeded();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The visibility hint can change before onCreateView has run; the loader check then skips
		// refreshIfNeeded, which would otherwise read an adapter that does not exist yet.
		if (getUserVisibleHint() && signLoader != null) {
			refreshIfNeeded();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (signLoader != null) {
			// Stops any pending load so its callback does not touch views after the fragment is
			// destroyed.
			signLoader.cancel();
		}
	}

	private void refreshIfNeeded() {
		// The expiry check runs 100 ms later on the thread that made the Handler, and a
		// pull-refresh starts only when the shown data has expired.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (((LeaveListResult) signAdapter.getData()).isExpired()) {
					signList.startRefresh();
				}
			}
		}, 100L);
	}

	private MyListView.MyListViewListener refreshListener = new MyListView.MyListViewListener() {
		public void onItemClick2(int position) {
		};

		@Override
		public void onRefresh() {
			// With no network, the notice is shown and the refresh indicator is stopped 500 ms
			// later, so the spinner is still seen to stop rather than being cancelled at once.
			if (!NetworkUtils.isConnected(getActivity())) {
				// 显示网络错误
				MainNavConfig.appHelper.showNoNetwork(getActivity());
				new Handler().postDelayed(new Runnable() {
					public void run() {
						signList.stopRefresh();
					}
				}, 500L);
				return;
			}
			// The current result is passed in so the loader can refresh it; the new page arrives
			// in the callback.
			signLoader.refreshAsync((LeaveListResult) signAdapter.getData(), new PageLoader.Callback() {
				@Override
				public void onPageLoaded(Page page) {
					LeaveListResult pr = (LeaveListResult) page;
					// The indicator is stopped first, whatever the outcome.
					signList.stopRefresh();
					// Failures are checked in order: request not sent, response not usable, server
					// reported failure; an invalid page that passes all three shows nothing.
					if (!pr.isValid()) {
						if (!pr.getRequest().isSelected()) {// 请求失败
							MainNavConfig.appHelper.showRequestError(getActivity());
						} else if (!pr.getEntry().isOk()) {// 响应失败
							MainNavConfig.appHelper.showDataError(getActivity());
						} else if (!pr.getEntry().isSuccess()) {// 操作失败
							MainNavConfig.appHelper.showServerMessage(getActivity(), pr.getEntry().getCode(), pr.getEntry().getMessage());
						}
					} else {
						// A page whose response text matches the shown data is not applied; only the repeat
						// notice is shown.
						if (((LeaveListResult) signAdapter.getData()).matchesResponse(pr.getResponseText()))
						{
							MainNavConfig.appHelper.showNoNewData(getActivity());
						} else {
							// The new page replaces the old result, then it is regrouped and
							// redrawn in the same order as in onCreateView.
							signAdapter.setData((LeaveListResult) page);
							signAdapter.setMode(type);// 设置显示模式
							signAdapter.groupItems();
							signAdapter.notifyDataSetChanged();
							signList.setRefreshTime(((LeaveListResult) signAdapter.getData()).getTimestamp());
						}
					}
				}
			});
		}

		@Override
		public void onLoadMore() {
		};
	};
	private MyListView.HeaderHeightListener scrollListener = new MyListView.HeaderHeightListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The tag is hidden while firstVisibleItem is 0 or 1; otherwise it shows the remark of
			// item firstVisibleItem - 1, e.g. 5 reads items.get(4).
			if (listTag != null) {
				if (firstVisibleItem < 2) { // 隐藏tag
					listTag.setVisibility(View.GONE);
				} else { // 显示tag
					listTag.setVisibility(View.VISIBLE);
					// Keeps the index in range: with 5 items, firstVisibleItem 5 reads index 4,
					// while 6 is skipped and the tag keeps its old text.
					if (((LeaveListResult) signAdapter.getData()).getItems().size() >= firstVisibleItem) {
						LeaveListResult.LeaveItem li = (LeaveListResult.LeaveItem) ((LeaveListResult) signAdapter.getData()).getItems().get(firstVisibleItem - 1);
						if (!currentTag.equals(li.getRemark())) {
							currentTag = li.getRemark();
							listTag.setText(currentTag);
						}
					}
				}
			}
		}

		@Override
		public void onHeaderHeightChanged(int headerHeight) {

		}
	};
	private ListItemAdapter.ItemClickListener itemClickListener = new ListItemAdapter.ItemClickListener() {
		@Override
		public void onItemLongClick(int position) {
		};

		// The String parameter type hides the int field, so the fragment's sign type is read as
		// TeacherSignListFragment.this.type.
		@Override
		public void onItemClick(int position, String type) {
			if (position < 0) {
				UiHelper.showShortToast(getActivity(), "选择有误!");
				return;
			}
			// position is used directly as an index into the adapter's items.
			final LeaveListResult.LeaveItem li = (LeaveListResult.LeaveItem) ((LeaveListResult) signAdapter.getData()).getItems().get(position);

			// The four checks are separate ifs, but each needs a different action string, so at
			// most one runs.
			if (type.equals("1") && TeacherSignListFragment.this.type == 0) { // 补签
				String[] fns = new String[] {"正常", "迟到"};
				// which is 0 or 1, sent as which + 2: "正常" sends 2 and "迟到" sends 3; the
				// early-leave action below sends 4 to the same endpoint.
				new AlertDialog.Builder(getActivity()).setTitle("请选择补签理由").setItems(fns, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!NetworkUtils.isConnected(getActivity())) {
							// 显示网络错误
							MainNavConfig.appHelper.showNoNetwork(getActivity());
							return;
						}
						// The loading dialog is dismissed first in the callback, so it closes on
						// every outcome.
						loadingDialog.show(2, "操作中,请稍候...");
						AppConfig.DataLoader dl = new AppConfig.DataLoader(getActivity(), MainNavConfig.apiConfig.getParam("train_signteacher"));
						dl.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_signteacher", MainNavConfig.session.getSessionId(), //
								courseId, //
								li.getUserId(), //
								which + 2//
						));
						dl.loadAsync(new AppConfig.DataLoader.Callback() {
							@Override
							public void onResult(Models.Result result) {
								loadingDialog.dismiss();
								if (!result.isSelected()) {
									MainNavConfig.appHelper.showRequestError(getActivity());
								} else {
									// The result is checked in the same order as a refresh: not
									// sent, not usable, server failure; only success shows the
									// server's message and refreshes the list to show the change.
									MainNavConfig.ApiUrlHolder urls = new MainNavConfig.ApiUrlHolder(result);
									if (!urls.isOk()) {
										MainNavConfig.appHelper.showDataError(getActivity());
									} else if (!urls.isSuccess()) {
										MainNavConfig.appHelper.showServerMessage(getActivity(), urls.getCode(), urls.getMessage());
									} else {
										UiHelper.showLongToast(getActivity(), urls.getMessage());
										signList.startRefresh();
									}
								}
							}
						});
					}
				}).show();
			}
			if (type.equals("2") && TeacherSignListFragment.this.type == 0)// 请假
			{
				// Only the course and user go to the dialog; the leave type and reason are
				// gathered there.
				showLeaveDialog(courseId, li.getUserId());
			}

			if (type.equals("3") && TeacherSignListFragment.this.type == 1)// 早退
			{
				// Runs only after confirmation and sends status 4 for this user through the same
				// request as the make-up sign.
				UiHelper.createConfirmCancelDialog(getActivity(), "早退", "该学员是否真的早退?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (!NetworkUtils.isConnected(getActivity())) {
							// 显示网络错误
							MainNavConfig.appHelper.showNoNetwork(getActivity());
							return;
						}
						loadingDialog.show(2, "操作中,请稍候...");
						AppConfig.DataLoader dl = new AppConfig.DataLoader(getActivity(), MainNavConfig.apiConfig.getParam("train_signteacher"));
						dl.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_signteacher", MainNavConfig.session.getSessionId(), //
								courseId, //
								li.getUserId(), //
								4//
						));
						dl.loadAsync(new AppConfig.DataLoader.Callback() {
							@Override
							public void onResult(Models.Result result) {
								loadingDialog.dismiss();
								if (!result.isSelected()) {
									MainNavConfig.appHelper.showRequestError(getActivity());
								} else {
									MainNavConfig.ApiUrlHolder urls = new MainNavConfig.ApiUrlHolder(result);
									if (!urls.isOk()) {
										MainNavConfig.appHelper.showDataError(getActivity());
									} else if (!urls.isSuccess()) {
										MainNavConfig.appHelper.showServerMessage(getActivity(), urls.getCode(), urls.getMessage());
									} else {
										UiHelper.showLongToast(getActivity(), urls.getMessage());
										signList.startRefresh();
									}
								}
							}
						});
					}
				}).show();
			}

			if (type.equals("4") && TeacherSignListFragment.this.type == 1)// 点评
			{
				// The review page URL is built from the session, course and user, then opened as a
				// web page titled "学员评价".
				String weburl = MainNavConfig.apiConfig.buildUrl("train_courseuserevteacher", MainNavConfig.session.getSessionId(), courseId, li.getUserId());
				MainNavConfig.appHelper.load(getActivity(), "course_web", "学员评价", weburl);
			}
		}
	};

	/**
	 * 请假对话框。
	 */
	public final void showLeaveDialog(final int courseId, final int userId) {
		// Cannot be cancelled, so it closes only through the close button or a successful request.
		final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCancelable(false);
		// The dialog is shown before its window content is set, so the custom layout replaces the
		// AlertDialog's own content instead of being replaced by it when shown.
		dialog.show();
		Window window = dialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// The dialog is the screen width less 20 dp, and as tall as its content.
		window.setContentView(ActivityHelper.getLayoutInflater(getContext()).inflate(R.layout.teacher_sign_leave_dialog, null), new ViewGroup.LayoutParams(AppConfig.screenWidth - DensityUtils.dpToPx(getContext(), 20f), ViewGroup.LayoutParams.WRAP_CONTENT));

		final MySpinerView leaveTypeSpinner = (MySpinerView) window.findViewById(R.id.teacher_sign_leave_spiner);
		final EditText reasonEdit = (EditText) window.findViewById(R.id.teacher_sign_leave_reason);
		final MyButtonTextView reasonAction = (MyButtonTextView) window.findViewById(R.id.teacher_sign_leave_action);
		List<MySpinerView.SpinerItem> leaveTypes = new ArrayList<MySpinerView.SpinerItem>();
		// Leave type values 1 to 3 are sent as is; selectFirst makes 1 the default.
		leaveTypes.add(new MySpinerView.SpinerItem(1, "事假"));
		leaveTypes.add(new MySpinerView.SpinerItem(2, "病假"));
		leaveTypes.add(new MySpinerView.SpinerItem(3, "其他"));
		leaveTypeSpinner.setItems(leaveTypes);
		leaveTypeSpinner.selectFirst();

		reasonAction.setCheckedListener(new FileActionView.CheckedChangeListener() {
			@Override
			public void onCheckedChanged(View sender, boolean isChecked) {
				// A course id of 0 is treated as no course chosen.
				if (courseId == 0) {
					UiHelper.showShortToast(getActivity(), "请选择请假的课程!");
				} else if (leaveTypeSpinner.getSelectedValue() <= 0) {
					UiHelper.showShortToast(getActivity(), "请选择请假类别!");
				} else if (reasonEdit.getText().toString().equals("")) {
					UiHelper.showShortToast(getActivity(), "请输入请假原因!");
					reasonEdit.requestFocus();
				} else {
					UiHelper.createConfirmCancelDialog(getActivity(), "请假", "是否真的要请假?", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							if (!NetworkUtils.isConnected(getActivity())) {
								// 显示网络错误
								MainNavConfig.appHelper.showNoNetwork(getActivity());
								return;
							}
							loadingDialog.show(2, "操作中,请稍候...");
							AppConfig.DataLoader dl = new AppConfig.DataLoader(getActivity(), MainNavConfig.apiConfig.getParam("train_leaveteacher"));
							dl.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_leaveteacher", MainNavConfig.session.getSessionId(), //
									courseId, //
									userId, //
									leaveTypeSpinner.getSelectedValue(), //
									UrlCodec.encode(reasonEdit.getText().toString(), "utf-8")));
							dl.setCharset("utf-8");
							dl.loadAsync(new AppConfig.DataLoader.Callback() {
								@Override
								public void onResult(Models.Result result) {
									loadingDialog.dismiss();
									if (!result.isSelected()) {
										MainNavConfig.appHelper.showRequestError(getActivity());
									} else {
										MainNavConfig.ApiUrlHolder urls = new MainNavConfig.ApiUrlHolder(result);
										if (!urls.isOk()) {
											MainNavConfig.appHelper.showDataError(getActivity());
										} else if (!urls.isSuccess()) {
											MainNavConfig.appHelper.showServerMessage(getActivity(), urls.getCode(), urls.getMessage());
										} else {
											UiHelper.showLongToast(getActivity(), urls.getMessage());
											signList.startRefresh();
											// The leave dialog closes only on success; on any
											// failure it stays open with the input kept, so the
											// teacher can send it again.
											dialog.dismiss();
										}
									}
								}
							});
						}
					}).show();
				}
			}
		});
		final TextView title = (TextView) window.findViewById(R.id.teacher_sign_leave_title);
		final MyButtonTextView closeButton = (MyButtonTextView) window.findViewById(R.id.teacher_sign_leave_close);
		title.setText("班主任代请假");
		closeButton.setText("×");
		closeButton.setBackgroundDrawables(R.drawable.button_round_xml, R.drawable.button_round_press_xml, R.drawable.button_round_xml);
		// With the dialog not cancellable, this is the way to close it without sending anything.
		closeButton.setCheckedListener(new FileActionView.CheckedChangeListener() {
			@Override
			public void onCheckedChanged(View sender, boolean isChecked) {
				dialog.dismiss();
			}
		});
	}
}
