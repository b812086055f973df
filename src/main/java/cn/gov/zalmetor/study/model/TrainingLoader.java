/*
 * Turns a training reply into a TrainingList. createPage supplies the empty list for PageLoader,
 * and processPage casts it back and parses it in place, returning the same object.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TrainingLoader extends PageLoader {
    @Override
    protected final Page createPage() {
        return new TrainingList();
    }

    @Override
    protected final Page processPage(Page model) {
        TrainingList trainings = (TrainingList) model;

        return parseTrainings(trainings);
    }

    public TrainingLoader(Context context) {
        super(context);
    }

    /**
     * This method reads no total, so it does not set the page count. Each element of rows becomes
     * one TrainingItem, and every field except ID falls back to "" when its value is null.
     */
    private static TrainingList parseTrainings(TrainingList trainings) {
        try {
            JSONArray list = trainings.getEntry().getDataArray("rows");

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);

                TrainingList.TrainingItem training = new TrainingList.TrainingItem();
                // A missing or non-numeric ID throws. The catch below prints it and returns the
                // page holding only the rows before this one.
                training.setId(item.getInt("ID"));
                if (!item.isNull("PicFile"))
                    training.setPicFile(item.getString("PicFile"));
                else
                    training.setPicFile("");
                if (!item.isNull("Name"))
                    training.setName(item.getString("Name"));
                else
                    training.setName("");
                if (!item.isNull("Sponsor"))
                    training.setSponsor(item.getString("Sponsor"));
                else
                    training.setSponsor("");
                if (!item.isNull("Teacher"))
                    training.setTeacher(item.getString("Teacher"));
                else
                    training.setTeacher("");
                if (!item.isNull("AddTime"))
                    training.setAddTime(item.getString("AddTime"));
                else
                    training.setAddTime("");
                if (!item.isNull("StartDate"))
                    training.setStartDate(item.getString("StartDate"));
                else
                    training.setStartDate("");
                if (!item.isNull("FinishDate"))
                    training.setFinishDate(item.getString("FinishDate"));
                else
                    training.setFinishDate("");

                // The item is added only after all its fields are read, so a failing row never
                // appears half-filled.
                trainings.addItem(training);
            }
        } catch (Exception ex) {
            // Failures are printed, not rethrown, so callers cannot tell a partial page from a
            // complete one.
            ex.printStackTrace();
        }

        return trainings;
    }
}
