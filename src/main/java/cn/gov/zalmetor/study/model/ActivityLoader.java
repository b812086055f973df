/*
 * Turns an activity reply into an ActivityList. createPage hands PageLoader an empty ActivityList,
 * and processPage casts that page back and parses its entry in place, returning the same object.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActivityLoader extends PageLoader {
    @Override
    protected final Page createPage() {
        return new ActivityList();
    }

    @Override
    protected final Page processPage(Page model) {
        ActivityList activities = (ActivityList) model;

        return parseActivities(activities);
    }

    public ActivityLoader(Context context) {
        super(context);
    }

    /**
     * Unlike ActiveUserLoader, this method reads no total, so it does not set the page's count.
     * Each element of rows becomes one ActivityItem, and every field except ID falls back to ""
     * when its JSON value is null.
     */
    private static ActivityList parseActivities(ActivityList activities) {
        try {
            JSONArray list = activities.getEntry().getDataArray("rows");

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);

                ActivityList.ActivityItem activity = new ActivityList.ActivityItem();
                // getInt throws if ID is missing or not numeric. The catch below then prints the
                // error and ends the loop, leaving only the earlier rows on the page.
                activity.setId(item.getInt("ID"));
                if (!item.isNull("PicFile"))
                    activity.setPicFile(item.getString("PicFile"));
                else
                    activity.setPicFile("");
                if (!item.isNull("Name"))
                    activity.setName(item.getString("Name"));
                else
                    activity.setName("");
                if (!item.isNull("Object"))
                    activity.setObject(item.getString("Object"));
                else
                    activity.setObject("");
                if (!item.isNull("Sponsor"))
                    activity.setSponsor(item.getString("Sponsor"));
                else
                    activity.setSponsor("");
                if (!item.isNull("AddTime"))
                    activity.setAddTime(item.getString("AddTime"));
                else
                    activity.setAddTime("");
                if (!item.isNull("StartDate"))
                    activity.setStartDate(item.getString("StartDate"));
                else
                    activity.setStartDate("");
                if (!item.isNull("EndDate"))
                    activity.setEndDate(item.getString("EndDate"));
                else
                    activity.setEndDate("");

                // An item is added only after all its fields are read, so a half-parsed row is
                // never added.
                activities.addItem(activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return activities;
    }
}
