/*
 * Turns an attendance reply into an AttendanceList for PageLoader. createPage supplies the empty
 * list, and processPage casts it back and parses it in place. The rows are read first, then the
 * page-level IsTeacher value.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AttendanceLoader extends PageLoader {
    @Override
    protected final Page createPage() {
        return new AttendanceList();
    }

    @Override
    protected final Page processPage(Page model) {
        AttendanceList list = (AttendanceList) model;

        return parseAttendance(list);
    }

    public AttendanceLoader(Context context) {
        super(context);
    }

    /**
     * This method reads no total, so it does not set the count. Date is read without a null check,
     * unlike Sign, Leave and Course, which become "" when null. Any exception is printed, and the
     * list is returned as far as it got.
     */
    private static AttendanceList parseAttendance(AttendanceList list) {
        try {
            JSONArray recs = list.getEntry().getDataArray("rows");

            for (int i = 0; i < recs.length(); i++) {
                JSONObject rec = recs.getJSONObject(i);

                AttendanceList.AttendanceRecord record = new AttendanceList.AttendanceRecord();
                record.setDate(rec.getString("Date"));
                if (rec.isNull("Sign"))
                    record.setSign("");
                else
                    record.setSign(rec.getString("Sign"));
                if (rec.isNull("Leave"))
                    record.setLeave("");
                else
                    record.setLeave(rec.getString("Leave"));
                if (rec.isNull("Course"))
                    record.setCourse("");
                else
                    record.setCourse(rec.getString("Course"));

                list.addItem(record);
            }

            // This runs only after every row parsed, so any row failure leaves isTeacher at 0.
            list.setIsTeacher(list.getEntry().getDataInt("IsTeacher"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }
}
