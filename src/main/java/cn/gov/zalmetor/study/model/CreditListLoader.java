/*
 * Builds a CreditListResult from the "rows" array of the page's entry. createPage supplies the
 * empty result, and processPage casts the page it receives to that type and adds one CreditItem
 * per row.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CreditListLoader extends PageLoader {

  @Override
  protected final Page createPage() {
    return new CreditListResult();
  }

  @Override
  protected final Page processPage(Page page) {
    return parseCreditList((CreditListResult) page);
  }

  /**
   * Neither key is required: Year and CreditHour default to "" when absent or JSON null, so a row
   * {} still yields an item with two empty strings. A non-object element throws, is printed, and
   * leaves only the earlier rows in the page.
   */
  private static CreditListResult parseCreditList(CreditListResult page) {
    try {
      JSONArray list = page.getEntry().getDataArray("rows");
      JSONObject node;
      for (int i = 0; i < list.length(); i++) {
        node = list.getJSONObject(i);
        CreditListResult.CreditItem item = new CreditListResult.CreditItem();
        if(!node.isNull("Year"))
          item.setYear(node.getString("Year"));
        else
          item.setYear("");
        if(!node.isNull("CreditHour"))
          item.setCreditHour(node.getString("CreditHour"));
        else
          item.setCreditHour("");
        page.addItem(item);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return page;
  }

  public CreditListLoader(Context context) {
    super(context);
  }
}
