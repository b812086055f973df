/*
 * Page of LeaveItem rows that LeaveListLoader fills. setRequest stores the request and builds a
 * matching MainNavConfig.ApiUrlHolder entry from it.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class LeaveListResult extends Page<LeaveListResult.LeaveItem> {

  /**
   * One leave entry. When filled by LeaveListLoader, id, userId and name always come from the row,
   * while the optional fields carry "" or 0 in place of missing values.
   */
  public final static class LeaveItem implements Serializable {
    private int    id;
    /**
     * Id of the user the entry belongs to, from the row's "UserID"; required by LeaveListLoader.
     */
    private int    userId;
    private String name;
    /**
     * Date as the raw text of the row's "Date"; "" when the row had none.
     */
    private String date;
    private String reason;
    /**
     * Course id from "CourseId1"; 0 when the row had none, so 0 is the no-course case.
     */
    private int    courseId1;
    /**
     * Title paired with courseId1 from "CourseTitle1"; "" when absent, which can happen
     * independently of courseId1.
     */
    private String courseTitle1;
    private String remark;

    public final int getId() {
      return id;
    }

    public final void setId(int id) {
      this.id = id;
    }

    public final int getUserId() {
      return userId;
    }

    public final void setUserId(int userId) {
      this.userId = userId;
    }

    public final String getName() {
      return name;
    }

    public final void setName(String name) {
      this.name = name;
    }

    public final String getDate() {
      return date;
    }

    public final void setDate(String date) {
      this.date = date;
    }

    public final String getReason() {
      return reason;
    }

    public final void setReason(String reason) {
      this.reason = reason;
    }

    public final int getCourseId1() {
      return courseId1;
    }

    public final void setCourseId1(int courseId1) {
      this.courseId1 = courseId1;
    }

    public final String getCourseTitle1() {
      return courseTitle1;
    }

    public final void setCourseTitle1(String courseTitle1) {
      this.courseTitle1 = courseTitle1;
    }

    public final String getRemark() {
      return remark;
    }

    public final void setRemark(String remark) {
      this.remark = remark;
    }
  }

  @Override
  public final void setRequest(Result request) {
    this.request = request;
    this.entry = new MainNavConfig.ApiUrlHolder(request);
  }
}
