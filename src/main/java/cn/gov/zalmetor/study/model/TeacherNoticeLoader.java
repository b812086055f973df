/*
 * Fills a Notices page from the entry's "rows" array and then sets its type from "IsTeacher".
 * createPage supplies the empty Notices, and processPage casts the received page to it before
 * parsing.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TeacherNoticeLoader extends PageLoader {

  @Override
  protected final Page createPage() {
    return new Notices();
  }

  @Override
  protected final Page processPage(Page page) {
    return parseTeacherNotices((Notices) page);
  }

  /**
   * The JSON keys map crosswise: Content goes to title, Name to content and AddDate to time, so
   * readers must use those getters in this sense. ID is required; the other three become "" when
   * absent or JSON null. setType runs only after every row parsed; a failing row leaves the
   * earlier items and skips it.
   */
  private static Notices parseTeacherNotices(Notices page) {
    try {
      JSONArray list = page.getEntry().getDataArray("rows");
      JSONObject node;
      for (int i = 0; i < list.length(); i++) {
        node = list.getJSONObject(i);
        Notices.Notice item = new Notices.Notice();
        item.setId(node.getInt("ID"));
        if(!node.isNull("Content"))
          item.setTitle(node.getString("Content"));
        else
          item.setTitle("");
        if(!node.isNull("Name"))
          item.setContent(node.getString("Name"));
        else
          item.setContent("");
        if(!node.isNull("AddDate"))
          item.setTime(node.getString("AddDate"));
        else
          item.setTime("");
        page.addItem(item);
      }
      page.setType(page.getEntry().getDataInt("IsTeacher"));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return page;
  }

  public TeacherNoticeLoader(Context context) {
    super(context);
  }
}
