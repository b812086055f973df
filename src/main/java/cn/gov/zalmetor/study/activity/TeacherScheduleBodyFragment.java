/*
 * Builds one row per course from a JSON array passed as the "course" argument, each with its text
 * fields and up to four action buttons. Every button is tagged with an action type from 1 to 4 and
 * the course's ID, and all of them share one listener that branches on that type. Type 1 asks for
 * confirmation, then calls train_signbeginteacher, and on success swaps the start button for the
 * QR button. Types 2 to 4 open other screens through appHelper.load, passing the ID. The IsSign,
 * IsSignBegin and IsEvaluate flags decide which buttons are visible in each row.
 */
package cn.gov.zalmetor.study.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.MainNavConfig.ApiUrlHolder;
import cn.gov.zalmetor.study.R;

import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig.DataLoader;
import com.galvalix.app.UiHelper;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.Models.Result;
import com.tools.util.Values;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherScheduleBodyFragment extends BaseFragment{

	private LinearLayout blockLayout;
	/**
	 * JSON array text from the "course" argument. It is parsed only once, in onCreateView.
	 */
	private String course = "";
	LoadingDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){		
		course = this.getArguments().getString("course");
		View view = inflater.inflate(R.layout.teacher_schedule_body_fragment, null);
		blockLayout = (LinearLayout) view.findViewById(R.id.teacher_schedule_body_block);
		progressDialog = new LoadingDialog(getActivity());
		
		// Clearing first keeps rows from doubling when the view is built again.
		blockLayout.removeAllViews();
		
		// A parse error or a missing or mistyped key stops the loop at that entry. Rows already
		// added stay, and the partly filled view is still returned.
		try{
			JSONArray jsonArray = new JSONArray(course);
			// An empty array returns the view with an empty block and no dividers.
			if(jsonArray.length()==0)
				return view;
			
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject json = jsonArray.getJSONObject(i);
				int id = json.getInt("ID");
				String name = json.getString("Name");
				String begin = json.getString("StartTime");
				String end = json.getString("EndTime");
				String room = json.getString("Room");
				String ctype = json.getString("CType");
				String teachername = json.getString("TeacherName");
				// Note the keys: signbegin comes from "IsSign" and signorno from "IsSignBegin".
				// The visibility checks below use these local names.
				int signbegin = json.getInt("IsSign");
				int signorno = json.getInt("IsSignBegin");
				int evaluate = json.getInt("IsEvaluate");
				
				LinearLayout line = (LinearLayout) ActivityHelper.getLayoutInflater((Context) getActivity()).inflate(R.layout.teacher_schedule_body_item, null);
				TextView nameControl = (TextView) line.findViewById(R.id.teacher_schedule_body_item_name);
				TextView dateControl = (TextView) line.findViewById(R.id.teacher_schedule_body_item_date);
				TextView roomControl = (TextView) line.findViewById(R.id.teacher_schedule_body_item_room);
				TextView ctypeControl = (TextView) line.findViewById(R.id.teacher_schedule_body_item_ctype);
				TextView teachernameControl = (TextView) line.findViewById(R.id.teacher_schedule_body_item_teachername);
				MyButtonTextView signbeginControl = (MyButtonTextView) line.findViewById(R.id.teacher_schedule_body_item_signbegin);
				MyButtonTextView signqrcodeControl = (MyButtonTextView) line.findViewById(R.id.teacher_schedule_body_item_signqrcode);
				MyButtonTextView signlistControl = (MyButtonTextView) line.findViewById(R.id.teacher_schedule_body_item_signlist);
				MyButtonTextView evaluateControl = (MyButtonTextView) line.findViewById(R.id.teacher_schedule_body_item_evaluate);

				nameControl.setText(name);
				dateControl.setText(begin + "~" + end);
				roomControl.setText(room);
				ctypeControl.setText(ctype);
				teachernameControl.setText(teachername);
				
				// tag_first holds the action type and tag_second the course ID, and the listener
				// reads both. tag_three is set only on the start button and points at this row's
				// QR button, so a successful start can reveal it.
				signbeginControl.setTag(R.string.tag_first,1);
				signbeginControl.setTag(R.string.tag_second,id);
				signbeginControl.setTag(R.string.tag_three,signqrcodeControl);
				signbeginControl.setBackgroundDrawables(
						R.drawable.button_round_aide_xml,
						R.drawable.button_round_aide_press_xml,
						R.drawable.button_round_aide_xml);
				signbeginControl.setCheckedListener(signClickListener);
				
				signqrcodeControl.setTag(R.string.tag_first,2);
				signqrcodeControl.setTag(R.string.tag_second,id);
				signqrcodeControl.setBackgroundDrawables(
						R.drawable.button_round_aide_xml,
						R.drawable.button_round_aide_press_xml,
						R.drawable.button_round_aide_xml);
				signqrcodeControl.setCheckedListener(signClickListener);
				
				signlistControl.setTag(R.string.tag_first,3);
				signlistControl.setTag(R.string.tag_second,id);
				signlistControl.setBackgroundDrawables(
						R.drawable.button_round_aide_xml,
						R.drawable.button_round_aide_press_xml,
						R.drawable.button_round_aide_xml);
				signlistControl.setCheckedListener(signClickListener);
				
				// IsSign 0 hides all three sign buttons. Otherwise IsSignBegin 0 shows start and
				// hides QR, and any other value shows QR and hides start. For example, IsSign 1
				// with IsSignBegin 1 leaves only the QR and list buttons. The list button's
				// visibility is not set outside the first case, so it keeps its layout default.
				if(signbegin==0)
				{
					signbeginControl.setVisibility(View.GONE);
					signqrcodeControl.setVisibility(View.GONE);
					signlistControl.setVisibility(View.GONE);
				}
				else if(signorno==0)
				{
					signbeginControl.setVisibility(View.VISIBLE);
					signqrcodeControl.setVisibility(View.GONE);
				}
				else
				{
					signbeginControl.setVisibility(View.GONE);
					signqrcodeControl.setVisibility(View.VISIBLE);
				}
				
				evaluateControl.setTag(R.string.tag_first,4);
				evaluateControl.setTag(R.string.tag_second,id);
				evaluateControl.setBackgroundDrawables(
						R.drawable.button_round_aide_xml,
						R.drawable.button_round_aide_press_xml,
						R.drawable.button_round_aide_xml);
				evaluateControl.setCheckedListener(signClickListener);
				
				// Only IsEvaluate 0 changes this button. Any other value leaves the layout's
				// default visibility.
				if(evaluate==0)
				{
					evaluateControl.setVisibility(View.GONE);
				}
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Rows fill the block's width and wrap their height.
				line.setLayoutParams(layoutParams);
				blockLayout.addView(line);
				
				// A divider follows every row, including the last.
				View horizontalLine = ActivityHelper.getLayoutInflater((Context) getActivity()).inflate(R.layout.line_item, blockLayout, false);
				blockLayout.addView(horizontalLine);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return view;
	}
	


	private FileActionView.CheckedChangeListener signClickListener = new FileActionView.CheckedChangeListener(){
		
		@Override
		public void onCheckedChanged(View view, boolean checked){
			// A missing or non-numeric tag gives 0, and type 0 matches none of the branches below,
			// so the tap does nothing.
			int type = Values.toIntOrDefault(view.getTag(R.string.tag_first), 0);
			int code = Values.toIntOrDefault(view.getTag(R.string.tag_second), 0);
			
			if(type==1)
			{
				// Only starting sign-in asks for confirmation. The network check runs after the
				// user confirms, not before the dialog.
				UiHelper.createConfirmCancelDialog(getActivity(), "启动签到", "是否真的开启签到?", 
					new DialogInterface.OnClickListener(){
						
						@Override
						public void onClick(DialogInterface dialog, int which){
							if(!NetworkUtils.isConnected(getActivity())){
								MainNavConfig.appHelper.showNoNetwork(getActivity());
								return;
							}
							
							progressDialog.show(2, "启动中,请稍候...");
							// The course ID goes into the signed remote dir together with the
							// session. The URL is the plain train_signbeginteacher parameter.
							DataLoader request = new DataLoader(getActivity(), MainNavConfig.apiConfig.getParam("train_signbeginteacher"));
							request.setRemoteDir(
									MainNavConfig.apiConfig.buildSignedParam(
											"train_signbeginteacher",
											MainNavConfig.session.getSessionId(),
											code));
							request.loadAsync(new DataLoader.Callback(){
								
										@Override
										public void onResult(Result result){
											progressDialog.dismiss();
											if(!result.isSelected()){
												MainNavConfig.appHelper.showRequestError(getActivity());
											}else{
												ApiUrlHolder api = new ApiUrlHolder(result);
												if(!api.isOk())				MainNavConfig.appHelper.showDataError(getActivity());
												else if(!api.isSuccess())		MainNavConfig.appHelper.showServerMessage(getActivity(),api.getCode(),api.getMessage());
												else{
													UiHelper.showLongToast(getActivity(), api.getMessage());
													// After a successful start the row shows what a
													// rebuild would show with IsSignBegin not 0: start
													// hidden, QR visible. The cast requires tag_three,
													// which only the type 1 button has.
													view.setVisibility(View.GONE);
													((View)view.getTag(R.string.tag_three)).setVisibility(View.VISIBLE);
												}
											}
										}
									});
						}
					}).show();
			}
			// These are separate ifs, but type holds a single value, so at most one branch runs
			// per tap.
			if(type==2)
			{
				// Opens the "teacher_qrcode" screen with the course ID as its only argument.
				MainNavConfig.appHelper.load(getActivity(), "teacher_qrcode", "", new Object[]{code});
			}
			if(type==3)
			{
				// Opens the "teacher_sign" screen, again passing just the course ID.
				MainNavConfig.appHelper.load(getActivity(), "teacher_sign", "", new Object[]{code});
			}
			if(type==4)
			{
				// The evaluation page's URL is built from the session and course ID and opened in
				// the "course_web" screen with a fixed title.
				String path = MainNavConfig.apiConfig.buildUrl("train_courseevteacher", MainNavConfig.session.getSessionId(), code);
				MainNavConfig.appHelper.load(getActivity(), "course_web", "课程评价", new Object[]{path});
			}
		}
	};
}
