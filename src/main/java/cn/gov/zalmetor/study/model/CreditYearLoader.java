/*
 * Turns a credit-year reply into a CreditYearList. createPage supplies the empty list for
 * PageLoader, and processPage casts it back and fills it from its entry.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CreditYearLoader extends PageLoader {
    @Override
    protected final Page createPage() {
        return new CreditYearList();
    }

    @Override
    protected final Page processPage(Page model) {
        CreditYearList list = (CreditYearList) model;

        return parseCreditYears(list);
    }

    public CreditYearLoader(Context context) {
        super(context);
    }

    private static CreditYearList parseCreditYears(CreditYearList years) {
        try {
            // The reply's msg value is stored as the page's tag before any row is read, so a
            // failing row does not lose it.
            years.setTag(years.getEntry().getValue("msg"));

            JSONArray list = years.getEntry().getDataArray("rows");

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);

                CreditYearList.CreditYear year = new CreditYearList.CreditYear();
                // An ID that is missing or not an int throws here. The catch prints it and returns
                // the rows added so far.
                year.setId(item.getInt("ID"));
                if (!item.isNull("Year"))
                    year.setYear(item.getString("Year"));
                else
                    year.setYear("");
                if (!item.isNull("CreditHour"))
                    year.setCreditHour(item.getString("CreditHour"));
                else
                    year.setCreditHour("");

                years.addItem(year);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return years;
    }
}
