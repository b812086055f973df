/*
 * Fills a FeedbackListResult from the entry's "rows" array. createPage supplies the empty result,
 * and processPage casts the received page to it and parses one FeedbackItem per row, keeping
 * server order.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedbackListLoader extends PageLoader {

  @Override
  protected final Page createPage() {
    return new FeedbackListResult();
  }

  @Override
  protected final Page processPage(Page page) {
    return parseFeedbackList((FeedbackListResult) page);
  }

  /**
   * Only "ID" is required; getInt throws JSONException when it is missing. Comment, Name and
   * Caddtime become "" when absent or JSON null. On any exception the trace is printed and the
   * page comes back holding the items appended before the failing row.
   */
  private static FeedbackListResult parseFeedbackList(FeedbackListResult page) {
    try {
      JSONArray list = page.getEntry().getDataArray("rows");
      JSONObject node;
      for (int i = 0; i < list.length(); i++) {
        node = list.getJSONObject(i);
        FeedbackListResult.FeedbackItem item = new FeedbackListResult.FeedbackItem();
        item.setId(node.getInt("ID"));
        if(!node.isNull("Comment"))
          item.setComment(node.getString("Comment"));
        else
          item.setComment("");
        if(!node.isNull("Name"))
          item.setName(node.getString("Name"));
        else
          item.setName("");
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

  public FeedbackListLoader(Context context) {
    super(context);
  }
}
