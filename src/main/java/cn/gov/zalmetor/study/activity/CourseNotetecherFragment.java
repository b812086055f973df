/*
 * Shows the teacher list for one course, first from the loader's local cache and then from the
 * network. onCreateView builds the loader from the course id and session and renders the cached
 * copy. Later, visibility or resume calls loadTeachers, which saves a successful response to cache
 * and renders it through the same showTeachers path. showTeachers rebuilds the container from the
 * "rows" array, adding one item view and one divider per teacher. The loader and its finished flag
 * are shared by both paths, so onCreateView must run before any load.
 */
package cn.gov.zalmetor.study.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.v.view.LoadingDialog;
import com.tools.util.Models.Result;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任课教师
 *
 */
public class CourseNotetecherFragment extends BaseFragment {

	/**
	 * Course whose teachers are listed, read from the "courseid" argument and placed in both the
	 * request URL and the signed parameter.
	 */
	private int courseId;
	//数据加载器
	private DataLoader teacherLoader;
	//数据显示列表
	private LinearLayout teacherBlock;
	//等待对话框
	private LoadingDialog loadingDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Bundle.getInt returns 0 when the "courseid" key is absent, so a missing key requests
		// course 0 rather than failing.
		Bundle mb = this.getArguments();
		this.courseId = mb.getInt("courseid");
		
		View view = inflater.inflate(R.layout.course_notetecher_fragment, null);

		teacherBlock = (LinearLayout) view.findViewById(R.id.course_notetecher_block);
		
		loadingDialog = new LoadingDialog(getActivity(), true);
		
		// The URL and the signed remote parameter are built from the same API key, session id and
		// course id, so the cache entry and the request refer to the same list.
		String url = MainNavConfig.apiConfig.buildUrl("train_teacherlist", MainNavConfig.session.getSessionId(), courseId);
		teacherLoader  = new AppConfig.DataLoader(this.getActivity(), url);
		String remoteDir = MainNavConfig.apiConfig.buildSignedParam("train_teacherlist", MainNavConfig.session.getSessionId(), courseId);
		teacherLoader.setRemoteDir(remoteDir);
		
		//在本地缓存中加载数据
		MainNavConfig.ApiUrlHolder mh = new MainNavConfig.ApiUrlHolder(teacherLoader.loadFromCache());
		// The cached copy is rendered at once, so the list is filled before the network answers.
		// showTeachers returns without touching the views unless the holder reports success.
		showTeachers(mh);

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the visible page loads on resume, so hidden pages of a pager do not all fetch at
		// once.
		if (this.getUserVisibleHint()) loadTeachers();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {    
		super.setUserVisibleHint(isVisibleToUser);

		if (this.getUserVisibleHint()) {
			// setUserVisibleHint can arrive before onCreateView has built the loader; this guard
			// skips the load in that case, and onResume loads later instead.
			if (teacherLoader == null) return;

			loadTeachers();
		}
	}

	private void loadTeachers() {

		if (!NetworkUtils.isConnected(getActivity())) {
			MainNavConfig.appHelper.showNoNetwork(getActivity());
		}else{
			// showTeachers marks the loader finished, so the waiting dialog appears only until
			// some data, cached or fetched, has been rendered; later refreshes run silently.
			if (!teacherLoader.isFinished())loadingDialog.show(2, "读取中,请稍候...");

			teacherLoader.loadAsync(new AppConfig.DataLoader.Callback() {

				@Override
				public void onResult(Result result) {

					loadingDialog.dismiss();
					// Checks run in order: request failure, unreadable data, then a server error
					// code with its message. Only full success is cached and rendered.
					if (!result.isSelected()) 
						MainNavConfig.appHelper.showRequestError(getActivity());
					else{

						MainNavConfig.ApiUrlHolder mh = new MainNavConfig.ApiUrlHolder(result);

						if (!mh.isOk()) {
							MainNavConfig.appHelper.showDataError(getActivity());
						}else{
							if (!mh.isSuccess()) {
								MainNavConfig.appHelper.showServerMessage(getActivity(), mh.getCode(), mh.getMessage());
							}else{
								teacherLoader.saveToCache();
								showTeachers(mh);
							}
						}
					} 
				}
			});
		}
	}

	private void showTeachers(MainNavConfig.ApiUrlHolder mh) {

		if (!mh.isSuccess()) return;
		// Marking the loader finished here covers both the cached path and the network path.
		teacherLoader.markFinished();

		teacherBlock.removeAllViews();

		try {

			JSONArray teacherArray = mh.getDataArray("rows");
			// An empty or missing "rows" array leaves the container cleared rather than keeping
			// old rows.
			if (teacherArray == null || teacherArray.length() == 0) return;

			for (int i = 0; i < teacherArray.length(); i++) {

				JSONObject item = teacherArray.getJSONObject(i);
				// getString throws when a field is missing. The catch below then stops the loop,
				// and the rows already added stay on screen.
				final String name = item.getString("Name");
				String sex = item.getString("Sex");
				String post = item.getString("Post");
				String remark = item.getString("Remark");

				LinearLayout blockLayout = (LinearLayout) ActivityHelper.getLayoutInflater((Context) getActivity()).inflate(R.layout.course_notetecher_item, teacherBlock, false);
				TextView nameText = (TextView) blockLayout.findViewById(R.id.course_notetecher_item_name);
				TextView sexText = (TextView) blockLayout.findViewById(R.id.course_notetecher_item_sex);
				TextView postText = (TextView) blockLayout.findViewById(R.id.course_notetecher_item_post);
				TextView remarkText = (TextView) blockLayout.findViewById(R.id.course_notetecher_item_remark);

				nameText.setText(name);
				sexText.setText(sex);
				postText.setText(post);
				remarkText.setText(remark);
				
				// Only the exact value "女" picks the girl icon; any other value, including empty,
				// gets the boy icon.
				if (sex.equals("女")) {
					nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gender_girl, 0, 0, 0); 
				}else{
					nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gender_boy, 0, 0, 0); 
				}

				this.teacherBlock.addView(blockLayout);
				// A divider follows every row, including the last.
				View lineLayout = (View) ActivityHelper.getLayoutInflater((Context) getActivity()).inflate(R.layout.line_item, teacherBlock, false);
				this.teacherBlock.addView(lineLayout);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
