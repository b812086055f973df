/*
 * Page of FeedbackItem rows produced by FeedbackListLoader. setRequest stores the request and
 * builds a fresh MainNavConfig.ApiUrlHolder entry from it on every call.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class FeedbackListResult extends Page<FeedbackListResult.FeedbackItem> {
  /**
   * One feedback row. After FeedbackListLoader fills it, comment, name and caddtime are non-null,
   * since missing values are stored as "".
   */
  public static final class FeedbackItem implements Serializable {
    private int id;
    private String comment;
    private String name;
    /**
     * Kept as the raw "Caddtime" string; no date conversion happens in this class.
     */
    private String caddtime;

    public final void setId(int id) {
      this.id = id;
    }

    public final String getComment() {
      return comment;
    }

    public final void setComment(String comment) {
      this.comment = comment;
    }

    public final String getName() {
      return name;
    }

    public final void setName(String name) {
      this.name = name;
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
