/*
 * Parses the entry's "rows" array into a LeaveListResult. createPage supplies the empty result,
 * and processPage casts the received page to it and appends one LeaveItem per row.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LeaveListLoader extends PageLoader {

  @Override
  protected final Page createPage() {
    return new LeaveListResult();
  }

  @Override
  protected final Page processPage(Page page) {
    return parseLeaveList((LeaveListResult) page);
  }

  /**
   * ID, UserID and Name are read with no null check, so a row missing any of them throws and ends
   * the loop with the earlier rows kept. Date and Reason default to "", CourseId1 to 0 and
   * CourseTitle1 to "" when absent or JSON null.
   */
  private static LeaveListResult parseLeaveList(LeaveListResult page) {
    try {
      JSONArray list = page.getEntry().getDataArray("rows");
      JSONObject node;
      for (int i = 0; i < list.length(); i++) {
        node = list.getJSONObject(i);
        LeaveListResult.LeaveItem item = new LeaveListResult.LeaveItem();
        item.setId(node.getInt("ID"));
        item.setUserId(node.getInt("UserID"));
        item.setName(node.getString("Name"));

        if(!node.isNull("Date"))
          item.setDate(node.getString("Date"));
        else
          item.setDate("");
        if(!node.isNull("Reason"))
          item.setReason(node.getString("Reason"));
        else
          item.setReason("");
        // 0 is the stored value for a missing course id, so readers can test courseId1 == 0
        // instead of a null.
        if(!node.isNull("CourseId1"))
          item.setCourseId1(node.getInt("CourseId1"));
        else
          item.setCourseId1(0);
        if(!node.isNull("CourseTitle1"))
          item.setCourseTitle1(node.getString("CourseTitle1"));
        else
          item.setCourseTitle1("");

        page.addItem(item);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return page;
  }

  public LeaveListLoader(Context context) {
    super(context);
  }
}
