/*
 * Turns a student reply into a StudentList. createPage supplies the empty list for PageLoader, and
 * processPage casts it back and fills it from its entry. The reply's total is stored as the page
 * count alongside the rows.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StudentLoader extends PageLoader {
    @Override
    protected final Page createPage() {
        return new StudentList();
    }

    @Override
    protected final Page processPage(Page model) {
        StudentList list = (StudentList) model;

        return parseStudents(list);
    }

    public StudentLoader(Context context) {
        super(context);
    }

    private static StudentList parseStudents(StudentList students) {
        try {
            // The count is taken from total rather than from the number of rows, so it stays the
            // same if a row fails to parse and the loop stops early.
            students.setCount(students.getEntry().getDataInt("total"));

            JSONArray list = students.getEntry().getDataArray("rows");

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);

                StudentList.StudentItem student = new StudentList.StudentItem();
                // ID and UserID must be present and numeric. Otherwise getInt throws, the catch
                // prints the error, and only the rows before this one stay on the page.
                student.setId(item.getInt("ID"));
                student.setUserId(item.getInt("UserID"));
                if (!item.isNull("Mobile"))
                    student.setMobile(item.getString("Mobile"));
                else
                    student.setMobile("");
                if (!item.isNull("Name"))
                    student.setName(item.getString("Name"));
                else
                    student.setName("");
                if (!item.isNull("WorkPositions"))
                    student.setWorkPositions(item.getString("WorkPositions"));
                else
                    student.setWorkPositions("");
                if (!item.isNull("Area"))
                    student.setArea(item.getString("Area"));
                else
                    student.setArea("");
                if (!item.isNull("Administer"))
                    student.setAdminister(item.getString("Administer"));
                else
                    student.setAdminister("");
                if (!item.isNull("StudyHour"))
                    student.setStudyHour(item.getString("StudyHour"));
                else
                    student.setStudyHour("");

                students.addItem(student);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return students;
    }
}
