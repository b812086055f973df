/*
 * Shows the logged-in user's profile. onCreateView binds the views, wires the title and four
 * buttons, creates a DataLoader for the "user_info" endpoint keyed by the session id, and renders
 * the cached result at once. onResume, while the fragment is visible and the device is online,
 * reloads the data asynchronously; a response that passes three checks is saved to the cache and
 * passed to showUserInfo, which also writes values into the shared session. The buttons open other
 * screens by key, and logout first asks for confirmation in a dialog.
 */
package cn.gov.zalmetor.study.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.MainNavConfig.ApiUrlHolder;
import cn.gov.zalmetor.study.R;

import com.tools.util.Models;
import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.app.BitmapUtils;
import com.galvalix.app.UiHelper;
import com.galvalix.net.JsonUtils;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyOvalImageView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView;

/**
 * 用户中心
 */
public class UserFragment extends BaseFragment {
	private MyTitleView titleView;
	private MyOvalImageView photoView;
	private TextView mobileView,nameView,genderView;
	private TextView positionsView,patreeTitleView;
	private TextView jobLevelView,jobView,areaView,administerView;
    private TextView studyOnlineView;
	private MyButtonTextView jkmButton,learnButton,pwdButton,logoutButton;
	/**
	 * Created in onCreateView and reused by onResume, so the fragment expects onCreateView to have
	 * run before onResume.
	 */
	DataLoader dataLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_fragment, null);
		titleView = (MyTitleView) view.findViewById(R.id.user_mytitle);
		titleView.setTitle(MainNavConfig.tabTitles[4]);
		titleView.setTitleListener(titleListener);
		titleView.setLeftButtonsVisible(false);
		titleView.setRightText("关于");
		photoView = (MyOvalImageView) view.findViewById(R.id.user_info_photo);
		mobileView = (TextView) view.findViewById(R.id.user_info_mobile);
		nameView = (TextView) view.findViewById(R.id.user_info_name);
		genderView = (TextView) view.findViewById(R.id.user_info_gender);
		positionsView = (TextView) view.findViewById(R.id.user_info_positions);
		patreeTitleView = (TextView) view.findViewById(R.id.user_info_patreetitle);
		jobLevelView = (TextView) view.findViewById(R.id.user_info_pajoblevel);
		jobView = (TextView) view.findViewById(R.id.user_info_pajob);
		areaView = (TextView) view.findViewById(R.id.user_info_paarea);
		administerView = (TextView) view.findViewById(R.id.user_info_paadminister);
		this.studyOnlineView = (TextView) view.findViewById(R.id.user_info_study_online);
		jkmButton = (MyButtonTextView) view.findViewById(R.id.user_info_btn_jkm);
		jkmButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml, R.drawable.button_rounddp2_aide_press_xml, R.drawable.button_rounddp2_aide_xml);
		jkmButton.setCheckedListener(buttonListener);
		learnButton = (MyButtonTextView) view.findViewById(R.id.user_info_btn_learn);
		learnButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml, R.drawable.button_rounddp2_aide_press_xml, R.drawable.button_rounddp2_aide_xml);
		learnButton.setCheckedListener(buttonListener);
		pwdButton = (MyButtonTextView) view.findViewById(R.id.user_info_btn_pwd);
		pwdButton.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml, R.drawable.button_rounddp2_aide_press_xml, R.drawable.button_rounddp2_aide_xml);
		pwdButton.setCheckedListener(buttonListener);
		logoutButton = (MyButtonTextView) view.findViewById(R.id.user_info_btn_logout);
		logoutButton.setBackgroundDrawables(R.drawable.button_rounddp2_xml, R.drawable.button_rounddp2_press_xml, R.drawable.button_rounddp2_xml);
		logoutButton.setCheckedListener(buttonListener);
		// Both the URL and the signed remote parameter are built from the current session id.
		dataLoader = new DataLoader(this.getActivity(), MainNavConfig.apiConfig.buildUrl("user_info",MainNavConfig.session.getSessionId()));
		dataLoader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("user_info",MainNavConfig.session.getSessionId()));
		// 先显示缓存数据
		ApiUrlHolder holder = new ApiUrlHolder(dataLoader.loadFromCache());
		// Rendering the cache before any request gives the screen content even when offline or
		// before the reload finishes.
		this.showUserInfo(holder);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment does not trigger a reload.
		if(!this.isHidden()){
			if( !NetworkUtils.isConnected(this.getActivity()) ){
				MainNavConfig.appHelper.showNoNetwork(this.getActivity());
				// When offline, the notice is shown and the cached data stays on screen.
				return ;
			}
			dataLoader.loadAsync(
					new DataLoader.Callback() {
						@Override
						public void onResult(Models.Result rt) {
							// Each failed check shows a different error and returns early: request
							// failure, unusable data, then a server-reported failure with its code
							// and message.
							if(!rt.isSelected()){
								MainNavConfig.appHelper.showRequestError(getActivity());
								return ;
							}
							//检查是否已登录
							final ApiUrlHolder holder = new ApiUrlHolder(rt);
							if(!holder.isOk()){
								MainNavConfig.appHelper.showDataError(getActivity());
								return ;
							}
							//判断处理结果
							if(!holder.isSuccess()){
								MainNavConfig.appHelper.showServerMessage(getActivity(),holder.getCode(),holder.getMessage());
								return ;
							}
							//save
							dataLoader.saveToCache();
							//show result
							showUserInfo(holder);
						}
					});
		}
	}
	
	/**
	 * Every field is cleared first, so an unsuccessful holder shows only the study and school
	 * names and no stale values. Those two names are stored in session even when the holder is
	 * not successful.
	 */
	final void showUserInfo(final ApiUrlHolder holder){
		//输入当前数据
		MainNavConfig.session.setStudy( holder.getDataString("Study") );
		MainNavConfig.session.setSchool( holder.getDataString("School") );
		// These two views show the study and school values read back from the session.
		mobileView.setText(MainNavConfig.session.getStudy());
		nameView.setText(MainNavConfig.session.getSchool());
		genderView.setText("");
		positionsView.setText("");
		patreeTitleView.setText("");
		jobLevelView.setText("");
		jobView.setText("");
		areaView.setText("");
		administerView.setText("");
		studyOnlineView.setText("");
		//输入新获取数据
		if( holder.isSuccess() ){
			// Rank 8 or 9 gets the left title text "系统", which titleListener uses to open "sys";
			// any other rank hides the left buttons.
			MainNavConfig.session.setRank( holder.getDataInt("Rank") );
			MainNavConfig.session.setTest( holder.getDataInt("Test") );
			if( MainNavConfig.session.getRank()==9 || MainNavConfig.session.getRank()==8 ){
				titleView.setLeftText("系统");
			}
			else{
				titleView.setLeftButtonsVisible(false);
			}
			// The photo path is set as the view's tag before loadImage is called with that view.
			photoView.setTag(holder.getDataString("Photo"));
			BitmapUtils.loadImage(this.getActivity(),photoView);
			genderView.setText(holder.getDataString("Gender"));
			patreeTitleView.setText(holder.getDataString("PaTreeTitle"));
			// A title that wraps to several lines is left-aligned; a single line is right-aligned.
			if(patreeTitleView.getLineCount()>1){
				patreeTitleView.setGravity(Gravity.LEFT);
			}
			else{
				patreeTitleView.setGravity(Gravity.RIGHT);
			}
			positionsView.setText(holder.getDataString("Positions"));
			jobLevelView.setText(holder.getDataString("PaJobLevel"));
			jobView.setText(holder.getDataString("PaJob"));
			areaView.setText(holder.getDataString("PaArea"));
			administerView.setText(holder.getDataString("PaAdminister"));

			// The "Hour" field holds JSON text, and its "Online" value is read as a Double for
			// studyOnlineView.
			Double hour = JsonUtils.getDouble(holder.getDataString("Hour"), "Online");
			studyOnlineView.setText(String.valueOf(hour));

		}
	}
	
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener() {
		@Override
		public final void onLeftButtonClick() {
			MainNavConfig.appHelper.load((Context) getActivity(),"sys");
		}

		@Override
		public final void onRightButtonClick() {
			MainNavConfig.appHelper.load((Context) getActivity(),"about");
		}
	};

	private FileActionView.CheckedChangeListener buttonListener = new FileActionView.CheckedChangeListener() {
		@Override
		public final void onCheckedChanged(View view, boolean checked) {
			// The buttons are matched by identity in separate ifs; each view equals at most one of
			// them.
			if (view == jkmButton) {
				MainNavConfig.appHelper.load((Context) getActivity(),"user_jkm");
			}
			if (view == learnButton) {
				MainNavConfig.appHelper.load((Context) getActivity(),"learn_study");
			}
			if (view == pwdButton) {
				MainNavConfig.appHelper.load((Context) getActivity(),"user_pwdmodi");
			}
			if (view == logoutButton) {
				// Logout runs only after the user confirms in the dialog.
				UiHelper.createExitDialog(getActivity(),"退出后无法收到推送信息\n确定退出?",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DataLoader dataLoader = new DataLoader(getActivity(),
								MainNavConfig.apiConfig.getParam("user_logout"));
						dataLoader.setRemoteDir(MainNavConfig.apiConfig.
								buildSignedParam("user_logout",MainNavConfig.session.getSessionId()));
						// The logout request is sent with no callback, and the session is cleared
						// and the activity finished without waiting for its result.
						dataLoader.loadAsync((DataLoader.Callback) null );
						MainNavConfig.session.logout();
						ActivityHelper.finishActivity(getActivity());
					}
				}).show();
			}
		}
	};
}
