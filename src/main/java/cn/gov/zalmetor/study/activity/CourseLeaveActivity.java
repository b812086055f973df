/*
 * Shows the leave requests for one course and lets the user cancel a pending one or open the apply
 * screen. onCreate needs the "courseid" extra. It builds a signed "train_leavelist" loader and
 * draws the cached reply at once. onResume then calls refresh, which fetches the list again,
 * caches a successful reply and redraws it through showLeaves. One listener serves the apply
 * button and every row's cancel button. The apply button routes to "course_leave_apply" with the
 * course id. A cancel button sends a confirmed "train_leavedel" request for its row and then
 * reloads the list.
 */
package cn.gov.zalmetor.study.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.MainNavConfig.ApiUrlHolder;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.UrlRouter;

import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.UiHelper;
import com.galvalix.net.NetworkUtils;
import com.tools.util.Values;
import com.tools.util.Models;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView;
import com.galvalix.v.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseLeaveActivity extends BaseActivity
{

	private MyTitleView titleView;
	private LinearLayout listLayout;
	private MyButtonTextView actionButton;
	/**
	 * Built once in onCreate and reused by every refresh, so onCreate must have set it before
	 * onResume runs; its remote dir carries the session id and course id.
	 */
	private AppConfig.DataLoader loader;
	private int courseId;
	/**
	 * Shown while a cancel request is in flight and dismissed as soon as any result arrives,
	 * success or not.
	 */
	LoadingDialog progressDialog = new LoadingDialog(this);
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener()
	{
		public final void onLeftButtonClick()
		{
			CourseLeaveActivity.this.onBackPressed();
		}

		public final void onRightButtonClick()
		{
		}
	};
	// Handles both the "apply" button and the per-item cancel buttons (tagged with the leave id)
	private FileActionView.CheckedChangeListener actionListener = new FileActionView.CheckedChangeListener()
	{
		public final void onCheckedChanged(View view, boolean ischecked)
		{
			// Compared by identity: only the apply button takes this branch, and any other view is
			// treated as a row's cancel button.
			if (view == CourseLeaveActivity.this.actionButton)
			{
				MainNavConfig.appHelper.load(CourseLeaveActivity.this, "course_leave_apply", "", new Object[]
						{ Integer.valueOf(CourseLeaveActivity.this.courseId)});
				return;
			}
			// The tag is the row's "ID" string that showLeaves set on the cancel button, read here
			// as the leave id.
			final int id = Values.toIntOrDefault(view.getTag(), 0);
			UiHelper.createConfirmCancelDialog(CourseLeaveActivity.this, "撤销", "是否真的要撤销请假?",
					new android.content.DialogInterface.OnClickListener()
					{
						public final void onClick(DialogInterface dialoginterface, int which)
						{
							// Connectivity is checked only after the user confirms, so no request
							// is built or sent when offline.
							if (!NetworkUtils.isConnected(CourseLeaveActivity.this))
								UrlRouter.showNoNetwork(CourseLeaveActivity.this);
							else
							{
								progressDialog.show(2, "提交中,请稍候...");
								AppConfig.DataLoader loader = new AppConfig.DataLoader(CourseLeaveActivity.this, MainNavConfig.apiConfig.getParam("train_leavedel"));
								// The delete request is signed with the current session id and the
								// leave id chosen above.
								loader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_leavedel", MainNavConfig.session.getSessionId(), Integer.valueOf(id)));
								loader.loadAsync(new AppConfig.DataLoader.Callback()
								{
									public final void onResult(Models.Result result)
									{
										progressDialog.dismiss();
										// Transport failure goes to request error, an unparsable
										// reply to data error, and a parsed reply with a failing
										// result is passed on with its code and message.
										if (!result.isSelected())
											MainNavConfig.appHelper.showRequestError(CourseLeaveActivity.this);
										else
										{
											ApiUrlHolder apiurlholder = new ApiUrlHolder(result);
											if (!apiurlholder.isOk())
											{
												UrlRouter.showDataError(CourseLeaveActivity.this);
												return;
											}
											if (!apiurlholder.isSuccess())
											{
												UrlRouter.showServerMessage(CourseLeaveActivity.this, apiurlholder.getCode(), apiurlholder.getMessage());
												return;
											} else
											{
												UiHelper.showLongToast(CourseLeaveActivity.this, apiurlholder.getMessage());
												// Reloads the list so the cancelled leave is shown
												// in its new state.
												refresh();
												return;
											}
										}
										return;
									}
								});
							}
						}
					}).show();
		}
	};

	public CourseLeaveActivity()
	{
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extra = getIntent().getExtras();
		// Without "courseid" the screen toasts and finishes before any view or loader is set up.
		if (!extra.containsKey("courseid"))
		{
			UiHelper.showShortToast(this, "参数出错了!");
			finish();
			return;
		} else
		{
			courseId = extra.getInt("courseid");
			setContentView(R.layout.course_leave_activity);
			titleView = (MyTitleView) findViewById(R.id.course_leave_mytitle);
			titleView.setTitle("请假");
			titleView.setTitleListener(titleListener);
			titleView.setLeftText("返回");
			titleView.setLeftButtonsVisible(false);
			listLayout = (LinearLayout) findViewById(R.id.course_leave_block);
			actionButton = (MyButtonTextView) findViewById(R.id.course_leave_action);
			actionButton.setCheckedListener(actionListener);
			loader = new AppConfig.DataLoader(this, MainNavConfig.apiConfig.getParam("train_leavelist"));
			loader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_leavelist", MainNavConfig.session.getSessionId(), Integer.valueOf(courseId)));
			// The cached reply is drawn first so the list appears before the network answers;
			// showLeaves draws nothing unless the holder reports success.
			Models.Result json = loader.loadFromCache();
			showLeaves(new ApiUrlHolder(json));
			return;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs after onCreate and again each time the screen returns to the front, for example
		// coming back from the apply screen, so new requests show up.
		refresh();
	}

	final void refresh()
	{
		if (!NetworkUtils.isConnected(this))
		{
			UrlRouter.showNoNetwork(this);
			return;
		} else
		{
			loader.loadAsync(new AppConfig.DataLoader.Callback()
			{
				public final void onResult(Models.Result result)
				{
					if (!result.isSelected())
						UrlRouter.showRequestError(CourseLeaveActivity.this);
					else
					{
						ApiUrlHolder apiurlholder = new ApiUrlHolder(result);
						if (!apiurlholder.isOk())
						{
							UrlRouter.showDataError(CourseLeaveActivity.this);
							return;
						}
						if (!apiurlholder.isSuccess())
						{
							UrlRouter.showServerMessage(CourseLeaveActivity.this, apiurlholder.getCode(), apiurlholder.getMessage());
							return;
						} else
						{
							// The cache is written only after a successful reply, so a failed
							// request never replaces the last good list.
							loader.saveToCache();
							showLeaves(apiurlholder);
							return;
						}
					}
					return;
				}
			});
			return;
		}
	}

	private void showLeaves(ApiUrlHolder holder)
	{
		if (holder.isSuccess())
		{
			// Old rows are removed before parsing, so an empty or missing "rows" array leaves the
			// list empty.
			listLayout.removeAllViews();
			try
			{
				JSONArray itemArray = holder.getDataArray("rows");
				if (itemArray == null || itemArray.length() == 0)
					return;
				for (int i = 0; i < itemArray.length(); i++)
				{
					JSONObject item = itemArray.getJSONObject(i);
					String id = item.getString("ID");
					String title = item.getString("CourseTitle");
					String reason = item.getString("Reason");
					// IsPass 0 means under review with cancel shown, 1 means approved and 2 means
					// rejected; any other value keeps the inflated layout's status and button as
					// they are.
					int isPass = item.getInt("IsPass");
					LinearLayout itemLayout = (LinearLayout) ActivityHelper.getLayoutInflater((Context) this).inflate(R.layout.course_leave_item, listLayout, false);
					TextView titleText = (TextView) itemLayout.findViewById(R.id.course_leave_item_title);
					TextView reasonText = (TextView) itemLayout.findViewById(R.id.course_leave_item_reason);
					TextView statusText = (TextView) itemLayout.findViewById(R.id.course_leave_item_status);
					MyButtonTextView cancelButton = (MyButtonTextView) itemLayout.findViewById(R.id.course_leave_item_cancel);
					cancelButton.setBackgroundDrawables(R.drawable.button_round_aide_xml, R.drawable.button_round_aide_press_xml, R.drawable.button_round_aide_xml);
					// The leave id travels on the button's tag so the shared listener can tell
					// which row was tapped.
					cancelButton.setTag(id);
					cancelButton.setCheckedListener(actionListener);
					titleText.setText(title);
					reasonText.setText(reason);
					// Only leaves still under review can be cancelled
					if (isPass == 0)
					{
						cancelButton.setVisibility(View.VISIBLE);
						statusText.setText("请假审核中");
						statusText.setTextColor(getResources().getColor(R.color.gray));
					}
					if (isPass == 1)
					{
						cancelButton.setVisibility(View.GONE);
						statusText.setText("请假审核通过");
						statusText.setTextColor(getResources().getColor(R.color.green));
					}
					if (isPass == 2)
					{
						cancelButton.setVisibility(View.GONE);
						statusText.setText("请假审核不通过");
						statusText.setTextColor(getResources().getColor(R.color.red));
					}
					listLayout.addView(itemLayout);
					// A divider follows every row, the last one included.
					View line = ActivityHelper.getLayoutInflater((Context) this).inflate(R.layout.line_item, listLayout, false);
					listLayout.addView(line);
				}

				return;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		} else
		{
			return;
		}
	}
}
