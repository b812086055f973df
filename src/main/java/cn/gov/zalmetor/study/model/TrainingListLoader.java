/*
 * Fills a TrainingListResult from the entry's "rows" array. createPage supplies the empty result,
 * and processPage casts the received page to it and appends one TrainingItem per row in server
 * order.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/*******************************************************************************
 * 描述: 培训集数据
 ******************************************************************************/
public final class TrainingListLoader extends PageLoader {

  @Override
  protected final Page createPage() {
    return new TrainingListResult();
  }

  @Override
  protected final Page processPage(Page page) {
    return parseTrainingList((TrainingListResult) page);
  }

  /**
   * ID and Name are read with no null check, so a row missing either throws and ends the loop. The
   * other fields are optional: StartDate, EndDate, Sponsor, AssistUnit and TrainAddress become "",
   * TrainType and TrainDays become 0. The exception is printed and the page is returned with only
   * the rows before the failing one, e.g. 2 items if row 3 of 6 has no "Name".
   */
  private static TrainingListResult parseTrainingList(TrainingListResult page) {
    try {
      JSONArray list = page.getEntry().getDataArray("rows");
      JSONObject node;
      for (int i = 0; i < list.length(); i++) {
        node = list.getJSONObject(i);
        TrainingListResult.TrainingItem item = new TrainingListResult.TrainingItem();
        item.setId(node.getInt("ID"));

        item.setName(node.getString("Name"));
        if(!node.isNull("StartDate"))
          item.setStartDate(node.getString("StartDate"));
        else
          item.setStartDate("");
        if(!node.isNull("EndDate"))
          item.setEndDate(node.getString("EndDate"));
        else
          item.setEndDate("");
        // Kept as the bare number sent by the server; 0 stands for a missing value, so a real type
        // 0 cannot be told apart from an absent one.
        if(!node.isNull("TrainType"))
          item.setTrainType(node.getInt("TrainType"));
        else
          item.setTrainType(0);
        // Taken from the row rather than computed from StartDate and EndDate, so the two may
        // disagree; 0 when absent.
        if(!node.isNull("TrainDays"))
          item.setTrainDays(node.getInt("TrainDays"));
        else
          item.setTrainDays(0);
        if(!node.isNull("Sponsor"))
          item.setSponsor(node.getString("Sponsor"));
        else
          item.setSponsor("");
        if(!node.isNull("AssistUnit"))
          item.setAssistUnit(node.getString("AssistUnit"));
        else
          item.setAssistUnit("");
        if(!node.isNull("TrainAddress"))
          item.setTrainAddress(node.getString("TrainAddress"));
        else
          item.setTrainAddress("");

        page.addItem(item);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return page;
  }

  public TrainingListLoader(Context context) {
    super(context);
  }
}
