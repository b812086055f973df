/*
 * Shows the student roster of a course as a grouped list with a sticky category tag and a search
 * bar. The loader is seeded from a cached page at creation. On visibility or resume, refreshList
 * posts a delayed call to refreshListener.onRefresh, which refreshes the page asynchronously and
 * swaps the adapter data only when the response text differs. Search filters and regroups the
 * adapter data. Scroll callbacks update the tag from the item near the top and hide the search bar
 * once the list scrolls past position three. onDestroy cancels the loader.
 */
package cn.gov.zalmetor.study.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.adapter.CourseUserAdapter;
import cn.gov.zalmetor.study.model.TeacherListLoader;
import cn.gov.zalmetor.study.model.TeacherListResult;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.DensityUtils;
import com.galvalix.app.UiHelper;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyListView;
import com.galvalix.v.view.action.FileActionView;

/**
 * 学员名册
 *
 */
public class CourseNoteuserFragment extends BaseFragment {

	private int courseId;
	//数据加载器
	private TeacherListLoader userLoader;
	//数据Adapter
	private CourseUserAdapter adapter;
	//数据显示列表
	private MyListView listView;
	
	//列表标签视图
	private LinearLayout tagLayout;
	private TextView tagText;
	//列表刷新标签
	private String currentTag ="";
	
	private LinearLayout searchLayout;
	//搜索条件
	private EditText searchInput;
	//搜索按钮
	private MyButtonTextView searchButton;
	
	
	//等待对话框
	private LoadingDialog loadingDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle mb = this.getArguments();
		this.courseId = mb.getInt("courseid");
		
		View view = inflater.inflate(R.layout.course_noteuser_fragment, null);
		
		listView = (MyListView)view.findViewById(R.id.course_noteuser_list);
		// Pull-to-refresh and load-more are off, so refreshes come only from refreshList;
		// onLoadMore and onItemClick2 are therefore left empty.
		listView.setPullRefreshEnabled(false);
		listView.setLoadMoreEnabled(false);
		listView.setActionListener(refreshListener);
		listView.setScrollListener(scrollListener);
		
		tagLayout = (LinearLayout)view.findViewById(R.id.course_noteuser_listtag);
		tagText = (TextView)view.findViewById(R.id.course_noteuser_listtag_txt);
		
		searchLayout = (LinearLayout)view.findViewById(R.id.course_noteuser_search);
		
		searchInput = (EditText)view.findViewById(R.id.course_noteuser_search_skey);
		searchInput.setOnEditorActionListener(editorListener);
		searchButton = (MyButtonTextView)view.findViewById(R.id.course_noteuser_search_action);
		searchButton.setBackgroundDrawables(R.drawable.button_rounddp2_xml, R.drawable.button_rounddp2_press_xml, R.drawable.button_rounddp2_xml);
		searchButton.setCheckedListener(searchListener);
		
		loadingDialog = new LoadingDialog(getActivity(), true);

		String url = MainNavConfig.apiConfig.buildUrl("train_userlist", MainNavConfig.session.getSessionId(), courseId);
		userLoader  = new TeacherListLoader(this.getActivity());
		String remoteDir = MainNavConfig.apiConfig.buildSignedParam("train_userlist", MainNavConfig.session.getSessionId(), courseId);
		userLoader.setPath(remoteDir);

		adapter = new CourseUserAdapter(getActivity());
		adapter.setListener(itemClickListener);
		
		//在本地缓存中加载数据
		adapter.setData((TeacherListResult)userLoader.loadPage(url));
		adapter.groupByCategory();
		
		listView.setAdapter(adapter);

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (this.getUserVisibleHint()) refreshList();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {    
		super.setUserVisibleHint(isVisibleToUser);

		if (this.getUserVisibleHint()) {
			// Guards against a visibility change that arrives before onCreateView has created the
			// loader.
			if (userLoader == null) return;
			refreshList();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();

		if (this.userLoader != null) {
			// Stops the loader's pending work once the fragment is gone.
			this.userLoader.cancel();
		}
	}
	
	private void refreshList(){
		
		// Handler() binds to the calling thread's looper, here the main thread, and the refresh
		// runs 100 ms later instead of inside the lifecycle callback.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshListener.onRefresh();
			}
		},100);
	}
	
	//刷新列表
	private MyListView.MyListViewListener refreshListener = new MyListView.MyListViewListener() {

		@Override
		public void onRefresh() {
			
			if (!NetworkUtils.isConnected(getActivity()))  {
				
				MainNavConfig.appHelper.showNoNetwork(getActivity());
				listView.stopRefresh();
			}else{
				
				// The blocking dialog is shown only when there is nothing to display yet; with
				// cached rows the refresh runs behind the visible list.
				if (adapter.getData().getItems().size() == 0) loadingDialog.show(2, "读取中,请稍候...");
				
				// The current page is passed in, so the loader refreshes against the data the
				// adapter already holds.
				userLoader.refreshAsync(adapter.getData(), new PageLoader.Callback() {

					@Override
					public void onPageLoaded(Page page) {

						TeacherListResult result = (TeacherListResult)page;

						loadingDialog.dismiss();
						listView.stopRefresh();
						
						if (result.isValid()) {

							// Data is swapped and regrouped only when the result's response text does not
							// match the current data. A matching result leaves the list untouched.
							if (!adapter.getData().matchesResponse(result.getResponseText())) {

								adapter.setData((TeacherListResult) result);
								adapter.groupByCategory();
								adapter.notifyDataSetChanged();;
							}
						}else {

							// For an invalid result, a message is chosen in order: request
							// failure, unreadable entry, then server error code. An entry that
							// reports success still shows nothing.
							if (!result.getRequest().isSelected()) {
								MainNavConfig.appHelper.showRequestError(getActivity());
							}else{

								if (!result.getEntry().isOk()) {
									MainNavConfig.appHelper.showDataError(getActivity());
								}else{

									if (!result.getEntry().isSuccess()) {
										MainNavConfig.appHelper.showServerMessage(getActivity(), result.getEntry().getCode(), result.getEntry().getMessage());
									}
								}
							}
						}
					}
				});		
			}
		}

		@Override
		public void onLoadMore() {}

		@Override
		public void onItemClick2(int location) {}
		
	};
	
	//监听滚动
	private MyListView.HeaderHeightListener scrollListener =  new MyListView.HeaderHeightListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			if (searchLayout == null) return;

			// Near the top, the tag always comes from the first item.
			if (firstVisibleItem < 2) {
				if (adapter.getData().getItems().size() > 0) {
					TeacherListResult.TeacherProfile ap = adapter.getData().getItems().get(0);
					if (!currentTag.equals(ap.getExtra())) {
						currentTag = ap.getExtra();
						tagText.setText(currentTag);
					}
				}
			}else{
				// Further down, the tag comes from items.get(firstVisibleItem - 1). For example,
				// firstVisibleItem 5 reads index 4, and the size check keeps that index within the
				// list.
				if (adapter.getData().getItems().size() >= firstVisibleItem) {
					TeacherListResult.TeacherProfile ap = adapter.getData().getItems().get(firstVisibleItem -1);
					if (!currentTag.equals(ap.getExtra())) {
						currentTag = ap.getExtra();
						tagText.setText(currentTag);
					}
				}
			}
			
			// The search bar shows only while one of the first three positions is at the top.
			if (firstVisibleItem >= 3) {
				searchLayout.setVisibility(View.GONE);
			}else{
				searchLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onHeaderHeightChanged(int headerHeight) {

			// While the header has any height the tag bar is hidden; at height 0 it returns.
			if (tagLayout == null) return;
			else if (headerHeight > 0)  tagLayout.setVisibility(View.GONE);
			else tagLayout.setVisibility(View.VISIBLE);
		}
		
	}; 

	//查看详情
	private ListItemAdapter.ItemClickListener itemClickListener = new ListItemAdapter.ItemClickListener() {

		@Override
		public void onItemClick(int position, String tag) {

			// Negative positions are rejected with a toast before the list is indexed.
			if (position < 0) {
				UiHelper.showShortToast(getActivity(), "选择有误!");
				return;
			}
			final TeacherListResult.TeacherProfile cp = adapter.getData().getItems().get(position);

			// Only tag "1" acts, opening the photo in a dialog sized 300 by 400 dp converted to
			// pixels; other tags are ignored.
			if (tag.equals("1")) {//显示图片
				
				UiHelper.showPhotoDialog(getActivity(), cp.getName(), cp.getPhoto(), DensityUtils.dpToPx(getActivity(), 300f), DensityUtils.dpToPx(getActivity(), 400f));
			}
		}

		@Override
		public void onItemLongClick(int position) {}

	};

	//搜索
	private FileActionView.CheckedChangeListener searchListener = new FileActionView.CheckedChangeListener() {

		@Override
		public void onCheckedChanged(View button, boolean isChecked) {

			// The typed text filters the adapter data, which is then regrouped and redrawn in that
			// order.
			adapter.filter(searchInput.getText().toString());
			adapter.groupByCategory();
			adapter.notifyDataSetChanged();
		}
	};
	//搜索监听
	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The IME send action or an Enter key press reuses the search button's path. event is
			// null for plain IME actions, hence the null check. Returning true consumes the key.
			if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				searchButton.performClick();
				return true;
			}
			return false;
		}
	};
}
