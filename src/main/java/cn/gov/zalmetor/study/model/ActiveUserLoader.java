/*
 * Turns an active-user reply into an ActiveUserList. createPage supplies PageLoader with an empty
 * ActiveUserList, and processPage casts that same page back and fills it from its entry.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActiveUserLoader extends PageLoader {
    @Override
    protected final Page createPage() {
        return new ActiveUserList();
    }

    @Override
    protected final Page processPage(Page model) {
        ActiveUserList list = (ActiveUserList) model;

        return parseActiveUsers(list);
    }

    public ActiveUserLoader(Context context) {
        super(context);
    }

    /**
     * Reads "total" into the count, then builds one ActiveUser per element of "rows". Any
     * exception, such as a missing ID or UserID, is printed and stops the loop. The page is still
     * returned, holding the count and the rows added before the failure.
     */
    private static ActiveUserList parseActiveUsers(ActiveUserList users) {
        try {
            users.setCount(users.getEntry().getDataInt("total"));

            JSONArray list = users.getEntry().getDataArray("rows");

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);

                ActiveUserList.ActiveUser user = new ActiveUserList.ActiveUser();
                user.setId(item.getInt("ID"));
                user.setUserId(item.getInt("UserID"));
                if (!item.isNull("Mobile"))
                    user.setMobile(item.getString("Mobile"));
                else
                    user.setMobile("");
                if (!item.isNull("Name"))
                    user.setName(item.getString("Name"));
                else
                    user.setName("");
                if (!item.isNull("LastDT"))
                    user.setLastDt(item.getString("LastDT"));
                else
                    user.setLastDt("");

                users.addItem(user);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return users;
    }
}
