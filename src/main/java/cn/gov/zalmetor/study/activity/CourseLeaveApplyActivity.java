/*
 * Lets the user choose a course, a leave type and a reason, then submit a leave request. onCreate
 * needs "courseid" and fills the spinner with three types, valued 1 to 3. It builds a signed
 * "train_leavecourselist" loader and draws the cached reply first; onResume refreshes it from the
 * network. showLeaves shows the review status for courses that already have a request and makes
 * rows with Status -1 selectable. Tapping one of those rows stores its id in selectedCourseId. The
 * action button checks the input, asks for confirmation and sends "train_leaveadd". On success it
 * reloads the list and clears the selection and the reason.
 */
package cn.gov.zalmetor.study.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.tools.util.UrlCodec;
import com.tools.util.Values;
import com.tools.util.Models;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MySpinerView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView;
import com.galvalix.v.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseLeaveApplyActivity extends BaseActivity
{

	private MyTitleView titleView;
	private LinearLayout listLayout;
	private MySpinerView spinner;
	EditText reasonInput;
	private MyButtonTextView actionButton;
	private AppConfig.DataLoader loader;
	private int courseId;
	/**
	 * Holds only the selectable rows (Status -1) so the click listener can reset their
	 * backgrounds; it is rebuilt on every redraw.
	 */
	private List<LinearLayout> itemLayouts = new ArrayList<LinearLayout>();
	LoadingDialog progressDialog = new LoadingDialog(this);
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener()
	{
		public final void onLeftButtonClick()
		{
			CourseLeaveApplyActivity.this.onBackPressed();
		}

		public final void onRightButtonClick()
		{
		}
	};
	/**
	 * 0 means no course chosen; itemClickListener sets it, and a successful submit resets it.
	 */
	int selectedCourseId = 0;
	private FileActionView.CheckedChangeListener actionListener = new FileActionView.CheckedChangeListener()
	{
		public final void onCheckedChanged(View view, boolean ischecked)
		{
			// Checks run in order: course, then type, then reason. The first one that fails shows
			// a toast and stops, so no dialog opens.
			if (selectedCourseId == 0)
			{
				UiHelper.showShortToast(CourseLeaveApplyActivity.this, "请选择请假的课程!");
				return;
			}
			// Spinner values are 1 to 3, so a value of 0 or less means no valid type is selected.
			if (spinner.getSelectedValue() <= 0)
			{
				UiHelper.showShortToast(CourseLeaveApplyActivity.this, "请选择请假类别!");
				return;
			}
			// Only an exactly empty reason is rejected; a reason of spaces passes.
			if (reasonInput.getText().toString().equals(""))
			{
				UiHelper.showShortToast(CourseLeaveApplyActivity.this, "请输入请假原因!");
				reasonInput.requestFocus();
				return;
			} else
			{
				UiHelper.createConfirmCancelDialog(CourseLeaveApplyActivity.this, "请假", "是否真的要请假?", 
						new android.content.DialogInterface.OnClickListener()
						{
							public final void onClick(DialogInterface dialoginterface, int which)
							{
								// Captured as final so the nested network callback can reach the
								// activity's dialog and fields.
								final CourseLeaveApplyActivity activity = CourseLeaveApplyActivity.this;
								if (!NetworkUtils.isConnected(activity))
									UrlRouter.showNoNetwork(activity);
								else
								{
									activity.progressDialog.show(2, "操作中,请稍候...");
									AppConfig.DataLoader loader = new AppConfig.DataLoader(activity, MainNavConfig.apiConfig.getParam("train_leaveadd"));
									// The reason is URL-encoded as UTF-8 before it goes into the
									// signed parameters, along with the session id, the course id
									// and the type value.
									loader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_leaveadd", MainNavConfig.session.getSessionId(), Integer.valueOf(activity.selectedCourseId), Integer.valueOf(activity.spinner.getSelectedValue()), UrlCodec.encode(activity.reasonInput.getText().toString(), "utf-8")));
									loader.setCharset("utf-8");
									loader.loadAsync(new AppConfig.DataLoader.Callback()
									{
										public final void onResult(Models.Result result)
										{
											activity.progressDialog.dismiss();
											if (!result.isSelected())
												MainNavConfig.appHelper.showRequestError(activity);
											else
											{
												ApiUrlHolder apiurlholder = new ApiUrlHolder(result);
												if (!apiurlholder.isOk())
												{
													UrlRouter.showDataError(activity);
													return;
												}
												if (!apiurlholder.isSuccess())
												{
													UrlRouter.showServerMessage(activity, apiurlholder.getCode(), apiurlholder.getMessage());
													return;
												} else
												{
													UiHelper.showLongToast(activity, apiurlholder.getMessage());
													refresh();
													// refresh only starts an asynchronous reload, so the
													// selection and reason are cleared at once; the
													// highlighted row keeps its color until the reload
													// redraws the list.
													selectedCourseId = 0;
													reasonInput.setText("");
													return;
												}
											}
											return;
										}
									});
								}
							}
						}).show();
				return;
			}
		}
	};
	// Highlights the tapped course and remembers its id; all others get the normal background
	private android.view.View.OnClickListener itemClickListener = new android.view.View.OnClickListener()
	{
		public final void onClick(View view)
		{
			// With three selectable rows, tapping the second sets the first and third back to
			// list_item_xml and colors the second. Views that are not in itemLayouts are never
			// clicked here, because only selectable rows get this listener.
			for (LinearLayout itemLayout : itemLayouts)
			{
				if (itemLayout != view)
				{
					itemLayout.setBackgroundResource(R.drawable.list_item_xml);
					continue;
				}
				view.setBackgroundColor(0xff868ebe);
				// The tag holds the row's "ID" string set in showLeaves, read here as the course
				// id to submit.
				selectedCourseId = Values.toIntOrDefault(view.getTag(), 0);
			}

		}
	};

	public CourseLeaveApplyActivity()
	{
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extra = getIntent().getExtras();
		if (!extra.containsKey("courseid"))
		{
			UiHelper.showShortToast(this, "参数出错了!");
			finish();
			return;
		} else
		{
			courseId = extra.getInt("courseid");
			setContentView(R.layout.course_leave_apply_activity);
			titleView = (MyTitleView) findViewById(R.id.course_leave_apply_mytitle);
			titleView.setTitle("请假");
			titleView.setTitleListener(titleListener);
			titleView.setLeftText("返回");
			titleView.setLeftButtonsVisible(false);
			listLayout = (LinearLayout) findViewById(R.id.course_leave_apply_block);
			spinner = (MySpinerView) findViewById(R.id.course_leave_apply_spiner);
			reasonInput = (EditText) findViewById(R.id.course_leave_apply_reason);
			actionButton = (MyButtonTextView) findViewById(R.id.course_leave_apply_action);
			actionButton.setCheckedListener(actionListener);
			// Item values 1, 2 and 3 are what the submit sends as the leave type; selectFirst
			// preselects type 1, so the type check passes unless the selection changes.
			List spinerItems = new ArrayList();
			spinerItems.add(new com.galvalix.v.view.MySpinerView.SpinerItem(1, "事假"));
			spinerItems.add(new com.galvalix.v.view.MySpinerView.SpinerItem(2, "病假"));
			spinerItems.add(new com.galvalix.v.view.MySpinerView.SpinerItem(3, "其他"));
			spinner.setItems(spinerItems);
			spinner.showAbove();
			spinner.selectFirst();
			loader = new AppConfig.DataLoader(this, MainNavConfig.apiConfig.getParam("train_leavecourselist"));
			loader.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("train_leavecourselist", MainNavConfig.session.getSessionId(), Integer.valueOf(courseId)));
			// The cached course list is drawn before the network reply; showLeaves ignores a
			// holder that does not report success.
			Models.Result json = loader.loadFromCache();
			showLeaves(new ApiUrlHolder(json));
			return;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads on every return to the front, so a course that just received a request shows its
		// new status.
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
						UrlRouter.showRequestError(CourseLeaveApplyActivity.this);
					else
					{
						ApiUrlHolder apiurlholder = new ApiUrlHolder(result);
						if (!apiurlholder.isOk())
						{
							UrlRouter.showDataError(CourseLeaveApplyActivity.this);
							return;
						}
						if (!apiurlholder.isSuccess())
						{
							UrlRouter.showServerMessage(CourseLeaveApplyActivity.this, apiurlholder.getCode(), apiurlholder.getMessage());
							return;
						} else
						{
							// Only a successful reply is cached, so a failure keeps the last good
							// list.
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
			listLayout.removeAllViews();
			// The selectable-row list is cleared together with the views, so the click listener
			// never touches rows that are no longer shown.
			itemLayouts.clear();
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
					String starttime = item.getString("CourseStartTime");
					int status = item.getInt("Status");
					LinearLayout itemLayout = (LinearLayout) ActivityHelper.getLayoutInflater((Context) this).inflate(R.layout.course_leave_apply_item, listLayout, false);
					TextView titleText = (TextView) itemLayout.findViewById(R.id.course_leave_apply_item_title);
					TextView dateText = (TextView) itemLayout.findViewById(R.id.course_leave_apply_item_date);
					TextView statusText = (TextView) itemLayout.findViewById(R.id.course_leave_apply_item_status);
					titleText.setText(title);
					dateText.setText(starttime);
					// Status 0, 1 and 2 show review states and stay unselectable; -1 marks a
					// course with no request yet.
					if (status == 0)
					{
						statusText.setText("请假审核中");
						statusText.setTextColor(getResources().getColor(R.color.gray));
					}
					if (status == 1)
					{
						statusText.setText("请假审核通过");
						statusText.setTextColor(getResources().getColor(R.color.green));
					}
					if (status == 2)
					{
						statusText.setText("请假审核未通过");
						statusText.setTextColor(getResources().getColor(R.color.red));
					}
					// Courses without a leave request yet can be selected for applying
					if (status == -1)
					{
						// Selectable rows hide the status text and instead get a clickable
						// background, the course id tag and the shared click listener.
						statusText.setVisibility(View.GONE);
						statusText.setTextColor(getResources().getColor(R.color.green));
						itemLayout.setBackgroundResource(R.drawable.list_item_xml);
						itemLayout.setTag(id);
						itemLayout.setOnClickListener(itemClickListener);
						itemLayouts.add(itemLayout);
					}
					listLayout.addView(itemLayout);
					View line = ActivityHelper.getLayoutInflater((Context) this).inflate(R.layout.line_item, listLayout, false);
					// Each row is followed by a divider, the last one included.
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
