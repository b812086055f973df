/*
 * Turns a JSON list of course comments into a CommentListResult. createPage supplies an empty
 * result, and processPage casts the page it is given to that type and fills it with one
 * CourseComment per element of the entry's "rows" array.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommentListLoader extends PageLoader {

  @Override
  protected final Page createPage() {
    return new CommentListResult();
  }

  @Override
  protected final Page processPage(Page page) {
    // The cast is outside the try block in parseCommentList, so a page of any other type throws
    // ClassCastException to the caller instead of being printed and swallowed.
    return parseCommentList((CommentListResult) page);
  }

  /**
   * ID and CourseID use getInt with no null check, so a row missing either key throws
   * JSONException. The four text fields fall back to "" when absent or JSON null. Every exception
   * is printed and the page is still returned with the rows added so far: if row 3 of 5 lacks
   * "ID", rows 1 and 2 stay and rows 3 to 5 are lost.
   */
  private static CommentListResult parseCommentList(CommentListResult page) {
    try {
      JSONArray list = page.getEntry().getDataArray("rows");
      JSONObject node;
      for (int i = 0; i < list.length(); i++) {
        node = list.getJSONObject(i);
        CommentListResult.CourseComment item = new CommentListResult.CourseComment();
        item.setId(node.getInt("ID"));
        item.setCourseId(node.getInt("CourseID"));
        if(!node.isNull("CourseTitle"))
          item.setCourseTitle(node.getString("CourseTitle"));
        else
          item.setCourseTitle("");
        if(!node.isNull("Name"))
          item.setName(node.getString("Name"));
        else
          item.setName("");
        if(!node.isNull("Comment"))
          item.setComment(node.getString("Comment"));
        else
          item.setComment("");
        if(!node.isNull("Caddtime"))
          item.setCaddtime(node.getString("Caddtime"));
        else
          item.setCaddtime("");
        page.addItem(item);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return page;
  }

  public CommentListLoader(Context context) {
    super(context);
  }
}
