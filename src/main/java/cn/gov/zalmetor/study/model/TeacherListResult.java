/*
 * Page of TeacherProfile rows plus one isTeacher value, both filled by TeacherListLoader.
 * setRequest stores the request and builds a matching MainNavConfig.ApiUrlHolder entry from it on
 * each call.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

/*******************************************************************************
 * 描述: 教师档案列表
 ******************************************************************************/
public final class TeacherListResult extends Page<TeacherListResult.TeacherProfile> {

  /**
   * One profile row. After TeacherListLoader fills it, id always comes from the row, the int
   * fields userId, courseId1 and courseId2 use 0 for a missing value, and the text fields it sets
   * use "".
   */
  public final static class TeacherProfile implements Serializable {
    private int    id;
    /**
     * From "UserID"; 0 when the row had none, so 0 is the no-user case.
     */
    private int    userId;
    private String name;
    private String sex;
    /**
     * Raw "Photo" text from the row; nothing here loads or checks it, and "" means the row had no
     * photo.
     */
    private String photo;
    private String job;
    /**
     * Raw "Link" text; "" when absent.
     */
    private String link;
    private String trainJob;
    /**
     * Filled from the row key "En", not "English".
     */
    private String english;
    /**
     * From "CourseId1"; 0 when absent.
     */
    private int    courseId1;
    /**
     * From "CourseId2"; 0 when absent.
     */
    private int    courseId2;
    /**
     * From "CourseTitle1"; can be "" even when courseId1 is non-zero, since the two keys are read
     * independently.
     */
    private String courseTitle1;
    private String extra;
    /**
     * From "Jkm" as text; "" when absent.
     */
    private String jkm;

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

    public final String getSex() {
      return sex;
    }

    public final void setSex(String sex) {
      this.sex = sex;
    }

    public final String getPhoto() {
      return photo;
    }

    public final void setPhoto(String photo) {
      this.photo = photo;
    }

    public final String getJob() {
      return job;
    }

    public final void setJob(String job) {
      this.job = job;
    }

    public final String getLink() {
      return link;
    }

    public final void setLink(String link) {
      this.link = link;
    }

    public final String getTrainJob() {
      return trainJob;
    }

    public final void setTrainJob(String trainJob) {
      this.trainJob = trainJob;
    }

    public final String getEnglish() {
      return english;
    }

    public final void setEnglish(String english) {
      this.english = english;
    }

    public final int getCourseId1() {
      return courseId1;
    }

    public final void setCourseId1(int courseId1) {
      this.courseId1 = courseId1;
    }

    public final void setCourseId2(int courseId2) {
      this.courseId2 = courseId2;
    }

    public final String getCourseTitle1() {
      return courseTitle1;
    }

    public final void setCourseTitle1(String courseTitle1) {
      this.courseTitle1 = courseTitle1;
    }

    public final String getExtra() {
      return extra;
    }

    public final void setExtra(String extra) {
      this.extra = extra;
    }

    public final String getJkm() {
      return jkm;
    }

    public final void setJkm(String jkm) {
      this.jkm = jkm;
    }
  }

  /**
   * Value of the entry's "IsTeacher"; 0 until TeacherListLoader reads it, and it stays 0 when
   * parsing fails before that point.
   */
  private int isTeacher = 0;

  @Override
  public final void setRequest(Result request) {
    this.request = request;
    this.entry = new MainNavConfig.ApiUrlHolder(request);
  }

  public final int getIsTeacher() {
    return isTeacher;
  }

  public final void setIsTeacher(int isTeacher) {
    this.isTeacher = isTeacher;
  }
}
