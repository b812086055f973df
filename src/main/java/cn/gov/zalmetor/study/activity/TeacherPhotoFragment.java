/*
 * Lists the entries that the train_filelistteacher request returns for one course, and lets the
 * user act on each entry with a long press. onCreateView builds a FileListLoader with a signed
 * path, gets the first page directly from loadPage, and attaches it through PhotoAdapter. After
 * that, pull-to-refresh goes through the same loader asynchronously and swaps the adapter's data.
 * A long press sends one of two actions to train_fileverify, and on success it starts a refresh.
 * The loader is cancelled in onDestroy.
 */
package cn.gov.zalmetor.study.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.MainNavConfig.ApiUrlHolder;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.PhotoAdapter;
import cn.gov.zalmetor.study.model.FileListLoader;
import cn.gov.zalmetor.study.model.SubmitResultList;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.app.UiHelper;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyListView;
import com.tools.util.Models.Result;

public class TeacherPhotoFragment extends BaseFragment{

	MyListView photoList;
	PhotoAdapter adapter;
	private FileListLoader requester;
	/**
	 * Read from the "courseid" argument. It is used both for the initial page request and for the
	 * refresh path.
	 */
	private int courseId;
	LoadingDialog loadingDialog;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// getArguments() must be non-null here. A missing "courseid" key gives 0, which would then
		// be sent in both requests.
		courseId = this.getArguments().getInt("courseid");
		
		View view = inflater.inflate(R.layout.teacher_photo_fragment, null);
		photoList = (MyListView) view.findViewById(R.id.teacher_photo_list);
		// Only pull-to-refresh is active, because onLoadMore is left empty.
		photoList.setLoadMoreEnabled(false);
		photoList.setActionListener(listListener);
		loadingDialog = new LoadingDialog(getActivity());
		
		requester = new FileListLoader(getActivity());
		// The signed path is set on the loader before any request. Later refreshes in onRefresh go
		// through this same loader instance.
		requester.setPath(MainNavConfig.apiConfig.buildSignedParam(
				"train_filelistteacher",
				MainNavConfig.session.getSessionId(),
				courseId));
		
		adapter = new PhotoAdapter(getActivity());
		adapter.setListener(itemListener);
		
		// loadPage returns the page itself, so the adapter has data before it is attached to the
		// list. The cast requires that this loader produces SubmitResultList pages.
		adapter.setData((SubmitResultList) requester.loadPage(
			MainNavConfig.apiConfig.buildUrl(
				"train_filelistteacher",
				MainNavConfig.session.getSessionId(),
				courseId)
		));
		
		photoList.setAdapter(adapter);
		// The "last refreshed" time shown by the list comes from the loaded data, not from the
		// clock.
		photoList.setRefreshTime(adapter.getData().getTimestamp());
		
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs 100 ms later on this thread's looper, and refreshes only when the current data
		// reports isExpired().
		new Handler().postDelayed(new Runnable(){
			
			@Override
			public void run(){
				if(adapter.getData().isExpired()){
					photoList.startRefresh();
				}
			}
		}, 100);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// requester is created only in onCreateView, so this guard covers a fragment whose view
		// was never built.
		if(requester != null){
			requester.cancel();
		}
	}
	
	private MyListView.MyListViewListener listListener = new MyListView.MyListViewListener(){
		
		@Override
		public void onRefresh(){
			if(!NetworkUtils.isConnected(getActivity())){
				MainNavConfig.appHelper.showNoNetwork(getActivity());
				// With no network the refresh never starts, but the spinner is stopped 500 ms
				// later rather than right away.
				new Handler().postDelayed(new Runnable(){
					
					@Override
					public void run(){
						photoList.stopRefresh();
					}
				}, 500);
				return;
			}
			
			// The current data is handed to the loader along with the callback. The page that
			// comes back replaces it only in the valid branch below.
			requester.refreshAsync(adapter.getData(),
				new PageLoader.Callback(){
					
					@Override
					public void onPageLoaded(Page page){
						SubmitResultList list = (SubmitResultList) page;
						// The spinner is stopped before any result check, so every reply ends the
						// refresh, whether it succeeded or failed.
						photoList.stopRefresh();
						// An unselected result shows a request error, a detail result that is not
						// ok shows a data error, and an invalid one passes its code and message
						// on. A failure whose detail result is both ok and valid shows nothing.
						if(!list.isValid()){
							if(!list.getRequest().isSelected()){
								MainNavConfig.appHelper.showRequestError(getActivity());
							}else{
								if(!list.getEntry().isOk()){
									MainNavConfig.appHelper.showDataError(getActivity());
								}else{
									if(!list.getEntry().isSuccess()){
										MainNavConfig.appHelper.showServerMessage(getActivity(),list.getEntry().getCode(),
											list.getEntry().getMessage());
									}
								}
							} 
						}else{
							// The data is replaced only when the current data does not already
							// match this page's reply. The toast with the page's item count is
							// shown either way.
							if(!adapter.getData().matchesResponse(list.getResponseText())){
								adapter.setData(list);
								adapter.notifyDataSetChanged();
								photoList.setRefreshTime(adapter.getData().getTimestamp());
							}
							MainNavConfig.appHelper.showToast(getActivity(),
								"刷新" + list.getItems().size() + "条");
						}
					}
				});
		}

		@Override
		public void onLoadMore(){
		}

		@Override
		public void onItemClick2(int position){
		}
	};
	
	private ListItemAdapter.ItemClickListener itemListener = new ListItemAdapter.ItemClickListener(){
		
		@Override
		public void onItemClick(int position, String action){
		}

		@Override
		public void onItemLongClick(int position){
			// Negative positions are rejected with a toast. Any other position is used directly as
			// an index into the adapter's item list.
			if(position < 0){
				UiHelper.showShortToast(getActivity(), "选择有误!");
				return;
			}
			final SubmitResultList.SubmitResult item = adapter.getData().getItems().get(position);
			// setItems reports 0 for the first option and 1 for the second. Because the request
			// sends which + 1, the server receives 1 or 2.
			String[] strs = new String[]{"通过","删除"};
			new AlertDialog.Builder(getActivity())
			.setTitle("操作")
			.setItems(strs,
					new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which){
							if(!NetworkUtils.isConnected(getActivity())){
								MainNavConfig.appHelper.showNoNetwork(getActivity());
								return;
							}
	
							// The loading dialog is dismissed as the first step of onResult,
							// whatever the outcome.
							loadingDialog.show(2, "提交中,请稍候...");
							// The request URL is the plain train_fileverify parameter. The remote
							// dir carries the session, the entry's code and the chosen action, for
							// example code X with the second option gives (session, X, 2).
							DataLoader request = new DataLoader(getActivity(), MainNavConfig.apiConfig.getParam("train_fileverify"));
							request.setRemoteDir(
										MainNavConfig.apiConfig.buildSignedParam(
												"train_fileverify",
												MainNavConfig.session.getSessionId(),
												item.getCode(),
												which + 1));
							
							request.loadAsync(new DataLoader.Callback(){
						
								@Override
								public void onResult(Result result){
									loadingDialog.dismiss();
									if(!result.isSelected()){
										MainNavConfig.appHelper.showRequestError(getActivity());
									}else{
										ApiUrlHolder api = new ApiUrlHolder(result);
										if(!api.isOk())						MainNavConfig.appHelper.showDataError(getActivity());
										else if(!api.isSuccess())				MainNavConfig.appHelper.showServerMessage(getActivity(),api.getCode(),api.getMessage());
										else{
											UiHelper.showLongToast(getActivity(), api.getMessage());
											// On success the list refreshes, so the entry's
											// changed state is reloaded through the refresh path
											// above.
											photoList.startRefresh();
										}
									}
								}
							});
						}
					}).show();
		}
		
	};
}
