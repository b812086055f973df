/*
 * Page of CourseComment rows that CommentListLoader creates and fills. setRequest keeps the
 * request and builds a matching MainNavConfig.ApiUrlHolder entry from it.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class CommentListResult extends Page<CommentListResult.CourseComment> {

  /**
   * One comment row. When CommentListLoader fills it, courseTitle, name, comment and caddtime are
   * never null, because absent or JSON-null values are stored as "".
   */
  public final static class CourseComment implements Serializable {
    private int id;
    private int courseId;
    private String courseTitle;
    private String name;
    private String comment;
    /**
     * Raw "Caddtime" text from the row; no date parsing is done, so ordering or formatting is left
     * to the reader.
     */
    private String caddtime;

    public final void setId(int id) {
      this.id = id;
    }

    public final int getCourseId() {
      return courseId;
    }

    public final void setCourseId(int courseId) {
      this.courseId = courseId;
    }

    public final String getCourseTitle() {
      return courseTitle;
    }

    public final void setCourseTitle(String courseTitle) {
      this.courseTitle = courseTitle;
    }

    public final String getName() {
      return name;
    }

    public final void setName(String name) {
      this.name = name;
    }

    public final String getComment() {
      return comment;
    }

    public final void setComment(String comment) {
      this.comment = comment;
    }

    public final String getCaddtime() {
      return caddtime;
    }

    public final void setCaddtime(String caddtime) {
      this.caddtime = caddtime;
    }
  }

  @Override
  public final void setRequest(Result request) {
    this.request = request;
    this.entry = new MainNavConfig.ApiUrlHolder(request);
  }
}
