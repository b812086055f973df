/*
 * Shows QuestionList items as rows with the person's name, mobile and job, the question title,
 * course name and date, and the reason. Rows reuse recycled views through a ViewHolder kept in the
 * view's tag. An item with status 0 shows agree and reject buttons; other statuses hide them and
 * show a status label, green for 1 and red for 2. Both buttons carry the row position and an
 * action code as tags and report through buttonListener to listener.onItemClick.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.QuestionList;

import com.galvalix.app.ActivityHelper;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.Values;

public final class TeacherLeaveAdapter extends com.galvalix.ui.adapter.ListItemAdapter<QuestionList> {
  public TeacherLeaveAdapter(Context context) {
    super(context);
  }

  public View getView(int i, View view, ViewGroup container) {
    ViewHolder vh = null;

    if (view == null) {
      vh = new ViewHolder();

      view = ActivityHelper.getLayoutInflater(context).inflate(R.layout.teacher_leave_item,
          container, false);

      vh.nameView = (TextView) view.findViewById(R.id.teacher_leave_item_name);
      vh.mobileView = (TextView) view.findViewById(R.id.teacher_leave_item_mobile);
      vh.jobView = (TextView) view.findViewById(R.id.teacher_leave_item_job);

      vh.questionTitleView = (TextView) view.findViewById(R.id.teacher_leave_item_questiontitle);
      vh.courseNameView = (TextView) view.findViewById(R.id.teacher_leave_item_coursename);
      vh.courseDateView = (TextView) view.findViewById(R.id.teacher_leave_item_coursedate);
      vh.reasonView = (TextView) view.findViewById(R.id.teacher_leave_item_reason);
      vh.statusView = (TextView) view.findViewById(R.id.teacher_leave_item_status);

      vh.agreeButton = (MyButtonTextView) view.findViewById(R.id.teacher_leave_item_agree);
      vh.agreeButton.setBackgroundDrawables(R.drawable.button_round_xml,
          R.drawable.button_round_press_xml, R.drawable.button_round_xml);

      vh.agreeNoButton = (MyButtonTextView) view.findViewById(R.id.teacher_leave_item_agreeno);
      vh.agreeNoButton.setBackgroundDrawables(R.drawable.button_round_aide_xml,
          R.drawable.button_round_aide_press_xml, R.drawable.button_round_aide_xml);

      view.setTag(vh);
    } else {
      vh = (ViewHolder) view.getTag();
    }

    // Every text field is rewritten on each bind, so a recycled row carries nothing over from its
    // previous item.
    QuestionList.QuestionItem question = getData().getItems().get(i);
    vh.nameView.setText(question.getName());
    vh.mobileView.setText(question.getMobile());
    vh.jobView.setText(question.getJob());
    vh.questionTitleView.setText(question.getQuestionTitle());
    vh.courseNameView.setText(question.getCourseName());
    vh.courseDateView.setText(question.getCourseDate());
    vh.reasonView.setText(question.getReason());

    // Code 1 marks agree and 2 marks reject; buttonListener passes this string on unchanged
    // together with the position.
    vh.agreeButton.setTag(R.string.tag_first, Integer.valueOf(i));
    vh.agreeButton.setTag(R.string.tag_second, "1");
    vh.agreeButton.setCheckedListener(buttonListener);

    vh.agreeNoButton.setTag(R.string.tag_first, Integer.valueOf(i));
    vh.agreeNoButton.setTag(R.string.tag_second, "2");
    vh.agreeNoButton.setCheckedListener(buttonListener);

    // Only statuses 1 and 2 set label text and color; any other nonzero status shows the label
    // with whatever text a recycled view or the layout last held.
    if (question.getStatus() == 0) {
      vh.statusView.setVisibility(View.GONE);
      vh.agreeButton.setVisibility(View.VISIBLE);
      vh.agreeNoButton.setVisibility(View.VISIBLE);
    } else {
      vh.statusView.setVisibility(View.VISIBLE);
      vh.agreeButton.setVisibility(View.GONE);
      vh.agreeNoButton.setVisibility(View.GONE);
      if (question.getStatus() == 1) {
        vh.statusView.setText("已通过");
        vh.statusView.setTextColor(context.getResources().getColor(R.color.green));
      }

      if (question.getStatus() == 2) {
        vh.statusView.setText("已拒绝");
        vh.statusView.setTextColor(context.getResources().getColor(R.color.red));
      }
    }

    return view;
  }

  /**
   * One listener serves both buttons of every row. It reads back the position and type tags set in
   * getView and passes them to listener.onItemClick.
   */
  private FileActionView.CheckedChangeListener buttonListener =
      new FileActionView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(View v, boolean isChecked) {
          // Both tags are set in getView before the listener is attached, so tag_second is present
          // when toString runs for a bound button.
          int posIndex = Values.toIntOrDefault(v.getTag(R.string.tag_first), 0);
          String posType = v.getTag(R.string.tag_second).toString();

          listener.onItemClick(posIndex, posType);
        }
      };

  /**
   * Created once per inflated row and stored as its tag, so rebinding a recycled row skips the
   * findViewById lookups.
   */
  public final class ViewHolder {
    public TextView nameView;
    public TextView mobileView;
    public TextView jobView;

    public TextView questionTitleView;
    public TextView courseNameView;
    public TextView courseDateView;
    public TextView reasonView;

    public TextView statusView;

    public MyButtonTextView agreeButton;
    public MyButtonTextView agreeNoButton;
  }
}
