/*
 * Turns a question reply into a QuestionList. createPage supplies the empty list for PageLoader,
 * and processPage casts it back and fills it from its entry, returning the same object.
 */
package cn.gov.zalmetor.study.model;

import android.content.Context;

import com.galvalix.v.page.Page;
import com.galvalix.v.page.PageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QuestionLoader extends PageLoader {
    @Override
    protected final Page createPage() {
        return new QuestionList();
    }

    @Override
    protected final Page processPage(Page model) {
        QuestionList questions = (QuestionList) model;

        return parseQuestions(questions);
    }

    public QuestionLoader(Context context) {
        super(context);
    }

    /**
     * This method reads no total, so it does not set the page's count. Each element of rows
     * becomes one QuestionItem, which is added only after all its fields are read.
     */
    private static QuestionList parseQuestions(QuestionList questions) {
        try {
            JSONArray list = questions.getEntry().getDataArray("rows");

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);

                QuestionList.QuestionItem question = new QuestionList.QuestionItem();
                // ID and Name are read without null checks. A missing key throws, and the catch
                // below ends parsing while keeping the rows already added.
                question.setId(item.getInt("ID"));
                question.setName(item.getString("Name"));
                if (!item.isNull("Mobile"))
                    question.setMobile(item.getString("Mobile"));
                else
                    question.setMobile("");
                if (!item.isNull("Job"))
                    question.setJob(item.getString("Job"));
                else
                    question.setJob("");
                if (!item.isNull("QuestionTitle"))
                    question.setQuestionTitle(item.getString("QuestionTitle"));
                else
                    question.setQuestionTitle("");
                if (!item.isNull("CourseName"))
                    question.setCourseName(item.getString("CourseName"));
                else
                    question.setCourseName("");
                if (!item.isNull("CourseDate"))
                    question.setCourseDate(item.getString("CourseDate"));
                else
                    question.setCourseDate("");
                if (!item.isNull("Date"))
                    question.setDate(item.getString("Date"));
                else
                    question.setDate("");
                if (!item.isNull("Reason"))
                    question.setReason(item.getString("Reason"));
                else
                    question.setReason("");
                // Status is the only numeric optional field. A null value maps to 0, while a
                // non-numeric one makes getInt throw and stops the loop.
                if (!item.isNull("Status"))
                    question.setStatus(item.getInt("Status"));
                else
                    question.setStatus(0);

                questions.addItem(question);
            }
        } catch (Exception ex) {
            // Errors are only printed, so callers get a possibly partial list with no error
            // signal.
            ex.printStackTrace();
        }

        return questions;
    }
}
