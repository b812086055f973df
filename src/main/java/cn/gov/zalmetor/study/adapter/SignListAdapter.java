/*
 * Renders a sign-in list that groupItems first reshapes into a total row, group header rows and
 * attendee rows, with setMode choosing which dates, reasons and buttons the attendee rows show.
 * getView picks the row kind from position and item id: position 0 is always the total, an item
 * with id 0 is a header, and anything else is an attendee. Attendee buttons carry their position
 * and an action code as keyed tags and share one clickListener. Call groupItems after the data
 * changes and before the list draws, or position 0 shows the total in place of a real item.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.LeaveListResult;

import com.galvalix.app.ActivityHelper;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.galvalix.v.view.MyButtonTextView;

import java.util.ArrayList;
import java.util.List;

public final class SignListAdapter extends ListItemAdapter<LeaveListResult> {
  /**
   * Selects the attendee row layout in getView: 0 waiting to sign in, 1 signed in, 2 on leave; any
   * other value leaves every visibility as inflated.
   */
  private int mode = 0;
  /**
   * Number of real items, counted by groupItems before headers are added and shown in the total
   * row.
   */
  private int totalCount = 0;

  public SignListAdapter(Context context) {
    super(context);
  }

  public View getView(int i, View view, ViewGroup container) {
    // A fresh layout is inflated on every call and the passed view is not reused, so this holder
    // is only a local set of references and is never stored as a tag.
    ViewHolder vh = new ViewHolder();

    View view1 = null;
    LeaveListResult.LeaveItem leaveItem = getData().getItems().get(i);

    // Position 0 is the placeholder groupItems puts first; its own fields are ignored and the
    // figure comes from totalCount.
    if (i == 0) {
      // 头部合计
      view1 =
          ActivityHelper.getLayoutInflater(context).inflate(R.layout.teacher_sign_list_itemtotal,
              container, false);
      TextView totalView = (TextView) view1.findViewById(R.id.teacher_sign_list_itemtotal_total);
      totalView.setText("总计：" + totalCount);
    } else if (leaveItem.getId() == 0) {
      // 分组
      view1 =
          ActivityHelper.getLayoutInflater(context)
              .inflate(R.layout.teacher_sign_list_itemtag, container, false);

      // Header rows made by groupItems carry their label in remark; a real item with id 0 would
      // also render as a header.
      TextView tagView = (TextView) view1.findViewById(R.id.teacher_sign_list_itemtag_name);
      tagView.setText(leaveItem.getRemark());
    } else {
      // 内容
      view1 =
          ActivityHelper.getLayoutInflater(context).inflate(R.layout.teacher_sign_list_item,
              container, false);

      vh.dateContainer =
          (LinearLayout) view1.findViewById(R.id.teacher_sign_list_item_dateContainer);
      vh.reasonContainer =
          (LinearLayout) view1.findViewById(R.id.teacher_sign_list_item_reasonContainer);
      vh.btnContainer = (LinearLayout) view1.findViewById(R.id.teacher_sign_list_item_btnContainer);

      vh.dateTag = (TextView) view1.findViewById(R.id.teacher_sign_list_item_dateTag);
      vh.nameView = (TextView) view1.findViewById(R.id.teacher_sign_list_item_name);
      vh.dateView = (TextView) view1.findViewById(R.id.teacher_sign_list_item_date);
      vh.reasonView = (TextView) view1.findViewById(R.id.teacher_sign_list_item_reason);

      // All four buttons exist in every attendee row; the mode blocks below only toggle which ones
      // are visible.
      vh.signButton = (MyButtonTextView) view1.findViewById(R.id.teacher_sign_list_item_sign);
      vh.signButton.setBackgroundDrawables(R.drawable.button_round_aide_xml,
          R.drawable.button_round_aide_press_xml, R.drawable.button_round_aide_xml);

      vh.leaveButton = (MyButtonTextView) view1.findViewById(R.id.teacher_sign_list_item_leave);
      vh.leaveButton.setBackgroundDrawables(R.drawable.button_round_aide_xml,
          R.drawable.button_round_aide_press_xml, R.drawable.button_round_aide_xml);

      vh.leaveEarlyButton =
          (MyButtonTextView) view1.findViewById(R.id.teacher_sign_list_item_leaveearly);
      vh.leaveEarlyButton.setBackgroundDrawables(R.drawable.button_round_aide_xml,
          R.drawable.button_round_aide_press_xml, R.drawable.button_round_aide_xml);

      vh.evaluateButton =
          (MyButtonTextView) view1.findViewById(R.id.teacher_sign_list_item_evaluate);
      vh.evaluateButton.setBackgroundDrawables(R.drawable.button_round_aide_xml,
          R.drawable.button_round_aide_press_xml, R.drawable.button_round_aide_xml);

      if (mode == 0) {
        // 等待签到
        vh.dateContainer.setVisibility(View.GONE);
        vh.reasonContainer.setVisibility(View.GONE);
        vh.btnContainer.setVisibility(View.VISIBLE);

        vh.signButton.setVisibility(View.VISIBLE);
        vh.leaveButton.setVisibility(View.VISIBLE);
        vh.leaveEarlyButton.setVisibility(View.GONE);
        vh.evaluateButton.setVisibility(View.GONE);
      }

      if (mode == 1) {
        // 已签到
        vh.dateContainer.setVisibility(View.VISIBLE);
        vh.dateTag.setText("签到时间：");
        vh.reasonContainer.setVisibility(View.GONE);
        vh.btnContainer.setVisibility(View.VISIBLE);

        vh.signButton.setVisibility(View.GONE);
        vh.leaveButton.setVisibility(View.GONE);
        vh.leaveEarlyButton.setVisibility(View.VISIBLE);
        vh.evaluateButton.setVisibility(View.VISIBLE);
      }

      if (mode == 2) {
        // 请假
        vh.dateContainer.setVisibility(View.VISIBLE);
        vh.dateTag.setText("请假时间：");
        vh.reasonContainer.setVisibility(View.VISIBLE);
        // Hiding the whole button container here means the individual button visibilities are left
        // as inflated.
        vh.btnContainer.setVisibility(View.GONE);
      }

      vh.nameView.setText(leaveItem.getName());
      vh.dateView.setText(leaveItem.getDate());
      vh.reasonView.setText(leaveItem.getReason());

      // tag_first holds the row position and tag_second an action code: 1 sign, 2 leave, 3 leave
      // early, 4 evaluate, matching the button each pair is set on.
      vh.signButton.setTag(R.string.tag_first, Integer.valueOf(i));
      vh.signButton.setTag(R.string.tag_second, "1");
      vh.signButton.setOnClickListener(clickListener);

      vh.leaveButton.setTag(R.string.tag_first, Integer.valueOf(i));
      vh.leaveButton.setTag(R.string.tag_second, "2");
      vh.leaveButton.setOnClickListener(clickListener);

      vh.leaveEarlyButton.setTag(R.string.tag_first, Integer.valueOf(i));
      vh.leaveEarlyButton.setTag(R.string.tag_second, "3");
      vh.leaveEarlyButton.setOnClickListener(clickListener);

      vh.evaluateButton.setTag(R.string.tag_first, Integer.valueOf(i));
      vh.evaluateButton.setTag(R.string.tag_second, "4");
      vh.evaluateButton.setOnClickListener(clickListener);
    }

    return view1;
  }

  public final void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Rebuilds the list in place in this order: the total placeholder, then the numbered groups in
   * ascending id each under its own header, then items with courseId1 0 under one header. Example:
   * courseId1 values 2,0,1,2,0 become total, header 1, item, header 2, item, item, header, item,
   * item, with totalCount 5.
   */
  public final void groupItems() {
    // Counted before any header or placeholder is inserted, so the total excludes them; an empty
    // list gives 0 and ends as the lone placeholder.
    totalCount = getData().getItems().size();
    List<LeaveListResult.LeaveItem> itemslist1 = new ArrayList<LeaveListResult.LeaveItem>();
    for (int i = 0; i < getData().getItems().size(); i++) {
      LeaveListResult.LeaveItem leaveItem = getData().getItems().get(i);
      // Ungrouped items move to their own list, whose single header takes the course title of the
      // first such item.
      if (leaveItem.getCourseId1() == 0) {
        if (itemslist1.size() == 0) {
          LeaveListResult.LeaveItem tagItem = new LeaveListResult.LeaveItem();
          tagItem.setRemark(leaveItem.getCourseTitle1());
          tagItem.setId(0);
          itemslist1.add(tagItem);
        }

        leaveItem.setRemark(leaveItem.getCourseTitle1());
        itemslist1.add(leaveItem);

        // Removing shifts the next item into slot i, so the index steps back to avoid skipping it.
        getData().getItems().remove(i);
        i -= 1;
      }
    }

    // numbered groups
    List<LeaveListResult.LeaveItem> itemslist2 = new ArrayList<LeaveListResult.LeaveItem>();
    // Each pass takes the smallest remaining group id. The loop ends once every item has been moved out.
    while (getData().getItems().size() > 0) {
      // Seeds the minimum from the first remaining item; negative ids come out ahead of positive
      // ones.
      int i = getData().getItems().get(0).getCourseId1();
      for (LeaveListResult.LeaveItem item : getData().getItems()) {
        i = Math.min(i, item.getCourseId1());
      }
      // Counts items taken for this id; only the first match adds a header, so each id gets
      // exactly one.
      int istatus = 0;
      for (int j = 0; j < getData().getItems().size(); j++) {
        LeaveListResult.LeaveItem mitem = getData().getItems().get(j);
        if (mitem.getCourseId1() == i) {
          if (istatus == 0) {
            LeaveListResult.LeaveItem tmpItem = new LeaveListResult.LeaveItem();
            // For example id 3 with title A gives the group prefix followed by 3(A), and each
            // member's remark is set to the same text.
            tmpItem.setRemark("分组:" + mitem.getCourseId1() + "(" + mitem.getCourseTitle1() + ")");
            tmpItem.setId(0);

            itemslist2.add(tmpItem);
            istatus++;
          }

          mitem.setRemark("分组:" + mitem.getCourseId1() + "(" + mitem.getCourseTitle1() + ")");
          itemslist2.add(mitem);

          // Every item with this id leaves the source, so the next pass finds a larger minimum.
          getData().getItems().remove(j);
          j -= 1;
          istatus++;
        }
      }

      if (getData().getItems().size() == 0) {
        break;
      }
    }

    // merge queue
    getData().getItems().clear();
    // total
    LeaveListResult.LeaveItem tagItem = new LeaveListResult.LeaveItem();
    // The placeholder has id 0 like a header, but getView draws position 0 from totalCount, not
    // from this remark.
    tagItem.setRemark("");
    tagItem.setId(0);
    getData().getItems().add(tagItem);

    // Numbered groups follow the placeholder and the ungrouped block comes last.
    getData().getItems().addAll(itemslist2);
    getData().getItems().addAll(itemslist1);
  }

  public final class ViewHolder {
    public LinearLayout dateContainer;
    public LinearLayout reasonContainer;
    public LinearLayout btnContainer;

    public TextView dateTag;
    public TextView nameView;
    public TextView dateView;
    public TextView reasonView;

    public MyButtonTextView signButton;
    public MyButtonTextView leaveButton;
    public MyButtonTextView leaveEarlyButton;
    public MyButtonTextView evaluateButton;
  }
}
