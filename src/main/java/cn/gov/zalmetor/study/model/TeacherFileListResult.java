/*
 * Page of TeacherFileItem rows plus one isTeacher flag, both filled by TeacherFileListLoader.
 * setRequest stores the request and builds an ApiUrlHolder entry from it.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class TeacherFileListResult extends Page<TeacherFileListResult.TeacherFileItem> {

  /**
   * Value of the entry's "IsTeacher"; stays 0 when parsing fails before that value is read, so 0
   * also covers the failed-load case.
   */
  private int isTeacher = 0;

  /**
   * One file row: id, title, fileUrl and addDate, the text fields being "" rather than null when
   * the loader had no value.
   */
  public final static class TeacherFileItem implements Serializable {
    private int    id;
    private String title;
    /**
     * Raw "FileUrl" text as sent by the server; nothing here checks or resolves it.
     */
    private String fileUrl;
    private String addDate;

    public final int getId() {
      return id;
    }

    public final void setId(int id) {
      this.id = id;
    }

    public final String getTitle() {
      return title;
    }

    public final void setTitle(String title) {
      this.title = title;
    }

    public final String getFileUrl() {
      return fileUrl;
    }

    public final void setFileUrl(String fileUrl) {
      this.fileUrl = fileUrl;
    }

    public final String getAddDate() {
      return addDate;
    }

    public final void setAddDate(String addDate) {
      this.addDate = addDate;
    }
  }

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
