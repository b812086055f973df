/*
 * Shows and posts comments for one course. onCreateView only wires the list, text input and submit
 * button. loadLesson must run after that to build the FeedbackListLoader and adapter for the
 * course id, show the first page, and schedule a refresh if that page has expired. Refresh and
 * load-more follow the same rules as the lesson comment list. Submitting asks for confirmation,
 * then sends the URL-encoded text to "study_coursecommentadd" under a loading dialog. On success
 * it clears the input and runs onRefresh again to fetch the list with the new comment.
 */
package cn.gov.zalmetor.study.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.LessonDetailCommentAdapter;
import cn.gov.zalmetor.study.c.Course;
import cn.gov.zalmetor.study.model.FeedbackListLoader;
import cn.gov.zalmetor.study.model.FeedbackListResult;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.app.UiHelper;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.Models;
import com.tools.util.UrlCodec;

public class LessonDetailCommentFragment extends BaseFragment {
	
	MyListView listView;
	
	LessonDetailCommentAdapter commentAdapter;
	
	EditText contentInput;
	
	private FeedbackListLoader commentLoader;

	private Course lesson;
	
	private MyButtonTextView submitButton;
	
	LoadingDialog loadingDialog;
	
	private ListItemAdapter.ItemClickListener listAdapter; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lesson_detail_comment_fragment,
				null);

		listView = (MyListView) view.findViewById(R.id.lesson_detail_comment_list);
		
		listView.setPullRefreshEnabled(true);
		listView.setLoadMoreEnabled(false);
		listView.setActionListener(listListener);
		
		contentInput = (EditText)view.findViewById(R.id.lesson_detail_comment_content);
		
		submitButton = (MyButtonTextView)view.findViewById(R.id.lesson_detail_comment_action);
		submitButton.setBackgroundDrawables(R.drawable.button_rounddp2_xml, R.drawable.button_rounddp2_press_xml, R.drawable.button_rounddp2_xml);
		submitButton.setCheckedListener(submitListener);
		
		loadingDialog = new LoadingDialog(getActivity());
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (!getUserVisibleHint()) {

		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (getUserVisibleHint()) {
			if (commentLoader != null) {
							
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (commentLoader != null) {
			commentLoader.cancel();
		}
	}
	
	/**
	 * Requires onCreateView to have run, since it sets the adapter on listView. It stores the
	 * course, whose id keys both the loader path and the first-page URL.
	 */
	public final void loadLesson(Course items) {
		lesson = items;
		
		commentLoader = new FeedbackListLoader(getActivity());
		// The path and the first-page URL are built from the same key, session id and course id,
		// so refreshes and extra pages ask for the same course's comments.
		commentLoader.setPath(MainNavConfig.apiConfig.buildSignedParam(
				"study_coursecomment", MainNavConfig.session.getSessionId(), lesson.getId()));
		
		commentAdapter = new LessonDetailCommentAdapter(getActivity());
		commentAdapter.setListener(listAdapter);
		commentAdapter.setData((FeedbackListResult) commentLoader.loadPage(MainNavConfig.apiConfig
				.buildUrl("study_coursecomment",
						MainNavConfig.session.getSessionId(), lesson.getId())));
		
		listView.setAdapter(commentAdapter);
		listView.setRefreshTime(commentAdapter.getData().getTimestamp());
		// Load-more is enabled only when the first page has items, which also keeps onLoadMore
		// from running before loadLesson.
		if (commentAdapter.getData().getItems().size() > 0) {
			listView.setLoadMoreEnabled(true);
		}
		
		// Posted 100 ms later; it refreshes only when the loaded page has expired.
		new Handler().postDelayed(new Runnable(){
			public void run() {  
				if (commentAdapter.getData().isExpired())
				{
					listView.startRefresh();
				} 
			} 
		}, 100);
	}
	
	MyListView.MyListViewListener listListener = new MyListView.MyListViewListener() {
		@Override
		public final void onItemClick2(int position) {}

		@Override
		public final void onRefresh() {
			// Relies on loadLesson having set commentLoader and commentAdapter. Before that, a
			// pull only stops its indicator; load-more stays off until then.
			if (!NetworkUtils.isConnected(getActivity())) {
				MainNavConfig.appHelper.showNoNetwork(getActivity());
				new Handler().postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	listView.stopRefresh();
	                }
	            }, 500);
			} else if (commentLoader == null) {
				listView.stopRefresh();
			} else {
				commentLoader.refreshAsync(commentAdapter.getData(), new PageLoader.Callback() {
					@Override
					public void onPageLoaded(Page page) {
						FeedbackListResult result = (FeedbackListResult) page;
						listView.stopRefresh();
						// The first failed check picks the notice: request not selected, then
						// entry not ok, then entry not successful with the server's code and
						// message.
						if (!result.isValid()) {
							if (!result.getRequest().isSelected()) {
								MainNavConfig.appHelper.showRequestError(getActivity());
							} else if (!result.getEntry().isOk()) {
								MainNavConfig.appHelper.showDataError(getActivity());
							} else if (!result.getEntry().isSuccess()) {
								MainNavConfig.appHelper.showServerMessage(getActivity(), result.getEntry().getCode(), result
										.getEntry().getMessage());
							}
						} else {
							// A reply whose text equals the shown page's keeps the current list and
							// shows a notice. Otherwise the new page replaces the list.
							if (commentAdapter.getData().matchesResponse(result.getResponseText())) {
								MainNavConfig.appHelper.showNoNewData(getActivity());
							} else {	
								commentAdapter.setData(result);
								commentAdapter.notifyDataSetChanged();
								listView.setRefreshTime(commentAdapter.getData().getTimestamp());
								if (commentAdapter.getData().getItems().size() > 0) {
									listView.setLoadMoreEnabled(true);
								}
							}
						}
					}
				});
			}
		}

		@Override
		public final void onLoadMore() {
			// There is no null check on commentLoader here, because load-more can only be on after
			// loadLesson has shown a page with items.
			if (!NetworkUtils.isConnected(getActivity())) {
				MainNavConfig.appHelper.showNoNetwork(getActivity());
				new Handler().postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	listView.stopLoadMore();
	                }
	            }, 500);
			} else {
				commentLoader.loadNextAsync(commentAdapter.getData(), new PageLoader.Callback() {
					@Override
					public void onPageLoaded(Page page) {
						FeedbackListResult result = (FeedbackListResult) page;
						listView.stopLoadMore();
						if (!result.isValid()) {
							if (!result.getRequest().isSelected()) {
								MainNavConfig.appHelper.showRequestError(getActivity());
							} else if (!result.getEntry().isOk()) {
								MainNavConfig.appHelper.showDataError(getActivity());
							} else if (!result.getEntry().isSuccess()) {
								MainNavConfig.appHelper.showServerMessage(getActivity(), result.getEntry().getCode(), result.getEntry().getMessage());
							}
						} else {
							// An empty page means the end of the list; otherwise each item is
							// added to the current data and the list is redrawn.
							if (result.getItems().size() == 0) {
								MainNavConfig.appHelper.showNoMoreData(getActivity());
							} else {
								for (int i = 0; i < result.getItems().size(); ++i) {
									commentAdapter.getData().addItem(result.getItems().get(i));
								}
								commentAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
	};
	
	private FileActionView.CheckedChangeListener submitListener = new FileActionView.CheckedChangeListener() {
		@Override
		public final void onCheckedChanged(View v, boolean checked) {
			// Only a completely empty input is rejected, so text made of spaces passes and is
			// sent.
			if (contentInput.getText().toString().equals("")) {
				UiHelper.showShortToast(getActivity(),
						"请输入内容!");
				contentInput.requestFocus();
			} else {
				UiHelper.createConfirmCancelDialog(getActivity(), "发送", "是否真的要发送?",
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								// Connectivity is checked again after confirmation, because the
								// dialog may stay open while the network state changes.
								if (!NetworkUtils.isConnected(getActivity())) {
									MainNavConfig.appHelper.showNoNetwork(getActivity());
								} else {
									loadingDialog.show(2, 
											"提交中,请稍候...");
									
									// The DataLoader starts from the base parameter for the add
									// key. setRemoteDir then supplies the signed path with the
									// session id, course id, and the comment text URL-encoded as
									// UTF-8.
									DataLoader loader = new DataLoader(
											getActivity(),
											MainNavConfig.apiConfig
													.getParam("study_coursecommentadd"));

									loader.setRemoteDir(MainNavConfig.apiConfig
											.buildSignedParam(
													"study_coursecommentadd",
													MainNavConfig.session
															.getSessionId(), lesson.getId(), UrlCodec.encode(contentInput.getText().toString(), "utf-8")));
									loader.setCharset("utf-8");
									loader.loadAsync(new DataLoader.Callback() {
										@Override
										public final void onResult(Models.Result result) {
											// The dialog is dismissed before any branch, so it
											// closes on every outcome.
											loadingDialog.dismiss();
											if (!result.isSelected()) {
												MainNavConfig.appHelper.showRequestError(getActivity());
											} else {
												// The reply is checked in the same order as the list
												// results: request, then data, then server success.
												MainNavConfig.ApiUrlHolder holder = new MainNavConfig.ApiUrlHolder(result);
												if (!holder.isOk()) {
													MainNavConfig.appHelper.showDataError(getActivity());
												} else if (!holder.isSuccess()) {
													MainNavConfig.appHelper.showServerMessage(getActivity(), holder.getCode(), holder.getMessage());
												} else {
													// On success the server's message is shown as a long
													// toast before the input is cleared.
													UiHelper.showLongToast(getActivity(), holder.getMessage());
													
													contentInput.setText("");
		
													// Calls the same onRefresh used by pull-to-refresh,
													// so the offline notice and the equal-reply check
													// apply here too.
													listListener.onRefresh();
												}
											}
										}
									});
								}
							}
						}).show();
			}
		}
	};

}
