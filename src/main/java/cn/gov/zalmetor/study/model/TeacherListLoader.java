/*
 * Loads a TeacherListResult from the entry: one TeacherProfile per element of "rows", then the
 * page-level "IsTeacher" value. createPage supplies the empty result and processPage casts the
 * received page to it before parsing.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TeacherListLoader extends PageLoader {

  @Override
  protected final Page createPage() {
    return new TeacherListResult();
  }

  @Override
  protected final Page processPage(Page page) {
    return parseTeacherList((TeacherListResult) page);
  }

  /**
   * Only "ID" is required; getInt throws when it is missing. Every other key is optional: UserID,
   * CourseId1 and CourseId2 become 0, and the text fields become "" when absent or JSON null. Any
   * exception is printed and the page is returned with the rows added before it.
   */
  private static TeacherListResult parseTeacherList(TeacherListResult page) {
    try {
      JSONArray list = page.getEntry().getDataArray("rows");
      JSONObject node;
      for (int i = 0; i < list.length(); i++) {
        node = list.getJSONObject(i);
        TeacherListResult.TeacherProfile item = new TeacherListResult.TeacherProfile();
        item.setId(node.getInt("ID"));
        if(!node.isNull("UserID"))
          item.setUserId(node.getInt("UserID"));
        else
          item.setUserId(0);
        if(!node.isNull("Name"))
          item.setName(node.getString("Name"));
        else
          item.setName("");
        if(!node.isNull("Sex"))
          item.setSex(node.getString("Sex"));
        else
          item.setSex("");
        if(!node.isNull("Photo"))
          item.setPhoto(node.getString("Photo"));
        else
          item.setPhoto("");
        if(!node.isNull("Job"))
          item.setJob(node.getString("Job"));
        else
          item.setJob("");
        if(!node.isNull("Link"))
          item.setLink(node.getString("Link"));
        else
          item.setLink("");
        if(!node.isNull("TrainJob"))
          item.setTrainJob(node.getString("TrainJob"));
        else
          item.setTrainJob("");
        // The JSON key "En" is stored through setEnglish, so the name differs between the row and
        // the profile.
        if(!node.isNull("En"))
          item.setEnglish(node.getString("En"));
        else
          item.setEnglish("");
        // Both course ids fall back to 0, so a profile with no courses has courseId1 == 0 and
        // courseId2 == 0.
        if(!node.isNull("CourseId1"))
          item.setCourseId1(node.getInt("CourseId1"));
        else
          item.setCourseId1(0);
        if(!node.isNull("CourseId2"))
          item.setCourseId2(node.getInt("CourseId2"));
        else
          item.setCourseId2(0);
        if(!node.isNull("CourseTitle1"))
          item.setCourseTitle1(node.getString("CourseTitle1"));
        else
          item.setCourseTitle1("");
        // "Jkm" is copied as text with no further processing.
        if(!node.isNull("Jkm"))
          item.setJkm(node.getString("Jkm"));
        else
          item.setJkm("");
        page.addItem(item);
      }

      // Read after all rows, so it is only set when every row parsed; if row 4 throws, rows 1 to 3
      // stay and isTeacher keeps its default 0.
      page.setIsTeacher(page.getEntry().getDataInt("IsTeacher"));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return page;
  }

  public TeacherListLoader(Context context) {
    super(context);
  }
}
