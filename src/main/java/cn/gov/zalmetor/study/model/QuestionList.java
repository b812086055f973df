/*
 * Holds one page of question rows built by QuestionLoader. setRequest stores the Result and wraps
 * it in MainNavConfig.ApiUrlHolder as the entry the loader reads. Each row becomes a QuestionItem
 * holding who asked, which course it concerns, a reason and a numeric status.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class QuestionList extends Page<QuestionList.QuestionItem> {
    @Override
    public final void setRequest(Result request) {
        this.request = request;

        this.entry = new MainNavConfig.ApiUrlHolder(request);
    }

    /**
     * The loader reads name with no null check. It sets each other string field to "" when the
     * reply has null, and sets status to 0 when Status is null.
     */
    public static final class QuestionItem implements Serializable {
        private int id;
        private String name;
        private String mobile;
        private String job;
        private String questionTitle;
        private String date;
        private String courseName;
        private String courseDate;
        private String reason;
        private int status;

        public final int getId() {
            return id;
        }

        public final void setId(int id) {
            this.id = id;
        }

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final String getMobile() {
            return mobile;
        }

        public final void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public final String getJob() {
            return job;
        }

        public final void setJob(String job) {
            this.job = job;
        }

        public final String getQuestionTitle() {
            return questionTitle;
        }

        public final void setQuestionTitle(String questionTitle) {
            this.questionTitle = questionTitle;
        }

        /**
         * date has a setter but no getter here, so the loader writes it but nothing reads it
         * through this class.
         */
        public final void setDate(String date) {
            this.date = date;
        }

        public final String getCourseName() {
            return courseName;
        }

        public final void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public final String getCourseDate() {
            return courseDate;
        }

        public final void setCourseDate(String courseDate) {
            this.courseDate = courseDate;
        }

        public final String getReason() {
            return reason;
        }

        public final void setReason(String reason) {
            this.reason = reason;
        }

        public final int getStatus() {
            return status;
        }

        /**
         * status is a plain int, and this class gives its values no meaning. 0 is also what a null
         * Status becomes.
         */
        public final void setStatus(int status) {
            this.status = status;
        }
    }
}
