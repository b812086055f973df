/*
 * Keeps one page of attendance records plus a teacher flag, both filled by AttendanceLoader. It
 * reads them from the entry that setRequest builds by wrapping the Result in
 * MainNavConfig.ApiUrlHolder. The flag lives on the page rather than on each record, and callers
 * read it with getIsTeacher once the list is loaded.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

/**
 * Page of attendance records with the reply's teacher flag.
 */
public final class AttendanceList extends Page<AttendanceList.AttendanceRecord> {
    /**
     * isTeacher stays 0 unless AttendanceLoader gets through every row. The loader fills it from
     * the IsTeacher value.
     */
    private int isTeacher = 0;

    @Override
    public final void setRequest(Result request) {
        this.request = request;

        this.entry = new MainNavConfig.ApiUrlHolder(request);
    }

    public final int getIsTeacher() {
        return this.isTeacher;
    }

    public final void setIsTeacher(int isTeacher) {
        this.isTeacher = isTeacher;
    }

    /**
     * One day's row. The loader reads Date with no null check, while Sign, Leave and Course become
     * "" when null.
     */
    public static final class AttendanceRecord implements Serializable {
        private String date;
        private String sign;
        private String leave;
        private String course;

        public final String getDate() {
            return date;
        }

        public final void setDate(String date) {
            this.date = date;
        }

        public final String getSign() {
            return sign;
        }

        public final void setSign(String sign) {
            this.sign = sign;
        }

        public final String getLeave() {
            return leave;
        }

        public final void setLeave(String leave) {
            this.leave = leave;
        }

        public final String getCourse() {
            return course;
        }

        public final void setCourse(String course) {
            this.course = course;
        }
    }
}
