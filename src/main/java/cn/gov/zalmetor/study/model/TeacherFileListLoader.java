/*
 * Loads a TeacherFileListResult from the entry: one TeacherFileItem per element of "rows", then
 * the page-level "IsTeacher" value. createPage supplies the empty result and processPage casts the
 * received page to it before parsing.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TeacherFileListLoader extends PageLoader {

  @Override
  protected final Page createPage() {
    return new TeacherFileListResult();
  }

  @Override
  protected final Page processPage(Page page) {
    return parseTeacherFileList((TeacherFileListResult) page);
  }

  /**
   * ID is required; Title, FileUrl and AddDate default to "". IsTeacher is read only after the
   * loop completes, so if row 2 lacks "ID" the page keeps row 1 and isTeacher stays at its default
   * 0. A missing IsTeacher also throws, but after every row was added.
   */
  private static TeacherFileListResult parseTeacherFileList(TeacherFileListResult page) {
    try {
      JSONArray list = page.getEntry().getDataArray("rows");
      JSONObject node;
      for (int i = 0; i < list.length(); i++) {
        node = list.getJSONObject(i);
        TeacherFileListResult.TeacherFileItem item = new TeacherFileListResult.TeacherFileItem();
        item.setId(node.getInt("ID"));
        if(!node.isNull("Title"))
          item.setTitle(node.getString("Title"));
        else
          item.setTitle("");
        if(!node.isNull("FileUrl"))
          item.setFileUrl(node.getString("FileUrl"));
        else
          item.setFileUrl("");
        if(!node.isNull("AddDate"))
          item.setAddDate(node.getString("AddDate"));
        else
          item.setAddDate("");
        page.addItem(item);
      }

      page.setIsTeacher(page.getEntry().getDataInt("IsTeacher"));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return page;
  }

  public TeacherFileListLoader(Context context) {
    super(context);
  }
}
