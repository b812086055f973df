/*
 * Parses the entry's "rows" array into a SubmitResultList, reusing SubmitResult to hold file rows.
 * createPage supplies the empty list, and processPage casts the received page to it and appends
 * one result per row.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FileListLoader extends PageLoader {

  @Override
  protected final Page createPage() {
    return new SubmitResultList();
  }

  @Override
  protected final Page processPage(Page page) {
    return parseFileList((SubmitResultList) page);
  }

  /**
   * Mapping per row: ID to code, Title to message, FileUrl to value, AddDate to detail. Readers of
   * this page must use those getters under the file meaning. ID is required and throws when
   * missing; the other three become "" when absent or null. A failing row stops the loop, with
   * earlier rows kept.
   */
  private static SubmitResultList parseFileList(SubmitResultList page) {
    try {
      JSONArray list = page.getEntry().getDataArray("rows");
      JSONObject node;
      for (int i = 0; i < list.length(); i++) {
        node = list.getJSONObject(i);
        SubmitResultList.SubmitResult result = new SubmitResultList.SubmitResult();
        result.setCode(node.getInt("ID"));
        if(!node.isNull("Title"))
          result.setMessage(node.getString("Title"));
        else
          result.setMessage("");
        if(!node.isNull("FileUrl"))
          result.setValue(node.getString("FileUrl"));
        else
          result.setValue("");
        if(!node.isNull("AddDate"))
          result.setDetail(node.getString("AddDate"));
        else
          result.setDetail("");
        page.addItem(result);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return page;
  }

  public FileListLoader(Context context) {
    super(context);
  }
}
